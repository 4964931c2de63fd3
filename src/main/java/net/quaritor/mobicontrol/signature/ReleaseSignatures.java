/*
 * Holds the two certificate hash strings that the agent's signature hash is compared against; the
 * private constructor blocks instantiation.
 */
package net.quaritor.mobicontrol.signature;

/**
 * Stores the release signature hashes.
 */
final class ReleaseSignatures {
    public static final String RELEASE_SIGNATURE_PRIMARY = "38ACD18C795012FC5B86F487E2402B0E1FB29472";
    static final String RELEASE_SIGNATURE_SECONDARY = "9A2ABDCDE0CD0C93031B24E595709BE696FBF74F";

    private ReleaseSignatures() {
    }
}
