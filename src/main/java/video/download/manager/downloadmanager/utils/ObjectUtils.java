/*
 * Static helpers shared across the app: emptiness tests, list copies, date text in one fixed
 * pattern, random keys, copying to the clipboard, and a host check on URLs.
 */
package video.download.manager.downloadmanager.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import video.download.manager.downloadmanager.base.AppContext;

public class ObjectUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Null, blank text, the text "null" and empty collections or maps count as empty.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Any other object is judged by its trimmed text, so "  " and the text "null" count as
        // empty, while 0 or false does not.
        String text = obj.toString().trim();
        return text.length() == 0 || "null".equals(text);
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    public static boolean isPresent(Object obj) {
        return isNotEmpty(obj);
    }

    public static boolean isNotNull(Object obj) {
        return obj != null;
    }

    public static boolean isNumeric(String text) {
        // Only an optional minus sign followed by digits matches, so "+5", "1.0" and "" are
        // rejected; a digit string too long for an int still matches.
        return text != null && text.matches("-?\\d+");
    }

    /**
     * A list that can be changed, unlike Arrays.asList.
     */
    public static List<String> toList(String[] values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    public static Date parseDate(String text) {
        try {
            // Parsing uses the default time zone; text that doesn't fit the pattern gives the
            // epoch, Date(0), instead of an exception.
            return new SimpleDateFormat(DATE_FORMAT).parse(text);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    public static String formatNow() {
        // Uses the same pattern that parseDate reads, so the text parses back to the same second.
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    public static String newKey() {
        return UUID.randomUUID().toString();
    }

    public static <T> LinkedList<T> copyList(List<T> list) {
        // A null list gives an empty copy; the copy is shallow, so its elements are shared with
        // the source.
        return list == null ? new LinkedList<T>() : new LinkedList<>(list);
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) AppContext.getInstance()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is labelled "url", and the text is what gets pasted.
        clipboard.setPrimaryClip(ClipData.newPlainText("url", text));
    }

    public static boolean isYoutubeUrl(String url) {
        String text = url.toLowerCase();
        return text.contains("youtube.com") || text.contains("youtu.be");
    }
}
