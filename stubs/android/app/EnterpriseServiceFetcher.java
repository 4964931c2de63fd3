// Stand-in for the system-service entry a device with the vendor enterprise SDK has ("enterprise_policy"):
// lets Context.getSystemService(name) hand out the stand-in service on a host; the service answers only when the
// stand-in device is switched on (see android.app.enterprise.EnterpriseDevice).
package android.app;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

public final class EnterpriseServiceFetcher extends SystemServiceRegistry.StaticServiceFetcher<Object> {

    private final Callable<Object> maker;

    private EnterpriseServiceFetcher(final Callable<Object> maker) {
        this.maker = maker;
    }

    @Override
    public Object createService() {
        try {
            return maker.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds the service under the given name, unless the platform already has one by that name. */
    @SuppressWarnings("unchecked")
    public static synchronized void register(final String name, final Callable<Object> maker) {
        try {
            final Field field = SystemServiceRegistry.class.getDeclaredField("SYSTEM_SERVICE_FETCHERS");
            field.setAccessible(true);
            final Map<String, Object> fetchers = (Map<String, Object>) field.get(null);
            if (!fetchers.containsKey(name)) {
                fetchers.put(name, new EnterpriseServiceFetcher(maker));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot register system service " + name, e);
        }
    }
}
