/*
 * Each level method passes the matching android.util.Log priority to println, which forwards the
 * call to the one shared node.
 */
package com.lorvanex.londonjourneyplanner.logger;

/**
 * Hands every log call to the LogNode set at start; with no node set, nothing is logged.
 */
public class Log {

    /**
     * One node serves the whole process; setLogNode replaces it, as MainActivity.onCreate does
     * each time it runs.
     */
    private static LogNode mLogNode;

    public static void setLogNode(LogNode node) {
        mLogNode = node;
    }

    private static void println(int priority, String tag, String msg, Throwable tr) {
        if (mLogNode != null) {
            mLogNode.println(priority, tag, msg, tr);
        }
    }

    public static void v(String tag, String msg) {
        println(android.util.Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        println(android.util.Log.DEBUG, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        println(android.util.Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        println(android.util.Log.ERROR, tag, msg, tr);
    }
}
