/*
 * Reports over the message bus that a feature is not supported, naming it in localized text when
 * it can. notifyUnsupported looks the feature key up in a fixed map of Android string resource ids
 * and resolves the id through the Context. It then sends an info message tagged
 * FEATURE_NOT_SUPPORTED, and keys without an entry are sent unchanged.
 */
package net.quaritor.mobicontrol.processing;

import android.content.Context;

import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import net.quaritor.comm.EventType;
import net.quaritor.mobicontrol.dsmessage.DsMessage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

import static net.quaritor.mobicontrol.processing.FeatureNames.*;
import static net.quaritor.mobicontrol.resources2.StringResourceIds.*;

public class UnsupportedFeatureNotifier {
	private final Context context;
	private final MessageBus messenger;
	private final Logger logger;

	/**
	 * Built with double-brace initialization, so each notifier gets its own anonymous HashMap
	 * subclass, filled once at construction, with FeatureNames values as keys and string resource
	 * ids as values.
	 */
	private final Map<String, Integer> resourceIds = new HashMap<String, Integer>() {{
		put(START_CONNECTION_DETECT, cmd_filter_start_connection_detect);
		put(APN, cmd_filter_apn);
		put(AUTH, cmd_filter_auth);
		put(CALL_RESTRICTION, cmd_filter_call_restriction);
		put(EAS, cmd_filter_eas);
		put(FIREWALL, cmd_filter_firewall);
		put(GEOFENCE, cmd_filter_geofence);
		put(PHONE_LIMITS, cmd_filter_phone_limits);
		put(TC, cmd_filter_tc);
		put(VPN, cmd_filter_vpn);
		put(WEBCLIPS, cmd_filter_webclips);
		put(WIPE_EAS, cmd_filter_wipeeas);
		put(AUDIT_LOG, cmd_filter_auditlog);
		put(BROWSER, cmd_filter_browser);
		put(DEFINITION, cmd_filter_definition);
		put(WIPE, cmd_filter_wipe);
		put(KNOX_INTEGRITY_SERVICE, cmd_filter_knox_integrity_service);
		put(KNOX_CERT_POLICY, cmd_filter_knox_cert_policy);
		put(KNOX_CERT_REVOCATION, cmd_filter_knox_cert_revocation);
		put(CONTAINER_PASSWORD, cmd_filter_container_password);
		put(KNOX_SSO, cmd_filter_knox_sso);
		put(VPN_LINK, cmd_filter_vpn_link);
		put(LOCKSCREEN_STRING, cmd_filter_lock_screen_string);
		put(MDM_LOG, cmd_filter_mdm_log);
		put(SCAN, cmd_filter_scan);
		put(TIMESYNC, cmd_filter_timesync);
		put(WEB_BOOKMARK, cmd_filter_web_bookmark);
        put(WIFI_AP, cmd_filter_wifi_ap);
        put(ANTIVIRUS_PROTECTION, cmd_filter_antivirus_protection);
        put(APP_CONTROL, cmd_filter_appcontrol);
        put(CALL_POLICY, cmd_filter_callpolicy);
        put(DEVICE_FEATURE, cmd_filter_device_feature);
        put(ENCRYPTION, cmd_filter_encryption);
        put(ENCRYPTION_EXTERNAL, cmd_filter_encryption_external);
        put(ENCRYPTION_INTERNAL, cmd_filter_encryption_internal);
        put(EXCHANGE_EMAIL, cmd_filter_exchange_email);
        put(IMAP_POP3, cmd_filter_imap_pop);
        put(KNOX_PASSWORD, cmd_filter_knox_password);
        put(KNOX_VPN_LINK, cmd_filter_knox_vpn_link);
        put(LOCKDOWN, cmd_filter_lockdown);
        put(NITRODESK_EXCHANGE, cmd_filter_nitrodesk_exchange);
        put(SE_ANDROID, cmd_filter_seandroid);
        put(WEB_FILTER, cmd_filter_web_filter);
	}};

	@Inject
	public UnsupportedFeatureNotifier(
			@NotNull final Context context,
			@NotNull final MessageBus messenger,
			@NotNull final Logger logger) {
		this.context = context;
		this.messenger = messenger;
		this.logger = logger;
	}

	/**
	 * For example, key "vpn" finds cmd_filter_vpn, and the text getString returns for it is sent.
	 * Key "lockdown2" finds nothing, so "lockdown2" itself is sent. A null key also finds no
	 * entry, so null is passed on.
	 */
	public void notifyUnsupported(@NotNull final String featureKey) {
		// getClass() is formatted with Class.toString, so the prefix reads "class " followed by
		// the fully qualified class name.
		logger.debugFormat("[%s][handleMissing] - begin", getClass());
		Optional<Integer> resourceId = Optional.fromNullable(resourceIds.get(featureKey));
		String localizedName = resourceId.isPresent() ? context.getString(resourceId.get()) : featureKey;
		// One message is sent per call, and repeated reports of the same key are not merged here.
		messenger.send(DsMessage.createInfoBusMessage(localizedName, EventType.FEATURE_NOT_SUPPORTED));
		logger.debugFormat("[%s][handleMissing] - end", getClass());
	}
}
