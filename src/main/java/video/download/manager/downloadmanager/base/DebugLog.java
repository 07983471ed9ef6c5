/*
 * Writes info-level log lines under one fixed tag, padding short messages and splitting long ones,
 * then appending the caller's file name and line number. logInfo passes the text through
 * wrapLongMessage, then buildPrefix uses findCaller to read the current thread's stack trace. The
 * last suffix is kept in static state, so consecutive calls from the same source line print it
 * only once.
 */
package video.download.manager.downloadmanager.base;

import android.util.Log;

/** Debug log tool
 *
 *  1.Easy to control: set enabled = false to disable all logs.
 *  2.Easy tracking log source: suffix log with caller file name and line number.
 *  3.Auto pretty, auto skip repeated source suffix, auto split long msg line.
 */
public class DebugLog {


    /**
     * Master switch that logInfo checks; while it is false nothing is logged.
     */
    private static boolean enabled = true;

    private static String tag = "logtag";

    /**
     * Last suffix emitted; buildPrefix compares against it so a repeat from the same line is left
     * out.
     */
    private static String lastPrefix = "";

    private static String prefix = "  ☞. ";


    public static void logInfo(String msg) {
        if (enabled) {
            msg = wrapLongMessage(msg);
            // Passes 0 so findCaller steps exactly to the frame that called logInfo.
            StringBuilder prefixBuilder = buildPrefix(0);
            Log.i(tag, msg + prefixBuilder);
        }
    }

    /**
     * Messages shorter than 50 characters are padded with spaces to 50 so suffixes line up; a
     * 10-character message gets 40 spaces. Over 2048 characters, each full 2048-character chunk is
     * logged here and the remainder is returned: a 5000-character message logs chars 0–2047 and
     * 2048–4095 and returns the last 904 with a marker prefix. Lengths from 50 to 2048 pass
     * unchanged.
     */
    private static String wrapLongMessage(String msg) {
        if (msg.length() < 50) {
            int divide = 50 - msg.length();
            if (divide > 0) {
                StringBuilder blank = new StringBuilder();
                for (int i = 0; i < divide; i++) {
                    blank.append(" ");
                }
                msg = msg + blank.toString();
            }
        } else if (msg.length() > 2048) {
            int apart = msg.length() / 2048;
            for (int i = 0; i < apart; i++) {
                String chunk = msg.substring(i * 2048, (i + 1) * 2048);
                if (i == 0) {
                    Log.i(tag, "打印分" + apart + "条显示 :" + chunk);
                } else {
                    Log.i(tag, "接上条↑" + chunk);
                }
            }
            msg = "接上条↑" + msg.substring(apart * 2048, msg.length());
        }
        return msg;
    }


    private static StringBuilder buildPrefix(int aop) {
        StackTraceElement caller = findCaller(aop);
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append(" (");
        sb.append(caller.getFileName());
        sb.append(":");
        sb.append(caller.getLineNumber() + ")");
        // An identical suffix becomes an empty builder, so the line carries no location.
        if (sb.toString().equals(lastPrefix)) {
            sb = new StringBuilder("");
        } else {
            lastPrefix = sb.toString();
        }
        return sb;
    }


    /**
     * Takes the first stack frame belonging to DebugLog, which is findCaller itself, then steps 3
     * + aop frames past it: buildPrefix, logInfo, then logInfo's caller. Returns null if no
     * DebugLog frame is found.
     */
    private static StackTraceElement findCaller(int aop) {
        StackTraceElement[] callStack = Thread.currentThread().getStackTrace();
        StackTraceElement caller = null;
        for (int i = 0; i < callStack.length; i++) {
            if (callStack[i].getClassName().equals(DebugLog.class.getName())) {
                int index = i + 2 + 1 + aop;
                caller = callStack[index];
                break;
            }
        }
        return caller;
    }

}
