package net.quaritor.mobicontrol.email.exchange;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.email.common.EmailAccountIdMapping;
import net.quaritor.mobicontrol.email.exchange.configuration.AccountHandle;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;

import org.jetbrains.annotations.Nullable;

/**
 * Device-specific access to Exchange account details. Every call may throw ExchangeException.
 */
public interface ExchangeConfigHelper {

    /**
     * Returns optional identifier of account in the device
     *
     * @param baseExchangeEntry - Exchange/ArcusAccount
     * @param emailAccountIdMapping - mapping info for account in sync with DB
     * @return identifier of account in the device
     */
    Optional<String> getAccountIdOptional(final BaseExchangeAccount baseExchangeEntry, @Nullable final EmailAccountIdMapping emailAccountIdMapping) throws ExchangeException;

    /**
     * Returns exchange id for the device
     */
    String getExchangeId() throws ExchangeException;

    /**
     * Returns description of exchange account in device
     *
     * @param emailAddress - email id
     * @param baseExchangeEntry - Exchange/ArcusAccount
     */
    String getDescription(final String emailAddress, final ExchangeAccount baseExchangeEntry) throws ExchangeException;

    /**
     * Returns the mapping id of the exchange account
     *
     * @param exchangeEntry - exchange/ArcusAccount
     * @param mapping       mapping info for the account in sync with DB
     * @return formatted AccountId
     */
    String getMappingId(final ExchangeAccount exchangeEntry, final EmailAccountIdMapping mapping) throws ExchangeException;

    /*
    Check if exchange account is configured or not
     * @param accountHandle - handle to account in device
     */

    boolean isConfigured(AccountHandle accountHandle) throws ExchangeException;

     /*
    Returns the configuration error of the exchange account
     * @param accountHandle - handle to account in device
     * @return exchange config status
     */

    String getConfigError(AccountHandle accountHandle) throws ExchangeException;

}
