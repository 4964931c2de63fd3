/*
 * Pushes Exchange account policy to an external mail client app and removes it again, talking to
 * that app only through XML command strings sent by a static client-service helper. An apply skips
 * unchanged policy by comparing hashes, then asks the app for its current policies, reads the
 * device id and account fields from the reply, and sends either a certificate-only command or a
 * full configure command built from templates filled with policy elements. Replies arrive on
 * callbacks, and the applying thread blocks on the command client object until the last reply
 * notifies it or a timeout passes. Wiping sends a wipe command and drops every stored id mapping
 * of this account type.
 */
package net.quaritor.mobicontrol.email.exchange.processor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.garravel.android.aidl.MCNitroDeskClientService;
import com.garravel.android.aidl.RegisterRequest;
import com.garravel.android.aidl.ServiceResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.BroadcastReceiver.ProtectedBroadcastReceiver;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.certificate.CertificateDatabase;
import net.quaritor.mobicontrol.certificate.CertificateStorage;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.email.EmailEntry;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMapping;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMappingBuilder;
import net.quaritor.mobicontrol.email.common.EmailAccountIdMappingDao;
import net.quaritor.mobicontrol.email.common.EmailAccountType;
import net.quaritor.mobicontrol.email.pendingaction.PendingActionCoordinator;
import net.quaritor.mobicontrol.email.exchange.ExchangeConfigHelper;
import net.quaritor.mobicontrol.email.exchange.configuration.AccountHandle;
import net.quaritor.mobicontrol.email.exchange.configuration.BaseExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeAccount;
import net.quaritor.mobicontrol.email.exchange.configuration.ExchangeConfigFactory;
import net.quaritor.mobicontrol.email.exchange.configuration.NitrodeskAccount;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

public class NitrodeskExchangeProcessorService extends AbstractExchangeProcessor {

	private static final String MAX_ATTACHMENT_SIZE_KEY = "MaxAttachmentSize";

	private static final String PUSH_ENABLED_KEY = "PushEnabled";

	private static final String POLLING_FREQUENCY_KEY = "PollingFrequency";

	private static final String POLL_AT_OFF_PEAK_KEY = "PollAtOffPeak";

    private static final String OFF_PEAK_POLL_INTERVAL_KEY = "OffPeakPollInterval";

    private static final int LONG_TIMEOUT_MS = 15 * 1000;

    private static final int WAIT_TIMEOUT_MS = 5 * 1000;

    private static final long POLL_INTERVAL_MS = 5 * 60 * 1000L;

	/**
	 * A polling interval equal to this value turns push on and leaves out the polling-frequency
	 * policies; any other value means polling.
	 */
	private static final int PUSH_POLL_MARKER = -2;

    public static final int POLL_DELAY_MS = 1000;

    private static final int KILOBYTE = 1024;

	private static final int SIZE_LEVEL_1 = 1;

	private static final int SIZE_LEVEL_2 = 2;

	private static final int SIZE_LEVEL_3 = 3;

	private static final int SIZE_LEVEL_4 = 4;

	private static final int SIZE_LEVEL_5 = 5;

	private static final int SIZE_LEVEL_6 = 6;

	private static final int SIZE_LEVEL_7 = 7;

	private static final int SIZE_LEVEL_8 = 8;

	private static final int SIZE_LEVEL_10 = 10;

	private static final int SIZE_LEVEL_20 = 20;

	private static final int SIZE_LEVEL_50 = 50;

	private static final int SIZE_LEVEL_100 = 100;

	private static final int SIZE_LEVEL_NONE = -1;

    /**
     * Appended to the user name, email address and login values in the configure command when they
     * are non-empty (for the user name, only when it holds '@' past its first character).
     */
    private static final String HIDE_FIELD_MARKER = "##HIDE_FIELD##";

	private static final String LICENSE_KEY_NAME = "LicenseKey";

	private static final String SET_SUPPRESSIONS_NAME = "SetSuppressions";

	private static final String MAX_EMAIL_HTML_BODY_TRUNCATION_SIZE_NAME = "MaxEmailHTMLBodyTruncationSize";

	private static final String MAX_EMAIL_BODY_TRUNCATION_SIZE_NAME = "MaxEmailBodyTruncationSize";

