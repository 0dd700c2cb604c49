package com.lorvanex.londonjourneyplanner.logger;

/**
 * A simple interface that represents a log endpoint.
 */
public interface LogNode {

    /**
     * Implementations receive the Android priority level, a tag, the message and an optional
     * throwable that may be null.
     */
    public void println(int priority, String tag, String msg, Throwable tr);
    
}
