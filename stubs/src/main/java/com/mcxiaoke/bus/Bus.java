// Stand-in for mcxiaoke bus Bus (not served by any registry): only the members this app calls.
package com.mcxiaoke.bus;

import android.os.Handler;
import android.os.Looper;

import com.mcxiaoke.bus.annotation.BusReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Event bus: register() collects the @BusReceiver methods of an object's class and its
 * superclasses; post() calls every receiver whose parameter type accepts the event, on the main
 * thread (at once when posted there, else through the main Handler).
 */
public final class Bus {
    private static Bus sDefault;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Object, List<Method>> mReceivers = new IdentityHashMap<Object, List<Method>>();

    public static synchronized Bus getDefault() {
        if (sDefault == null) {
            sDefault = new Bus();
        }
        return sDefault;
    }

    public void register(Object target) {
        final List<Method> methods = new ArrayList<Method>();
        final Set<String> seen = new HashSet<String>();
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            final String name = c.getName();
            if (name.startsWith("java.") || name.startsWith("android.")) {
                break; // platform and support classes hold no receivers
            }
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(BusReceiver.class) && m.getParameterTypes().length == 1
                        && seen.add(m.getName() + m.getParameterTypes()[0].getName())) {
                    // a subclass override is found first; the overridden one is skipped
                    m.setAccessible(true);
                    methods.add(m);
                }
            }
        }
        synchronized (mReceivers) {
            mReceivers.put(target, methods);
        }
    }

    public void unregister(Object target) {
        synchronized (mReceivers) {
            mReceivers.remove(target);
        }
    }

    public void post(final Object event) {
        final Map<Object, List<Method>> snapshot;
        synchronized (mReceivers) {
            snapshot = new IdentityHashMap<Object, List<Method>>(mReceivers);
        }
        for (Map.Entry<Object, List<Method>> e : snapshot.entrySet()) {
            for (Method m : e.getValue()) {
                if (m.getParameterTypes()[0].isInstance(event)) {
                    deliver(e.getKey(), m, event);
                }
            }
        }
    }

    private void deliver(final Object target, final Method method, final Object event) {
        final Runnable call = new Runnable() {
            @Override
            public void run() {
                final boolean registered;
                synchronized (mReceivers) {
                    registered = mReceivers.containsKey(target);
                }
                // skipped when the receiver was unregistered in the meantime
                if (registered) {
                    invoke(target, method, event);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            mHandler.post(call);
        }
    }

    private static void invoke(Object target, Method method, Object event) {
        try {
            method.invoke(target, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            final Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause
                    : new RuntimeException(cause);
        }
    }
}