	private static final String EMAIL_DOWNLOAD_SIZE_NAME = "EmailDownloadSize";

	private static final String MAX_CALENDAR_AGE_FILTER_NAME = "MaxCalendarAgeFilter";

	private static final String MAX_EMAIL_AGE_FILTER_NAME = "MaxEmailAgeFilter";

	private static final String REQUIRE_MANUAL_SYNC_WHEN_ROAMING_NAME = "RequireManualSyncWhenRoaming";

	/**
	 * Maps an account's body truncation size to a download-size level code; a size that is not a
	 * key yields null, and the download-size policy is then left out.
	 */
	private static final Map<Integer, Integer> DOWNLOAD_SIZE_LEVELS;

    final Context context;

    /**
     * Holds the device id read from the app's replies; it is written by each get-policies reply
     * and read back when a configure command is built.
     */
    final ExchangeConfigFactory exchangeIdStore;

	final CertificateDatabase settingsProvider;

    private final AgentManager defaultAddressProvider;

    final CertificateStorage deviceInfoProvider;

    private final SettingsStorage settingsStorage;

	static {
		DOWNLOAD_SIZE_LEVELS = new HashMap<>();
		// Example: a body truncation size of 5120 looks up level 2, and -1 looks up level 8.
		DOWNLOAD_SIZE_LEVELS.put(4096, SIZE_LEVEL_1);
		DOWNLOAD_SIZE_LEVELS.put(5120, SIZE_LEVEL_2);
		DOWNLOAD_SIZE_LEVELS.put(7168, SIZE_LEVEL_3);
		DOWNLOAD_SIZE_LEVELS.put(10240, SIZE_LEVEL_4);
		DOWNLOAD_SIZE_LEVELS.put(20480, SIZE_LEVEL_5);
		DOWNLOAD_SIZE_LEVELS.put(51200, SIZE_LEVEL_6);
		DOWNLOAD_SIZE_LEVELS.put(102400, SIZE_LEVEL_7);
		DOWNLOAD_SIZE_LEVELS.put(-1, SIZE_LEVEL_8);
		DOWNLOAD_SIZE_LEVELS.put(0, SIZE_LEVEL_10);
	}

	@Inject
	public NitrodeskExchangeProcessorService(
            @NotNull ExchangeConfigFactory exchangeConfigFactory,
			@NotNull AgentManager defaultAddressProvider,
            @NotNull EmailAccountIdMappingDao accountRepository, @NotNull CertificateDatabase settingsProvider,
			@NotNull CertificateStorage deviceInfoProvider, @NotNull SettingsStorage settingsStorage,
            @NotNull ExchangeConfigHelper configHelper, @NotNull PendingActionCoordinator coordinator,
            @NotNull Context context, @NotNull Logger logger) {
        // The base class gets the config helper, id-mapping DAO, pending-action coordinator and
        // logger; the other injected collaborators are kept here.
        super(configHelper, accountRepository, coordinator, logger);

        this.context = context;
        this.exchangeIdStore = exchangeConfigFactory;
        this.defaultAddressProvider = defaultAddressProvider;
        this.settingsProvider = settingsProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.settingsStorage = settingsStorage;
	}

    @Override
    protected void onNoSettings() {
        getLogger().warningFormat("[%s][apply] *** No settings available ***", getClass().getSimpleName());
    }

