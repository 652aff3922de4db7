/*
 * Records the calls presenters make on view interfaces. Each proxy from of() turns every interface
 * call into a "name(args)" string in one shared list, which tests then query with saw and
 * sawStart. The static helpers run queued main-looper work and null out singleton fields so that
 * each test starts with fresh presenters.
 */
package com.vallanix.bpresenter.settings;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Views as the UI hands them in, each recording the calls it receives as "method(args)". */
public class Views {
    /**
     * Copy-on-write, so a call recorded from another thread while a test iterates or streams the
     * list cannot throw ConcurrentModificationException.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    public <T> T of(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object methods are answered here so that proxies compare and hash by identity, which
            // lets a presenter find the view passed to removeView; these calls never enter the
            // event list.
            switch (method.getName()) {
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return type.getSimpleName();
                default:
                    events.add(method.getName() + "(" + render(args) + ")");
                    // Every recorded call returns null, so a view method with a primitive return
                    // type would make the proxy call throw on unboxing.
                    return null;
            }
        });
    }

    private static String render(Object[] args) {
        if (args == null) return "";
        StringBuilder sb = new StringBuilder();
        for (Object a : args) {
            if (sb.length() > 0) sb.append(", ");
            // Object and int arrays are expanded, so {female, male, child} prints as "[female,
            // male, child]"; other values use String.valueOf, and a null prints as "null".
            sb.append(a instanceof Object[] ? Arrays.toString((Object[]) a) : a instanceof int[] ? Arrays.toString((int[]) a) : String.valueOf(a));
        }
        return sb.toString();
    }

    public boolean saw(String event) {
        return events.contains(event);
    }

    public boolean sawStart(String prefix) {
        return events.stream().anyMatch(e -> e.startsWith(prefix));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clears the singletons of the given classes, as a new process would have them. */
    public static void reset(Class<?>... classes) throws IllegalAccessException {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                // Only static fields whose declared type is exactly the class itself are cleared;
                // a singleton held in a field typed as an interface or supertype is left in place.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
