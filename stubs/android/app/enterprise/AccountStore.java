// Stand-in for the e-mail account storage of a device that carries the vendor enterprise SDK (android.app.enterprise):
// accounts get ids from 1 up; an unknown account is -1.
package android.app.enterprise;

import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

final class AccountStore {

    static final long NO_ACCOUNT = -1;

    private final EnterpriseDevice device;
    private final String kind;

    AccountStore(final EnterpriseDevice device, final String kind) {
        this.device = device;
        this.kind = kind;
    }

    private Map<Long, Account> accounts() {
        return device.shared("accounts." + kind, new Callable<Map<Long, Account>>() {
            @Override
            public Map<Long, Account> call() {
                return new LinkedHashMap<Long, Account>();
            }
        });
    }

    long add(final Account account) {
        synchronized (device) {
            final long existing = find(account.mDomain, account.mEmailAddress, account.mUserName);
            if (existing != NO_ACCOUNT) {
                return NO_ACCOUNT;
            }
            final int next = device.number("accounts.nextId", 1);
            device.setNumber("accounts.nextId", next + 1);
            account.mId = next;
            accounts().put(account.mId, account);
            return account.mId;
        }
    }

    Account get(final long id) {
        synchronized (device) {
            return accounts().get(id);
        }
    }

    long find(final String domain, final String emailAddress, final String userName) {
        synchronized (device) {
            for (final Account account : accounts().values()) {
                if (same(domain, account.mDomain) && same(emailAddress, account.mEmailAddress) && same(userName, account.mUserName)) {
                    return account.mId;
                }
            }
            return NO_ACCOUNT;
        }
    }

    /** An account by incoming protocol (kept as its domain), server and login. */
    long findByServer(final String protocol, final String server, final String login) {
        synchronized (device) {
            for (final Account account : accounts().values()) {
                if (same(protocol, account.mDomain) && same(server, account.mServerAddress) && same(login, account.mUserName)) {
                    return account.mId;
                }
            }
            return NO_ACCOUNT;
        }
    }

    private static boolean same(final String a, final String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    boolean delete(final long id) {
        synchronized (device) {
            return accounts().remove(id) != null;
        }
    }

    boolean set(final long id, final String setting, final Object value) {
        synchronized (device) {
            final Account account = accounts().get(id);
            if (account == null) {
                return false;
            }
            account.mSettings.put(setting, value);
            return true;
        }
    }

    /** Tells the e-mail applications that the accounts changed. */
    void sendChanged(final String action) {
        final Context context = device.getContext();
        if (context != null) {
            context.sendBroadcast(new Intent(action));
        }
    }
}
