/*
 * Removes an Exchange account by turning its handle into a numeric id through the inherited
 * lookup. It then asks the device's e-mail client to delete that id with a service intent, while
 * creation and settings stay with the parent manager.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.certificate.CertificateDatabase;
import net.quaritor.mobicontrol.certificate.CertificateStorage;
import net.quaritor.mobicontrol.email.LgExchangeService;
import net.quaritor.mobicontrol.email.exchange.configuration.AccountHandle;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes the Exchange account by sending an external account delete intent to the e-mail client.
 */
public class ExternalExchangeAccountDeleter extends MdmV2ExchangeActiveSyncManager {

    /**
     * Intent action addressed to the e-mail client; nothing here checks whether any service
     * handles it.
     */
    private static final String ACTION_ACCOUNT_DELETE = "com.android.email.intent.action.ACTION_EXTERNAL_ACCOUNT_DELETE";

    @Inject
    public ExternalExchangeAccountDeleter(@NotNull final LgExchangeService accountStore,
                                          @NotNull final CertificateDatabase certStore,
                                          @NotNull final CertificateStorage certHelper,
                                          @NotNull ExchangeAccountRegistry registry,
                                          @NotNull final Context context,
                                          @NotNull final Logger logger) {
        super(accountStore, certStore, certHelper, registry, context, logger);
    }

    @Override
    public boolean deleteAccount(AccountHandle accountId) throws ExchangeException {
        long id = getAccountId(accountId);

        // The client takes ids as a string array, so the single long id is wrapped as a
        // one-element array of its decimal text, for example 42 becomes {"42"}.
        final String[] idArray = {Long.toString(id)};

        Intent intentDeleteAccountEas = new Intent(ACTION_ACCOUNT_DELETE);
        // The intentType and action extras are fixed integers read by the receiving client; they
        // do not depend on the account being deleted.
        intentDeleteAccountEas.putExtra("intentType", 400);
        intentDeleteAccountEas.putExtra("id_array", idArray);
        intentDeleteAccountEas.putExtra("action", 6);
        getContext().startService(intentDeleteAccountEas);

        // startService only queues the request, so true means the intent was sent, not that the
        // account is gone.
        return true;
    }
}
