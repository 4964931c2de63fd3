// Stand-in for the system-service entry a device with the vendor enterprise SDK has ("enterprise_policy"):
// lets Context.getSystemService(name) hand out the stand-in service on a host; the service answers only when the
// stand-in device is switched on (see android.app.enterprise.EnterpriseDevice).
package android.app;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

public final class EnterpriseServiceFetcher {

    private EnterpriseServiceFetcher() {
    }

    /**
     * Adds the service under the given name, unless the platform already has one by that name. The entry is a plain
     * (anonymous) static fetcher like the platform's own, so a host that resets the services between runs treats it alike;
     * a null from the maker means "no service" and is asked again on the next look-up.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void register(final String name, final Callable<Object> maker) {
        try {
            final Field field = SystemServiceRegistry.class.getDeclaredField("SYSTEM_SERVICE_FETCHERS");
            field.setAccessible(true);
            final Map<String, Object> fetchers = (Map<String, Object>) field.get(null);
            if (!fetchers.containsKey(name)) {
                fetchers.put(name, new SystemServiceRegistry.StaticServiceFetcher<Object>() {
                    @Override
                    public Object createService() {
                        try {
                            return maker.call();
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot register system service " + name, e);
        }
    }
}
