package com.ixlerel.dev478698.app693130;

/**
 * Lets one thread ask a running load or save on another thread to stop.
 */
public interface CancelToken {

    void cancel();

    boolean isCancelled();
}
