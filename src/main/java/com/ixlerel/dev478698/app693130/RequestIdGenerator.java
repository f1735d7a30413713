package com.ixlerel.dev478698.app693130;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out a new request code on each call, so that PendingIntents made for different tracks
 * stay apart.
 */
public final class RequestIdGenerator {

    private static final AtomicInteger lastId = new AtomicInteger();

    private RequestIdGenerator() {
    }

    public static int next() {
        return lastId.incrementAndGet();
    }
}
