package com.ixlerel.dev478698.app693130;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder that a bound service hands to its clients; the weak reference gives the service.
 */
public class ServiceBinder<T> extends Binder {

    public final WeakReference<T> serviceRef;

    public ServiceBinder(T service) {
        serviceRef = new WeakReference<T>(service);
    }
}
