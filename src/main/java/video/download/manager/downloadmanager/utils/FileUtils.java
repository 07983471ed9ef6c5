/*
 * Static file helpers: writing bytes to a path, formatting a byte count for display, and finding a
 * MIME type from a file's extension.
 */
package video.download.manager.downloadmanager.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtils {

    public static void saveToFile(byte[] bytes, String path) throws IOException {
        File file = new File(path);
        // Missing parent folders are made first; a parent that can't be made shows up as the
        // IOException thrown when the stream is opened.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            // Closing in finally releases the file even when write throws; an existing file at the
            // path is overwritten.
            out.close();
        }
    }

    /**
     * 1023 gives "1023B", 1536 gives "1.50KB", 3145728 gives "3.00MB".
     */
    public static String formatSize(long size) {
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        if (size < 1024) {
            return size + units[0];
        }
        double value = size;
        int unit = 0;
        // The loop stops at TB, so sizes of 1024 TB and above print as thousands of TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /**
     * An unknown extension gives the type that any app may open.
     */
    public static String getMimeType(String path) {
        // With no dot, lastIndexOf gives -1, so the whole path, lowercased, is looked up as the
        // extension.
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "*/*" : type;
    }
}