	@Override
	protected void applyAccount(EmailEntry emailEntry) throws PolicyException {
		try {
			// Any failure in the body, including a wrong entry type, an invalid server or an
			// interrupted wait, is rethrown as a PolicyException.
			NitrodeskAccount exchangeAccount = (NitrodeskAccount) emailEntry;

            validateServerAddress(exchangeAccount);

			// Only accounts that already carry an id get an id mapping looked up and written after
			// the update.
			boolean existingAccount = exchangeAccount.getId() != null;

			getLogger().debugFormat("[%s][apply] stored hash: [%s], calculated hash: [%s]", getClass().getSimpleName(),
					exchangeAccount.getStoredHash(), exchangeAccount.getCalculatedHash());

			// A null calculated hash never counts as unchanged, so such an account is always
			// applied.
			if (exchangeAccount.getCalculatedHash() != null
					&& exchangeAccount.getCalculatedHash().equals(exchangeAccount.getStoredHash())) {
				// nothing changed (same policy hash) just return
				getLogger().debugFormat("[%s][apply] Policy hash didn't changed, not applying policies", getClass().getSimpleName());
				return;
			}

			EmailAccountIdMapping touchDownAccount = null;
            if (existingAccount) {
                // The mapping is read before updateConfiguration runs, so the lookup sees the
                // stored state from before this apply.
                touchDownAccount = getAccountRepository().findByMobiControlId(exchangeAccount.getId());
            }

            getLogger().debugFormat("[%s][apply] Updating configuration", getClass().getSimpleName());
            updateConfiguration(exchangeAccount);

			// update the account's id mapping
			if (existingAccount) {
				// need to create the mapping
				if (touchDownAccount == null) {
					// When no mapping exists yet, one is built with the account id as both ids,
					// the NITRODESK type and an empty container.
					touchDownAccount = new EmailAccountIdMappingBuilder()
							.setMobiControlId(exchangeAccount.getId())
							.setNativeId(exchangeAccount.getId())
							.setUserName(exchangeAccount.getEmailAddress())
							.setAccountType(EmailAccountType.NITRODESK)
							.setEmailAddress(exchangeAccount.getTouchDownUserName())
							.setContainer(Container.empty())
							.build();
				}

				// Runs both for a found mapping and for a newly built one.
				getAccountRepository().insert(touchDownAccount);
			}
		} catch (Exception e) {
            throw new PolicyException("NitrodeskExchange", e);
		}
    }

	@Override
	protected void removeAccount(EmailEntry emailEntry) throws PolicyException {
		// Ignores the given entry: the wipe clears the app's configuration and every mapping of
		// this type, not only this account's.
		wipeConfiguration();
	}

	@Override
	protected void reconcileAccount(EmailEntry account) throws PolicyException {
		// not supported
	}

	@Override
	public boolean deleteAccount(AccountHandle handle, String nativeId) throws PolicyException {
		// Always reports success; the wipe command is sent asynchronously, so its outcome is not
		// known here.
		wipeConfiguration();

		return true;
	}

	@Override
	protected void notifyCreated(ExchangeAccount exchangeAccount) {
		// not used
	}

	@Override
	protected void notifyUpdated(ExchangeAccount exchangeAccount) {
		// not used
	}

	@Override
	protected void notifyDeleted(ExchangeAccount exchangeAccount) {
		// not used
	}

	@Override
	protected EmailAccountType getAccountType() {
		return EmailAccountType.NITRODESK;
	}

	public void wipeConfiguration() {
		// The wipe command goes out once the command client completes, while the mapping deletion
		// below runs right away without waiting for it.
		getLogger().debugFormat("[%s][performWipe] Wiping configuration", getClass().getSimpleName());

		final NitrodeskCommandClient client = new NitrodeskCommandClient(this);

        client.send(new CompletionCallback() {
            @Override
            public void onComplete() {
                final String wipeCommand = NitrodeskCommandXml.buildWipeCommand();
                MCNitroDeskClientService.sendCommand(context, wipeCommand);
                getLogger().infoFormat("[%s][performWipe] wipe command has been sent", getClass().getSimpleName());
            }
        }, null);

        // Deletes each stored mapping of this account type one by one; an empty list leaves the
        // repository unchanged.
        List<EmailAccountIdMapping> nitrodeskIds = getAccountRepository().findByAccountTypes(EmailAccountType.NITRODESK);
        for (EmailAccountIdMapping nitrodeskId : nitrodeskIds) {
            getAccountRepository().delete(nitrodeskId);
        }
	}

	/**
	 * Sends a registration request naming this app's client service as the receiver of the app's
	 * replies; returns false without sending anything when none of the known app packages is
	 * installed.
	 */
	final boolean registerClient() {
		boolean result = false;

		final RegisterRequest request = new RegisterRequest();

		request.agentPackageName = findTouchDownPackage();
		request.agentServiceClassName = "com.garravel.android.aidl.MDMAgentService";

		if (request.agentPackageName == null) {
			getLogger().debugFormat("[%s][registerClient] TouchDown package not found on device", getClass().getSimpleName());
		} else {
		  	request.clientPackageName = context.getPackageName();
			request.clientServiceClassName = MCNitroDeskClientService.class.getName();
			// Zero marks this as a request, not a reply.
			request.isResponse = 0;
			request.clientName = "SOTI";

			MCNitroDeskClientService.sendRegistrationCommand(context, request);
			result = true;
		}

		return result;
	}

