/*
 * Opens and shares local files through other apps, reports free space on the data partition,
 * converts dp to pixels and reads screen and status bar sizes. openFile and shareFile build their
 * intents the same way: on Android N and later the path is wrapped in a content URI from the app's
 * FileProvider authority with a read grant, and on older versions a raw file URI is passed
 * instead. The size helpers take their resources from AppContext.getInstance(), not from a
 * caller's context, so that instance must already exist when they run.
 */
package video.download.manager.downloadmanager.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.text.format.Formatter;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.Field;

import video.download.manager.downloadmanager.base.AppContext;

/**
 * 手机工具类
 */

public class DeviceUtils {

    /**
     * 打开文件
     *
     * @param filePath
     */
    public static void openFile(final Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        //判断是否是AndroidN以及更高的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile throws IllegalArgumentException for a file outside the paths
            // configured for this authority, and nothing here catches it.
            Uri contentUri = FileProvider.getUriForFile(context, "video.download.manager.downloadmanager.provider", file);
            // setFlags replaces every earlier flag, so this branch carries only the read grant and
            // not the NEW_TASK flag added in the older-version branch.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, FileUtils.getMimeType(filePath));
        } else {
            intent.setDataAndType(Uri.fromFile(file), FileUtils.getMimeType(filePath));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no installed app handles the MIME type, startActivity throws
        // ActivityNotFoundException to the caller.
        context.startActivity(intent);
    }

    public static String getAvailableStorageSize() {
        File file = Environment.getDataDirectory();
        StatFs fs = new StatFs(file.getPath());
        // Free bytes are available blocks times block size; for example, 1,000,000 blocks of 4096
        // bytes gives 4,096,000,000 bytes, which Formatter turns into a localized human-readable
        // size.
        long count = fs.getAvailableBlocksLong();
        long size = fs.getBlockSizeLong();
        return Formatter.formatFileSize(AppContext.getInstance(), count * size);
    }

    /**
     * 共享文件
     *
     * @param context
     * @param filePath
     */
    public static void shareFile(final Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        File file = new File(filePath);
        //判断是否是AndroidN以及更高的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(context, "video.download.manager.downloadmanager.provider", file);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            intent.setType(FileUtils.getMimeType(filePath));
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.setType(FileUtils.getMimeType(filePath));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * dp单位转px
     *
     * @param dp
     * @return
     */
    public static int dpToPx(float dp) {
        final float scale = AppContext.getInstance().getResources()
                .getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel; for
        // example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so the result is 5.
        return (int) (dp * scale + 0.5f);
    }

    public static int getScreenWidth() {
        return getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight() {
        return getDefaultDisplay().getHeight();
    }

    /**
     * The width and height helpers both query this default display of the window manager.
     */
    public static Display getDefaultDisplay() {
        return ((WindowManager) AppContext.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    // 通过反射读取系统状态栏高度，失败时返回-1
    public static int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, sbar = -1;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            // The static field holds a resource id. It is read through toString and parsed back to
            // an int so it can be passed to getDimensionPixelSize.
            x = Integer.parseInt(field.get(obj).toString());
            sbar = AppContext.getInstance().getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }
}
