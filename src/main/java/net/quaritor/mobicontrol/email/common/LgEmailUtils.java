/*
 * Helpers around LGMDMPOPIMAPConfig: they normalise config passwords, turn numeric action, email
 * type and error codes into readable names, and ask AccountManager whether a named account of a
 * given type exists. accountExists backs isLgAccount and isExchangeAccount, and
 * isAccountOperationAllowed builds on isLgAccount.
 */
package net.quaritor.mobicontrol.email.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.lge.mdm.config.LGMDMPOPIMAPConfig;

import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Transformer;

public final class LgEmailUtils {

    private static final String LGE_ACCOUNT_TYPE = "com.lge.email.account";

    private static final String EXCHANGE_ACCOUNT_TYPE = "com.android.exchange";

    private LgEmailUtils() {
    }

    /**
     * Changes the config in place, turning empty passwords into null and leaving null or non-empty
     * ones as they are.
     */
    public static void clearEmptyPasswords(LGMDMPOPIMAPConfig config) {
        if (config.POPIMAPpassword != null && config.POPIMAPpassword.isEmpty()) {
            config.POPIMAPpassword = null;
        }

        if (config.SMTPPassword != null && config.SMTPPassword.isEmpty()) {
            config.SMTPPassword = null;
        }
    }

    /**
     * False only when accountType is 2, an account with this name exists under LGE_ACCOUNT_TYPE,
     * and operation equals MDM_EC_ACCOUNT_ERROR's code, 5; any other combination is allowed.
     */
    public static boolean isAccountOperationAllowed(Context context, int accountType, String accountName, int operation) {
        boolean allowOperation = true;
        if (accountType == 2
                && isLgAccount(context, accountName)
                && (isLgAccount(context, accountName))
                && operation == MdmErrorCode.MDM_EC_ACCOUNT_ERROR.code) {
            allowOperation = false;
        }

        return allowOperation;
    }

    /**
     * 1, 2 and 3 give the add, modify and delete names; any other value gives MDM_CONFIG_UNKNOWN.
     */
    public static String getConfigActionName(int actionType) {
        String name;
        switch (actionType) {
            case 2:
                name = "MDM_CONFIG_MODIFY";
                break;
            case 1:
                name = "MDM_CONFIG_ADD";
                break;
            case 3:
                name = "MDM_CONFIG_DELETE";
                break;
            default:
                name = "MDM_CONFIG_UNKNOWN";
                break;
        }

        return name;
    }

    public static String getEmailTypeName(int emailType) {
        String name;
        if (emailType == 1) {
            name = "MDM_EMAIL_POP";
        } else if (emailType == 2) {
            name = "MDM_EMAIL_IMAP";
        } else {
            name = "MDM_EMAIL_UNKNOWN";
        }

        return name;
    }

    /**
     * For 5 gives "[5: MDM_EC_ACCOUNT_ERROR]". fromInt indexes an array, so a code outside 0 to 16
     * throws and is caught: 42 gives "[42: UNKNOWN]".
     */
    public static String describeErrorCode(int errorCode) {
        StringBuilder stringBuilder = new StringBuilder(50);
        stringBuilder.append("[");
        stringBuilder.append(errorCode);
        stringBuilder.append(": ");
        try {
            stringBuilder.append(MdmErrorCode.fromInt(errorCode).name());
        } catch (Exception e) {
            stringBuilder.append("UNKNOWN");
        }

        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    public static boolean isExchangeAccount(Context context, String accountName) {
        return accountExists(context, accountName, EXCHANGE_ACCOUNT_TYPE);
    }

    public static boolean isLgAccount(Context context, String accountName) {
        return accountExists(context, accountName, LGE_ACCOUNT_TYPE);
    }

    /**
     * A null or empty name returns false without asking AccountManager; otherwise any account of
     * the type whose name matches, ignoring case, gives true.
     */
    private static boolean accountExists(Context context, String accountName, String type) {
        boolean result = false;
        if (!TextUtils.isEmpty(accountName)) {
            AccountManager manager = AccountManager.get(context);
            result = FluentList.ofArray(manager.getAccountsByType(type))
                    .any(accountNameMatcher(accountName));
        }

        return result;
    }

    private static Transformer<Boolean, Account> accountNameMatcher(final String accountName) {
        return new Transformer<Boolean, Account>() {
            @Override
            public Boolean transform(Account account) {
                return account.name.equalsIgnoreCase(accountName);
            }
        };
    }
}