	/**
	 * Tries three package names in a fixed order and returns the first one installed, or null when
	 * none is; each missing package is logged at debug level and otherwise ignored.
	 */
	private String findTouchDownPackage() {
		String result = null;

		final PackageManager pm = context.getPackageManager();

		PackageInfo info = null;
		try {
			info = pm.getPackageInfo("com.nitrodesk.nitroid", 0);
		} catch (PackageManager.NameNotFoundException e) {
			getLogger().debug(e.getMessage());
		}

		if (info == null) {
			try {
				info = pm.getPackageInfo("com.nitrodesk.droid20.nitroid", 0);
			} catch (PackageManager.NameNotFoundException e) {
				getLogger().debug(e.getMessage());
			}
		}

		if (info == null) {
			try {
				info = pm.getPackageInfo("com.nitrodesk.honey.nitroid", 0);
			} catch (PackageManager.NameNotFoundException e) {
				getLogger().debug(e.getMessage());
			}
		}

        if (info != null) {
			result = info.packageName;
		}

		return result;
	}

    /**
     * Receives replies as broadcasts, stores the reply in lastResponse and wakes threads waiting
     * on the receiver.
     */
    final NitrodeskInternalBroadcastReceiver internalReceiver =
            new NitrodeskInternalBroadcastReceiver(this);

    /**
     * Monitor that protectedReceiver notifies; its broadcasts carry no data and only wake waiters
     * on this object.
     */
    final Object responseLock = new Object();

    /**
     * Written by internalReceiver under the receiver's lock; read through getParams under the same
     * lock.
     */
    ServiceResponse lastResponse;

    final ProtectedBroadcastReceiver protectedReceiver = new ProtectedBroadcastReceiver() {
        @Override
        public void onProcess(Context context, Intent intent) {
            synchronized(responseLock) {
                responseLock.notifyAll();
            }
        }
    };

    /**
     * Returns the text after the first occurrence of tagName up to the next single quote, or ""
     * when either is missing. Example: for "<a deviceid='X1'/>" and tag "deviceid='", the start
     * moves past the tag to 'X', the next quote ends the value, giving "X1". Only the first match
     * counts, and a value holding a quote is cut short.
     */
    private static String extractValue(String xml, String tagName) {
        int position;
        String value = "";
        position = xml.indexOf(tagName);
        if (position >= 0) {
            position += tagName.length();
            int position1 = xml.indexOf('\'', position);
            if (position1 >= 0) {
                value = xml.substring(position, position1);
            }
        }

        return value;
    }

	private static String extractDeviceId(String xml) {
		return extractValue(xml, "deviceid='");
	}

