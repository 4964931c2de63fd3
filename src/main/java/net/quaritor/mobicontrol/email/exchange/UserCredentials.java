package net.quaritor.mobicontrol.email.exchange;

/**
 * User name and Windows domain used to sign in to an Exchange server.
 */
public class UserCredentials {
    private final String username;
    private final String domain;

    public UserCredentials(final String username, final String domain) {
        this.username = username;
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        // Both values are printed as they are; a null value shows as 'null' inside the quotes.
        return "UserCredentials{username='" + username + "', domain='" + domain + "'}";
    }
}
