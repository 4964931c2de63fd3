// Stand-in for the policy store of a device that carries the vendor enterprise SDK (android.app.enterprise):
// every policy object of one application reads and writes the same values here, so what one call sets another reads back.
package android.app.enterprise;

import android.app.ActivityThread;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class EnterpriseDevice {

    /** System property that tells which vendor device a host run stands for ("samsung", "samsung:<sdk version>"). */
    public static final String SWITCH_PROPERTY = "stubs.device";
    static final String VENDOR = "samsung";

    private static final Map<Context, EnterpriseDevice> DEVICES = new WeakHashMap<Context, EnterpriseDevice>();
    private static EnterpriseDevice withoutContext;

    private final Context context;
    private final Map<String, Object> values = new HashMap<String, Object>();

    private EnterpriseDevice(final Context context) {
        this.context = context;
    }

    /** The device of the application the given context belongs to. */
    public static synchronized EnterpriseDevice of(final Context context) {
        if (context == null) {
            return current();
        }
        final Context application = context.getApplicationContext() == null ? context : context.getApplicationContext();
        EnterpriseDevice device = DEVICES.get(application);
        if (device == null) {
            device = new EnterpriseDevice(application);
            DEVICES.put(application, device);
        }
        return device;
    }

    /** The device of the running application (objects made without a context). */
    public static synchronized EnterpriseDevice current() {
        final Context application = ActivityThread.currentApplication();
        if (application != null) {
            return of(application);
        }
        if (withoutContext == null) {
            withoutContext = new EnterpriseDevice(null);
        }
        return withoutContext;
    }

    /** True when the host run stands for a device with the enterprise SDK. */
    public static boolean isSwitchedOn() {
        final String value = System.getProperty(SWITCH_PROPERTY, "");
        return value.equals(VENDOR) || value.startsWith(VENDOR + ":");
    }

    /** The SDK version the switch names ("samsung:4.0.1"); "4.0.1" when it names none. */
    static String sdkVersion() {
        final String value = System.getProperty(SWITCH_PROPERTY, "");
        final int colon = value.indexOf(':');
        return (colon < 0 || colon == value.length() - 1) ? "4.0.1" : value.substring(colon + 1).trim();
    }

    Context getContext() {
        return context;
    }

    synchronized boolean flag(final String key, final boolean initial) {
        final Object value = values.get(key);
        return value == null ? initial : (Boolean) value;
    }

    synchronized boolean setFlag(final String key, final boolean value) {
        values.put(key, value);
        return true;
    }

    synchronized int number(final String key, final int initial) {
        final Object value = values.get(key);
        return value == null ? initial : (Integer) value;
    }

    synchronized boolean setNumber(final String key, final int value) {
        values.put(key, value);
        return true;
    }

    @SuppressWarnings("unchecked")
    synchronized <T> T get(final String key) {
        return (T) values.get(key);
    }

    synchronized <T> T put(final String key, final T value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return value;
    }

    /** A value of the device (for the SDK's sub-packages). */
    public <T> T value(final String key) {
        return get(key);
    }

    /** Sets a value of the device (for the SDK's sub-packages); null removes it. */
    public void value(final String key, final Object value) {
        put(key, value);
    }

    /** A value made once per device (lists, maps and counters the policies share). */
    @SuppressWarnings("unchecked")
    synchronized <T> T shared(final String key, final java.util.concurrent.Callable<T> maker) {
        Object value = values.get(key);
        if (value == null) {
            try {
                value = maker.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            values.put(key, value);
        }
        return (T) value;
    }
}