    /**
     * Throws at once when the app is missing. Otherwise sends get-policies; its reply stores the
     * device id, chooses the command and sends it, and that second reply records the account hash
     * and notifies client. The caller waits on client for the second reply.
     */
    public void updateConfiguration(final NitrodeskAccount exchangeAccount) throws NitrodeskCommandException, ExchangeProcessorException, InterruptedException {
        final String packageName = findTouchDownPackage();
        if (packageName == null) {
            throw new NitrodeskCommandException("Nitrodesk TouchDown app is not installed");
        }

        getLogger().debugFormat("[%s][updateConfiguration] Build request", getClass().getSimpleName());
        final String getPoliciesCommand = NitrodeskCommandXml.buildGetPoliciesCommand();

        final NitrodeskCommandClient client = new NitrodeskCommandClient(this);

        client.send(new CompletionCallback() {
            @Override
            public void onComplete() {
                MCNitroDeskClientService.sendCommand(context, getPoliciesCommand);
            }
        }, new ServiceResponseCallback() {
            @Override
            public void onResponse(ServiceResponse params) {
                final String responseMessage = params.getResponseMessage();

                // The device id is stored before the configure command is built, since
                // buildRequestXml reads it back from exchangeIdStore.
                final String exchangeId = extractDeviceId(responseMessage);

                getLogger().debugFormat("[%s][updateConfiguration] exchangeId:[%s]", getClass().getSimpleName(), exchangeId);
                exchangeIdStore.setXeasIds(exchangeId);

                // When the app already holds the same server, user, domain and email, only the
                // certificate-and-policy command is sent; otherwise the full configure command,
                // which also carries the policies, is sent.
                final String configCommand =  (applyAccountSettings(responseMessage, exchangeAccount))?
                        buildCertConfig(exchangeAccount) : buildRequestXml(exchangeAccount);
                // kept for the app's requestConfig
                MCNitroDeskClientService.cachedXML = configCommand;

                new NitrodeskCommandClient(NitrodeskExchangeProcessorService.this).send(
                        new CompletionCallback() {
                            @Override
                            public void onComplete() {
                                MCNitroDeskClientService.sendCommand(context, configCommand);
                            }
                        },
                        new ServiceResponseCallback() {
                            @Override
                            public void onResponse(ServiceResponse params) {
                                // Locks the outer client, the same object the caller waits on, so
                                // this notifyAll wakes that wait.
                                synchronized (client) {
                                    reportAccountStatus(exchangeAccount);
                                    client.notifyAll();
                                }
                            }
                        }
                );

            }
        });

        // wait until the configuration has been answered or the timeout passes
        synchronized (client) {
            // Returns after at most five seconds whether or not a reply came; a timeout raises
            // nothing, so updateConfiguration can return normally without the app having answered,
            // while an interrupt propagates as InterruptedException.
            client.wait(WAIT_TIMEOUT_MS);
        }
    }

    private void reportAccountStatus(BaseExchangeAccount exchangeAccount) {
        // Records the account's calculated hash under a settings key made from a fixed name and
        // the account id, once the app has answered the configure command.
        SettingsKey key = SettingsKey.forNameAndKey("XEAS", exchangeAccount.getId());
        SettingsValue value = SettingsValue.fromString(exchangeAccount.getCalculatedHash());
        settingsStorage.putValue(key, value);
    }

    private boolean applyAccountSettings(String responseMessage, NitrodeskAccount exchangeAccount) {
        // Each field is read with extractValue from the get-policies reply, so a missing field
        // compares as "".
        final String server = extractValue(responseMessage, "server='");
        final String username = extractValue(responseMessage, "userid='");
        final String emailAddress = extractValue(responseMessage, "email='");
        final String domain = extractValue(responseMessage, "domain='");

        return exchangeAccount.matches(server, username, domain, emailAddress);
    }

    private void validateServerAddress(NitrodeskAccount account) {
        // SERVER_NAME_PATTERN comes from the base class; a mismatch throws IllegalStateException,
        // which applyAccount wraps.
        if (!matches(account.getServer(), SERVER_NAME_PATTERN)) {
            throw new IllegalStateException(String.format("[%s] Invalid server name address. Server [%s]",
                    getClass().getSimpleName(), account.getServer()));
        }
    }

    private String resolveEmailAddress(NitrodeskAccount exchangeAccount) {

        String address = exchangeAccount.getEmailAddress();

        // Falls back to the agent's default email address only when the account has none; an empty
        // string is kept as it is.
        return (address != null) ? address
                : defaultAddressProvider.getDefaultEmailAddress();
    }

    static String nullToEmpty(String s) {
        // Null and empty both give ""; any other string is returned unchanged.
        return (TextUtils.isEmpty(s)) ? "" : s;
    }

    /**
     * Fills the set-policies template: the certificate-config token becomes the user-configuration
     * command only when the account has a certificate, then buildPolicyXml fills the policy and
     * certificate tokens.
     */
    final String buildCertConfig(final NitrodeskAccount exchangeAccount) {
        String setConfigCommand = NitrodeskCommandXml.buildSetPoliciesCommand();

        final CertificateConfig certificateConfig = new CertificateConfig(this, exchangeAccount);

        String template;

        if (certificateConfig.hasCertificate()) {
            template = replaceToken(setConfigCommand, "${CERT_CONFIG}", NitrodeskCommandXml.buildSetUserConfigurationCommand());
        } else {
            template = replaceToken(setConfigCommand, "${CERT_CONFIG}", "");
        }

        return buildPolicyXml(exchangeAccount, template);
    }

