/*
 * Formats dates with SimpleDateFormat. formatDate turns a millisecond timestamp into a yyyy-MM-dd
 * string in the default time zone, and AdConfig uses that string to key its daily click counter.
 * The class also declares per-thread formatters and an email pattern.
 */
package video.download.manager.downloadmanager.ad;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class DateFormats {
    private static final Pattern emailPattern = Pattern.compile(
            "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    static SimpleDateFormat formatter;

    /**
     * Each thread gets its own SimpleDateFormat, created by initialValue on its first get(),
     * because a SimpleDateFormat instance carries mutable state while formatting.
     */
    private static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        }
    };

    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    private static final ThreadLocal<SimpleDateFormat> yearMonthFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM");
        }
    };

    private static final ThreadLocal<SimpleDateFormat> dayFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };
    public static String formatDate(long timestamp) {
        Date datetime = new Date(timestamp);
        // A new formatter is built on each call and stored in the static field before use. For
        // example, timestamp 0 gives "1970-01-01" when the default zone is UTC.
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(datetime);

    }
}
