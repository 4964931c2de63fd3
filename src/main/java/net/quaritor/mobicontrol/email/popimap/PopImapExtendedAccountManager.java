/*
 * Variant of PopImapAccountManager for a native API that creates an account and its settings in
 * one call. Its reference ids are not native numbers but the account's address, incoming host,
 * incoming protocol and incoming user, joined with "|". Because fields are stored instead of a
 * number, toNativeId looks the account up again on each use, so a mapping resolves as long as
 * those fields still match a native account. The saveAccount override applies no separate settings
 * step after creating. onAccountCreated can refill a missing address from the stored id.
 */
package net.quaritor.mobicontrol.email.popimap;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.regex.Pattern;

import net.quaritor.mobicontrol.bf.collect.Joiner;
import net.quaritor.mobicontrol.email.PopImapAccountCreator;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMapping;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMappingBuilder;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMappingDao;
import net.quaritor.mobicontrol.email.pendingaction.PendingActionCoordinator;
import net.quaritor.mobicontrol.email.popimap.configuration.PopImapAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.processing.PolicyException;

public class PopImapExtendedAccountManager extends PopImapAccountManager {
    /**
     * Separator between the four reference-id fields; SEPARATOR_PATTERN escapes it because "|"
     * means alternation in a regular expression.
     */
    private static final String FIELD_SEPARATOR = "|";
    /**
     * Field positions in a split reference id: address, incoming host, incoming protocol, incoming
     * user.
     */
    private static final int INDEX_FIRST = 0;
    private static final int INDEX_SECOND = 1;
    private static final int INDEX_THIRD = 2;
    private static final int INDEX_FOURTH = 3;

    private static final Pattern SEPARATOR_PATTERN = Pattern.compile("\\" + FIELD_SEPARATOR);

    private final PopImapAccountCreator nativeAccountApi;
    private final EmailAccountIdMappingDao accountRepository;
    private final Logger logger;

    @Inject
    public PopImapExtendedAccountManager(PopImapAccountCreator nativeAccountApi,
                                         PendingActionCoordinator nativeAccountStore,
                                         EmailAccountIdMappingDao accountRepository,
                                         MessageBus broadcaster,
                                         Context context,
                                         Logger logger) {
        super(nativeAccountApi, nativeAccountStore, accountRepository, broadcaster, context, logger);
        this.nativeAccountApi = nativeAccountApi;
        this.accountRepository = accountRepository;
        this.logger = logger;
    }

    @Override
    protected String toReferenceId(PopImapAccount pendingTodoAccount, long nativeAccountId) {
        // combination of fields is a reference ID in this implementation
        return Joiner.on(FIELD_SEPARATOR).join(pendingTodoAccount.getAddress(), pendingTodoAccount.getInHost(),
                pendingTodoAccount.getInProtocol(), pendingTodoAccount.getInUser());
    }

    /**
     * Splits the stored reference id and asks the native API for an id by address, host and
     * protocol, then retries with the user name in place of the address. Returns -1 for a null
     * mapping; otherwise the second lookup's result is returned as is, negative or not.
     */
    @Override
    protected long toNativeId(EmailAccountIdMapping entity) throws PolicyException {
        long nativeAccountId = -1;

        if (entity != null) {
            String[] fields = SEPARATOR_PATTERN.split(entity.getNativeId());
            nativeAccountId = nativeAccountApi.getAccountId(entity.getContainer(),
                    fields[INDEX_FIRST], fields[INDEX_SECOND], fields[INDEX_THIRD]);
            if (nativeAccountId < 0) {
                nativeAccountId = nativeAccountApi.getAccountId(entity.getContainer(),
                        fields[INDEX_FOURTH], fields[INDEX_SECOND], fields[INDEX_THIRD]);
            }
        }
        return nativeAccountId;
    }

    /**
     * Ignores the passed reference id and rebuilds it from the account fields, with 0 as the
     * unused native id. The stored native id therefore always takes the joined-field form.
     */
    @Override
    protected EmailAccountIdMapping createAccountMapping(PopImapAccount pendingTodoAccount, String referenceId) {
        return new EmailAccountIdMappingBuilder().setMobiControlId(pendingTodoAccount.getId())
                .setNativeId(toReferenceId(pendingTodoAccount, 0))
                .setUserName(pendingTodoAccount.getInUser())
                .setAccountType(pendingTodoAccount.getAccountType())
                .setEmailAddress(pendingTodoAccount.getAddress())
                .setContainer(pendingTodoAccount.getContainer())
                .build();
    }

    /**
     * When the pending account has an empty address and a mapping with a non-empty reference id
     * exists, the address is taken from the reference id's first field.
     */
    @Override
    protected void onAccountCreated(PopImapAccount pendingTodoAccount) {
        // restore a missing address from the stored reference id
        EmailAccountIdMapping entity = accountRepository.findByMobiControlId(pendingTodoAccount.getId());
        if ((entity != null) && !TextUtils.isEmpty(entity.getNativeId())) {
            String[] fields = SEPARATOR_PATTERN.split(entity.getNativeId());
            if (fields != null) {
                if (TextUtils.isEmpty(pendingTodoAccount.getAddress())) {
                    pendingTodoAccount.setAddress(fields[0]);
                }
            }
        }
    }

    @Override
    protected String saveAccount(PopImapAccount pendingTodoAccount) throws PolicyException {
        logger.debugFormat("[%s][createAccount] Creating account, config=%s",
                getClass().getSimpleName(), pendingTodoAccount);

        String inUser = pendingTodoAccount.getInUser();
        String inPass = pendingTodoAccount.getInPassword();
        // For each side, credentials are sent as empty strings when that side's auth type is 0,
        // whatever user and password are configured.
        if (pendingTodoAccount.getInAuthType() == 0) {
            // i.e. [0] Auth Type - No authentication
            inUser = "";
            inPass = "";
        }

        String outUser = pendingTodoAccount.getOutUser();
        String outPass = pendingTodoAccount.getOutPassword();
        if (pendingTodoAccount.getOutAuthType()  == 0) {
            outUser = "";
            outPass = "";
        }

        // One call creates the account with its SSL, accept-all-certificates and signature
        // options; the literal false and true arguments are fixed for every account.
        final long nativeAccountId = nativeAccountApi.createAccount(pendingTodoAccount.getContainer(),
                pendingTodoAccount.getAddress(),
                pendingTodoAccount.getInProtocol(),
                pendingTodoAccount.getInHost(),
                pendingTodoAccount.getInPort(),
                inUser,
                inPass,
                "",
                pendingTodoAccount.getOutHost(),
                pendingTodoAccount.getOutPort(),
                outUser,
                outPass,
                pendingTodoAccount.isOutUseSsl(),
                false,
                pendingTodoAccount.isOutAcceptAllCert(),
                pendingTodoAccount.isInUseSsl(),
                false,
                pendingTodoAccount.isInAcceptAllCert(),
                pendingTodoAccount.getSignature(),
                true);

        final String accountRefId;
        // -1 marks failure and yields "BAD_ACCOUNT"; unlike the base class, a success is followed
        // by neither a settings pass nor a topic message.
        if (nativeAccountId == -1) {
            accountRefId = "BAD_ACCOUNT";
        } else {
            accountRefId = toReferenceId(pendingTodoAccount, nativeAccountId);
            logger.debugFormat("[%s][createAccount] Created account {%s}, reference id = %s",
                    getClass().getSimpleName(), pendingTodoAccount.getAddress(), accountRefId);
        }
        return accountRefId;
    }
}
