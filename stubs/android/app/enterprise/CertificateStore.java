// Stand-in for the certificate storage of a device that carries the vendor enterprise SDK (android.app.enterprise):
// reads "CERT" (X.509, DER or PEM) and "PKCS12" content and keeps the entries under "<prefix><name>" aliases.
package android.app.enterprise;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

final class CertificateStore {

    static final String CA_PREFIX = "CACERT_";
    static final String USER_PREFIX = "USRCERT_";
    static final String KEY_PREFIX = "USRPKEY_";

    private final EnterpriseDevice device;
    private final String name;

    CertificateStore(final EnterpriseDevice device, final String name) {
        this.device = device;
        this.name = name;
    }

    private Map<String, Object> entries() {
        return device.shared("certificates." + name, new Callable<Map<String, Object>>() {
            @Override
            public Map<String, Object> call() {
                return new LinkedHashMap<String, Object>();
            }
        });
    }

    boolean install(final String type, final byte[] content, final String alias, final String password) {
        if (content == null || alias == null) {
            return false;
        }
        try {
            final Map<String, Object> found = new LinkedHashMap<String, Object>();
            if ("PKCS12".equalsIgnoreCase(type)) {
                final char[] secret = password == null ? new char[0] : password.toCharArray();
                final KeyStore store = KeyStore.getInstance("PKCS12");
                store.load(new ByteArrayInputStream(content), secret);
                final Enumeration<String> aliases = store.aliases();
                while (aliases.hasMoreElements()) {
                    final String entry = aliases.nextElement();
                    final Certificate certificate = store.getCertificate(entry);
                    if (store.isKeyEntry(entry)) {
                        final Key key = store.getKey(entry, secret);
                        if (key != null) {
                            found.put(KEY_PREFIX + alias, key);
                        }
                        if (certificate != null) {
                            found.put(USER_PREFIX + alias, certificate);
                        }
                    } else if (certificate != null) {
                        found.put(CA_PREFIX + alias, certificate);
                    }
                }
            } else {
                final Collection<? extends Certificate> certificates =
                        CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(content));
                for (final Certificate certificate : certificates) {
                    found.put(CA_PREFIX + alias, certificate);
                }
            }
            if (found.isEmpty()) {
                return false;
            }
            synchronized (device) {
                entries().putAll(found);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    boolean remove(final String alias, final String prefix) {
        synchronized (device) {
            return entries().remove(prefix + alias) != null;
        }
    }

    List<CertificateInfo> certificates() {
        final List<CertificateInfo> result = new ArrayList<CertificateInfo>();
        synchronized (device) {
            for (final Object value : entries().values()) {
                if (value instanceof Certificate) {
                    result.add(new CertificateInfo((Certificate) value));
                }
            }
        }
        return result;
    }

    void clear() {
        synchronized (device) {
            entries().clear();
        }
    }
}
