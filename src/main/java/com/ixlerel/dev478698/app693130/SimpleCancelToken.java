package com.ixlerel.dev478698.app693130;

/**
 * A CancelToken held in a volatile flag: cancelled on the main thread, read on the worker.
 */
public class SimpleCancelToken implements CancelToken {

    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
