// Stand-in for the vendor licence service that validates the product keys of the anti-malware engine and of the secure web client: it records each request and refuses every key.
package com.obdator.licensing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The licence service the licence managers ask. This stand-in accepts no key: every answer is
 * {@link Verdict#INVALID_KEY}.
 */
public final class LicenseService {

    /** Product a key is for. */
    public enum Product { ENGINE, SECURE_WEB }

    /** Answer of the service. */
    public enum Verdict { ACCEPTED, INVALID_KEY, EXPIRED, CHECK_FAILED }

    /** One validation request as the service received it. */
    public static final class Request {
        private final Product product;
        private final String key;
        private final Verdict verdict;

        Request(Product product, String key, Verdict verdict) {
            this.product = product;
            this.key = key;
            this.verdict = verdict;
        }

        public Product getProduct() {
            return product;
        }

        public String getKey() {
            return key;
        }

        public Verdict getVerdict() {
            return verdict;
        }

        @Override
        public String toString() {
            return product + ":" + key + " -> " + verdict;
        }
    }

    private static final List<Request> requests = new ArrayList<Request>();

    private LicenseService() {
    }

    /**
     * Validates a key for a product. Refuses every key.
     */
    public static synchronized Verdict validate(Product product, String key) {
        Verdict verdict = Verdict.INVALID_KEY;
        requests.add(new Request(product, key, verdict));
        return verdict;
    }

    /** The requests received so far, oldest first. */
    public static synchronized List<Request> getRequests() {
        return Collections.unmodifiableList(new ArrayList<Request>(requests));
    }
}