    /**
     * Builds the policy elements in a fixed order and places them at the policies token, then
     * fills the certificate password and certificate tokens, or clears them when there is no
     * certificate. String.replace changes every occurrence of a token and leaves the template as
     * it is when the token is absent.
     */
    private String buildPolicyXml(NitrodeskAccount exchangeAccount, String template) {
        final StringBuffer buffer = new StringBuffer();

        appendBooleanPolicy(buffer, REQUIRE_MANUAL_SYNC_WHEN_ROAMING_NAME,
                !exchangeAccount.isSyncWhenRoaming());

        appendIntPolicy(buffer, MAX_EMAIL_AGE_FILTER_NAME, exchangeAccount.getEmailAgeFilter());

        appendIntPolicy(
                buffer,
                MAX_EMAIL_BODY_TRUNCATION_SIZE_NAME,
                exchangeAccount.getEmailBodyTruncationSize());

        appendIntPolicy(buffer,
                MAX_EMAIL_HTML_BODY_TRUNCATION_SIZE_NAME,
                exchangeAccount.getEmailHtmlBodyTruncationSize());

        // Keyed by the plain body truncation size, not the HTML one.
        Integer nitrodeskSize = DOWNLOAD_SIZE_LEVELS.get(exchangeAccount
                .getEmailBodyTruncationSize());

        if (nitrodeskSize != null) {
            appendIntPolicy(buffer, EMAIL_DOWNLOAD_SIZE_NAME,
                    nitrodeskSize);
        }

        appendIntPolicy(buffer, MAX_CALENDAR_AGE_FILTER_NAME,
                exchangeAccount.getCalendarAgeFilter());

        appendStringPolicy(buffer, SET_SUPPRESSIONS_NAME,
                exchangeAccount.getSuppressions());

        appendStringPolicy(buffer, LICENSE_KEY_NAME,
                exchangeAccount.getLicenseKey());

        appendIntPolicy(buffer, MAX_ATTACHMENT_SIZE_KEY,
                exchangeAccount.getMaxAttachmentSize());

        int pollingInterval = exchangeAccount.getPollingInterval();
        // Example: an interval of -2 gives push true, off-peak false and no frequency entries; an
        // interval of 30 gives push false, off-peak true, frequency 30 and the off-peak interval.
        if (pollingInterval == PUSH_POLL_MARKER) {
            appendBooleanPolicy(buffer, PUSH_ENABLED_KEY, true);
            appendBooleanPolicy(buffer, POLL_AT_OFF_PEAK_KEY, false);
        } else {
            appendBooleanPolicy(buffer, PUSH_ENABLED_KEY, false);
            appendBooleanPolicy(buffer, POLL_AT_OFF_PEAK_KEY, true);


            // Negative intervals other than the push marker are sent as 0.
            appendIntPolicy(buffer, POLLING_FREQUENCY_KEY,
                    clampNonNegative(pollingInterval));

            int peakPollingInterval = exchangeAccount.getOffPeakPollingInterval();
            appendIntPolicy(buffer, OFF_PEAK_POLL_INTERVAL_KEY,
                    clampNonNegative(peakPollingInterval));
        }

        // A second CertificateConfig is built from the same account to decide the certificate
        // tokens.
        final CertificateConfig certificateConfig = new CertificateConfig(this, exchangeAccount);

        String result = replaceToken(template, "${POLICIES}", buffer.toString());

        if (certificateConfig.hasCertificate()) {
            result = replaceToken(result, "${CERT_PASSWORD}", certificateConfig.getCertPasswordXml());
            result = replaceToken(result, "${CERTIFICATE}", certificateConfig.getClientCertXml());
        } else {
            result = replaceToken(result, "${CERT_PASSWORD}", "");
            result = replaceToken(result, "${CERTIFICATE}", "");
        }

        return result;
    }

    private static String replaceToken(String result, final String token, final String value) {
        return result.replace(token, value);
    }

