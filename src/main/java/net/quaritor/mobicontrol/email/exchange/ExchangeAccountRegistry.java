package net.quaritor.mobicontrol.email.exchange;

import android.text.TextUtils;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Resolves the credentials an Exchange account signs in with.
 */
@Singleton
public class ExchangeAccountRegistry {

    /**
     * One provider per registry; the registry is a Guice singleton, so the whole app shares one
     * provider.
     */
    private final CredentialsProvider credentialsProvider = new CredentialsProvider();

    public CredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    /**
     * Splits the configured user into domain and user name: "DOMAIN\\user" gives both parts, any
     * other value is the user name with no domain. Without a configured user the login (e-mail)
     * name is used.
     */
    public static class CredentialsProvider {
        private static final char DOMAIN_SEPARATOR = '\\';

        public UserCredentials lookup(final String user, final String loginName, final Logger logger) {
            // TextUtils.isEmpty treats null and "" alike, so an empty configured user also falls
            // back to the login name.
            final String name = TextUtils.isEmpty(user) ? loginName : user;
            final UserCredentials credentials;
            // With neither a user nor a login name, nothing is split and the result has a null
            // user name and an empty domain.
            final int separator = name == null ? -1 : name.indexOf(DOMAIN_SEPARATOR);
            if (separator >= 0) {
                // Splits at the first backslash only: "CORP\\jdoe" gives user "jdoe" and domain
                // "CORP", while "CORP\\" gives an empty user name.
                credentials = new UserCredentials(name.substring(separator + 1), name.substring(0, separator));
            } else {
                credentials = new UserCredentials(name, "");
            }
            logger.debugFormat("[ExchangeAccountRegistry][lookup] credentials: %s", credentials);
            return credentials;
        }
    }
}
