/*
 * Maps each certificate origin to the int code stored in the database and back. fromInt looks the
 * code up in a map filled once from values() when the enum loads, so an unknown code such as 2
 * returns null.
 */
package net.quaritor.mobicontrol.certificate;

import java.util.HashMap;
import java.util.Map;

/**
 * Origin containing the certificate.
 */
public enum CertificateOrigin {
    NATIVE(0),
    MANAGED(1);

    private static final Map<Integer, CertificateOrigin> ORIGINS = new HashMap<>();

    static {
        for (final CertificateOrigin origin : values()) {
            ORIGINS.put(origin.intValue(), origin);
        }
    }

    public static CertificateOrigin fromInt(final int num) {
        return ORIGINS.get(num);
    }

    private final int mode;

    private CertificateOrigin(final int mode) {
        this.mode = mode;
    }

    public int intValue() {
        return mode;
    }
}