    /**
     * Builds the full configure command from the account fields and the stored device id, then
     * adds the policy elements through buildPolicyXml.
     */
    final String buildRequestXml(final NitrodeskAccount exchangeAccount) {
        String emailAddress = resolveEmailAddress(exchangeAccount);

        String domainName = exchangeAccount.getDomain();

        String serverName = exchangeAccount.getServer();

        String userName = exchangeAccount.getUserName();

        String touchDownUserName = exchangeAccount.getTouchDownUserName();

        String deviceId = exchangeIdStore.getXeasIds();

        // Null fields become "" so the command builder never receives null for these values.
        domainName = nullToEmpty(domainName);
        serverName = nullToEmpty(serverName);
        userName = nullToEmpty(userName);
        touchDownUserName = nullToEmpty(touchDownUserName);
        deviceId = nullToEmpty(deviceId);

        // mark the user name as hidden if it contains "@"
        if (touchDownUserName.indexOf('@') > 0) {
            touchDownUserName += HIDE_FIELD_MARKER;
        }

        if (emailAddress.length() > 0) {
            emailAddress += HIDE_FIELD_MARKER;
        }

        if (userName.length() > 0) {
            userName += HIDE_FIELD_MARKER;
        }

        String policyXml = NitrodeskCommandXml.buildConfigureCommand(emailAddress, domainName,
                touchDownUserName, serverName, userName, false, deviceId);

        String result = buildPolicyXml(exchangeAccount, policyXml);

        return result;
    }

    /**
     * Example: -5 becomes 0, and 15 stays 15.
     */
    private static int clampNonNegative(int pollingFreq) {
        return (pollingFreq < 0) ? 0 : pollingFreq;
    }

    /**
     * Only string values are escaped for XML, and unlike the other two helpers no newline follows
     * the element.
     */
    private static void appendStringPolicy(final StringBuffer buffer, final String name, final String value) {
        buffer.append("<Policy name='").append(name).append("' value='").
                append(StringUtils.escapeXml(value)).append("'/>");
    }

    private static void appendBooleanPolicy(final StringBuffer buffer, final String name, final boolean value) {
        buffer.append("<Policy name='").append(name).append("' value='").
                append(value).append("'/>\n");
    }

    private static void appendIntPolicy(final StringBuffer buffer, final String name, final int value) {
        buffer.append("<Policy name='").append(name).append("' value='").
                append(value).append("'/>\n");
    }

    /**
     * Sends get-policies and, when the reply arrives, stores the device id it carries; a null
     * reply is logged and leaves the stored id as it was. Nothing waits, so the call returns
     * before the reply.
     */
    public void refreshExchangeId() {
        executeWithCallback(new ServiceResponseCallback() {
            @Override
            public void onResponse(ServiceResponse params) {
                if (params == null) {
                    getLogger().warning("server response is null");
                } else {
                    String responseMessage = params.getResponseMessage();

                    String exchangeId = extractDeviceId(responseMessage);

                    getLogger().debugFormat("[%s][updateTouchdownExchangeIdConfiguration] exchangeId:[%s]", getClass().getSimpleName(), exchangeId);
                    exchangeIdStore.setXeasIds(exchangeId);
                }
            }
        });
    }

    /**
     * Sends a get-policies command once the command client completes and hands the reply to
     * responseCallback.
     */
    private void executeWithCallback(final ServiceResponseCallback responseCallback) {
        final NitrodeskCommandClient client = new NitrodeskCommandClient(this);

        client.send(new CompletionCallback() {
            @Override
            public void onComplete() {
                final String getPoliciesCommand = NitrodeskCommandXml.buildGetPoliciesCommand();
                MCNitroDeskClientService.sendCommand(context, getPoliciesCommand);
            }
        }, responseCallback);
    }

    static class NitrodeskInternalBroadcastReceiver extends ProtectedBroadcastReceiver
    {
        final NitrodeskExchangeProcessorService service;

        @Override
        public void onProcess(Context context, Intent intent)
        {
            // Locks the receiver itself, the same monitor getParams uses, so a reader sees the
            // stored reply; notifyAll wakes threads waiting on the receiver.
            synchronized (this)
            {
                // The reply is the "params" parcelable extra of the broadcast; an intent without
                // it stores null.
                service.lastResponse = (ServiceResponse)intent.getParcelableExtra("params");
                notifyAll();
            }
        }

        NitrodeskInternalBroadcastReceiver(NitrodeskExchangeProcessorService service)
        {
            this.service = service;
        }

        /**
         * Returns the last stored reply, or null before any reply has arrived.
         */
        synchronized ServiceResponse getParams()
        {
            return service.lastResponse;
        }
    }
}
