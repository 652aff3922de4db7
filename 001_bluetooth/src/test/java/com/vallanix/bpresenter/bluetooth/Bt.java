/*
 * Fixture shared by the Bluetooth tests. Its constructor resets the module's static singletons and
 * preference fields by reflection and empties the provider tables, so each test starts from
 * nothing. stack() and source() reach the objects held by BluetoothBPContainer, connected() pairs
 * a phone, and view() makes a recording proxy for any view interface whose calls the query methods
 * read back. The reset happens only in the constructor, so a Bt must be built before any
 * presenter, and idle or idleFor must run before events are read.
 */
package com.vallanix.bpresenter.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.vallanix.bpresenter.bluetooth.presenters.BluetoothController;
import com.vallanix.bpresenter.bluetooth.utils.BluetoothUtils;
import com.vallanix.fpresenter.bluetooth.BluetoothFPContainer;
import com.vallanix.fpresenter.bluetooth.BtContentProvider;
import com.vallanix.fpresenter.bluetooth.CarBluetoothStack;
import com.vallanix.fpresenter.bluetooth.CarSourceManager;
import com.vallanix.module.servicecenterproxy.ServiceCenterManager;
import com.vallanix.proxy.infrastructure.share.ShareDataManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Bluetooth module as a fresh process has it, with views that record the calls they receive
 * as "method(args)", and the car's stack and source manager stand-ins to act as the phones.
 */
public class Bt {
    public static final String PHONE1 = "11:22:33:44:55:01";
    public static final String PHONE2 = "11:22:33:44:55:02";
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list lets events added from other threads be read safely while saw, sawStart
     * and last iterate it.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** The arguments of the latest call of each view method. */
    public final Map<String, Object[]> lastArgs = new ConcurrentHashMap<>();

    public Bt() throws IllegalAccessException {
        for (Class<?> c : new Class<?>[]{BluetoothBPContainer.class, BluetoothFPContainer.class, BluetoothController.class,
                BluetoothUtils.class, ShareDataManager.class, ServiceCenterManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Clears only static, non-final reference fields whose type is the declaring class
                // itself or that are named sharedPreferences; all other static state is kept.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()
                        && (f.getType() == c || f.getName().equals("sharedPreferences"))) {
                    // setAccessible lets private fields be overwritten.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Empties every table the tests read, so rows from an earlier test cannot show up.
        for (String table : new String[]{"messages", "smsdatas", "contacts", "calls", "favorites"}) {
            app.getContentResolver().delete(BtContentProvider.uri(table), null, null);
        }
    }

    public CarBluetoothStack stack() {
        // getInstance(app) runs after the reset, so the first call in a test builds a new
        // container.
        return (CarBluetoothStack) BluetoothBPContainer.getInstance(app).getBluetoothDepand();
    }

    public CarSourceManager source() {
        return (CarSourceManager) BluetoothBPContainer.getInstance(app).getSourceDepand();
    }

    /** Bluetooth on, with a phone paired and all its profiles connected. */
    public Bt connected(String address, String name) {
        stack().setBluetoothEnable(true);
        stack().addPhone(address, name);
        stack().reqBluetoothPair(address);
        // Two PROFILE_STEP_MS of looper time after pairing is the wait the tests expect for all
        // profiles to come up.
        idleFor(2 * CarBluetoothStack.PROFILE_STEP_MS);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T view(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "hashCode":
                    // Object methods are answered directly and never recorded, so logging or
                    // comparing the proxy adds no events.
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return type.getSimpleName();
                default:
                    events.add(method.getName() + "(" + render(args) + ")");
                    // args is null for calls without arguments, so lastArgs holds only methods
                    // that took arguments.
                    if (args != null) lastArgs.put(method.getName(), args);
                    Class<?> r = method.getReturnType();
                    // A boolean return gives false, an int gives 0, and anything else gives null.
                    return r == boolean.class ? Boolean.FALSE : r == int.class ? 0 : null;
            }
        });
    }

    private static String render(Object[] args) {
        if (args == null) return "";
        StringBuilder sb = new StringBuilder();
        for (Object a : args) {
            if (sb.length() > 0) sb.append(", ");
            // Arrays render element by element, and everything else through String.valueOf. For
            // example, a list and a String array give "[Ben 777], [B]".
            sb.append(a instanceof Object[] ? Arrays.toString((Object[]) a) : String.valueOf(a));
        }
        return sb.toString();
    }

    public boolean saw(String event) {
        return events.contains(event);
    }

    public boolean sawStart(String prefix) {
        return events.stream().anyMatch(e -> e.startsWith(prefix));
    }

    public String last(String prefix) {
        String found = null;
        // Keeps the last matching event, or null if there is none.
        for (String e : events) if (e.startsWith(prefix)) found = e;
        return found;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void idleFor(long ms) {
        // Advances the looper clock by ms and runs every task that falls due, including delayed
        // ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
