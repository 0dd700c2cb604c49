package com.lorvanex.londonjourneyplanner.logger;

/**
 * The LogNode that hands each message, with its throwable's stack trace, on to android.util.Log.
 */
public class LogWrapper implements LogNode {

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        String message = msg == null ? "" : msg;
        if (tr != null) {
            message += "\n" + android.util.Log.getStackTraceString(tr);
        }
        android.util.Log.println(priority, tag, message);
    }
}
