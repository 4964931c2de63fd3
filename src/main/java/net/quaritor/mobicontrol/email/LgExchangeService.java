/*
 * Adds LG-specific Exchange calls on top of ExchangeAccountService. It reuses the inherited
 * getPolicy, so each call resolves the container's ExchangeAccountPolicy and wraps lookup failures
 * as ExchangeException. addAccount forwards a much longer set of account settings to another
 * addNewAccount overload. The remaining methods forward the device id query and the sync schedule,
 * peak timing and data sync settings for one account.
 */
package net.quaritor.mobicontrol.email;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.PolicyManager;
import net.quaritor.mobicontrol.email.exchange.ExchangeException;

import org.jetbrains.annotations.NotNull;

public class LgExchangeService extends ExchangeAccountService {

    @Inject
    public LgExchangeService(@NotNull PolicyManager locator) {
        super(locator);
    }

    /**
     * All thirty-one values go to addNewAccount by position, in declaration order. Many
     * neighbouring ints and booleans share a type, so a swapped argument still compiles.
     * syncInterval and retrievalSize are passed as strings.
     */
    public long addAccount(Container c, String accountName, String senderName, String signature,
                           String domainName, int serverType, int serverPortNumber, boolean enableSSL, String serverAddress, String userName,
                           String password, boolean acceptAllCerts, boolean syncContacts, String syncInterval, boolean syncCalendars,
                           boolean syncSchedule, boolean isDefaultAccount, String retrievalSize, String emailAddress,
                           int dataSync, int itemSync, int contactSync, int activeInbox, int activePeak, int inboxComplete,
                           int outboxMemory, int peakMemory, boolean markAsReady, int incomingSsl, int outgoingSsl,
                           byte[] certInformation, String deviceId) throws ExchangeException {

        return getPolicy(c).addNewAccount(accountName, senderName, signature,
                domainName, serverType, serverPortNumber, enableSSL, serverAddress, userName,
                password, acceptAllCerts, syncContacts, syncInterval, syncCalendars,
                syncSchedule, isDefaultAccount, retrievalSize, emailAddress,
                dataSync, itemSync, contactSync, activeInbox, activePeak, inboxComplete,
                outboxMemory, peakMemory, markAsReady, incomingSsl, outgoingSsl,
                certInformation, deviceId);
    }

    public String getDeviceId(Container c) throws ExchangeException {
        return getPolicy(c).getDeviceId();
    }

    /**
     * This method and the next two return the policy's boolean result, so callers can tell whether
     * the setting was accepted.
     */
    public boolean setSyncSchedules(Container container, int peakStart, int peakEnd, int numPeakDays, long accountId) throws ExchangeException {
        return getPolicy(container).setSyncSchedules(peakStart, peakEnd, numPeakDays, accountId);
    }

    public boolean setSyncPeakTimings(Container container, int dayTimeDays, int offPeakDays, int nightTimeDays, long accountId) throws ExchangeException {
        return getPolicy(container).setSyncPeakTimings(dayTimeDays, offPeakDays, nightTimeDays, accountId);
    }

    public boolean setDataSyncs(Container container, boolean syncEmails, boolean syncCalendar, boolean syncContacts, boolean syncTasks, long accountId) throws ExchangeException {
        return getPolicy(container).setDataSyncs(syncEmails, syncCalendar, syncContacts, syncTasks, accountId);
    }

}
