/*
 * Reads and writes the TC settings in SettingsStorage, one SettingsKey per item, and turns raw
 * values into TcState, TcStatus, strings and flags, with defaults for missing entries. getState,
 * isPending and isAllowed all derive from the one stored flag. resetAll removes all eight keys, so
 * later reads fall back to those defaults. The decision time is saved twice, as GMT text and as a
 * long.
 */
package net.quaritor.mobicontrol.tnc;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.inject.Inject;

import net.quaritor.mobicontrol.annotation.Legacy;
import net.quaritor.mobicontrol.settings.SettingsKey;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsValue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TcStore {

	/**
	 * The flag is under Info; link, heading and decision time are under Device; the visibility and
	 * agent-state entries are under _private.
	 */
	@Legacy
    static final SettingsKey TC_FLAG = SettingsKey.forNameAndKey("Info", "TCFlag");

    @Legacy
    static final SettingsKey TC_LINK = SettingsKey.forNameAndKey("Device", "TCLink");

	@Legacy
    static final SettingsKey TC_HEADING = SettingsKey.forNameAndKey("Device", "TCHeading");

	@Legacy
    static final SettingsKey TC_DECISION_DATETIME = SettingsKey.forNameAndKey("Device", "TCDecisionDatetime");

	@Legacy
    static final SettingsKey TC_DECISION_DATETIME_LONG = SettingsKey.forNameAndKey("Device", "TCDecisionDatetimeLong");

	@Legacy
    static final SettingsKey TC_MAIN_VISIBLE = SettingsKey.forNameAndKey("_private", "TCMainVisible");

	@Legacy
    static final SettingsKey TC_AGENT_STATE = SettingsKey.forNameAndKey("_private", "TCAgentState");

	@Legacy
    static final SettingsKey TC_VISIBLE = SettingsKey.forNameAndKey("_private", "TCVisible");

	private final SimpleDateFormat dateFormat;

	private final SettingsStorage settings;

    @Inject
    public TcStore(@NotNull final SettingsStorage settings) {
		// Formats decision times as 24-hour text in GMT, whatever the device time zone; the same
		// instance serves every setDecisionDate call.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

		this.settings = settings;
	}

    public TcState getState() {
        // A missing flag reads as 0, which is NO_TC; a stored integer with no TcState, such as 1,
        // gives null.
        return TcState.of(this.settings.getValue(TC_FLAG).getInteger().or(0));
    }

    public boolean isTcFlagSet() {
        // True when the TC_FLAG value reports isNull; TcProcessor.needsTcUpdate needs this to be
        // false.
        return settings.getValue(TC_FLAG).isNull();
    }

    public void setMainVisible(final boolean isVisible) {
        settings.putValue(TC_MAIN_VISIBLE, SettingsValue.fromBoolean(isVisible));
    }

    public boolean isMainVisible() {
        return settings.getValue(TC_MAIN_VISIBLE).getBoolean().or(false);
    }

	public boolean isVisible() {
		return settings.getValue(TC_VISIBLE).getBoolean().or(false);
	}

	public void setVisible(final boolean isVisible) {
        settings.putValue(TC_VISIBLE, SettingsValue.fromBoolean(isVisible));
	}

    @Nullable
    public String getLink() {
        // A missing link or heading reads as an empty string.
        return settings.getValue(TC_LINK).getString().or("");
    }

    @Nullable
    public String getHeading() {
        return settings.getValue(TC_HEADING).getString().or("");
    }

    public void setState(@NotNull TcState tcState) {
        settings.putValue(TC_FLAG, SettingsValue.fromInt(tcState.getValue()));
    }

    public String getDecisionDatetime() {
        // A missing text decision time returns null, while the long form returns 0.
        return settings.getValue(TC_DECISION_DATETIME).getString().orNull();
    }

    public long getDecisionDatetimeLong() {
        return settings.getValue(TC_DECISION_DATETIME_LONG).getLong().or(0L);
    }

    public void setDecisionDate(@NotNull final Date date) {
        settings.putValue(TC_DECISION_DATETIME, SettingsValue.fromString(dateFormat.format(date)));
        // The same date is also stored as a long, which getDecisionDatetimeLong reads back.
        settings.putValue(TC_DECISION_DATETIME_LONG, SettingsValue.fromDate(date));
    }

	/**
	 * Only the agent-state getter and setter synchronize on this store. A missing value is read as
	 * 0 and passed to fromIntOrDefault with BEFORE_TC_STATUS_KNOWN as the default.
	 */
	public synchronized TcStatus getAgentState() {
        return TcStatus.fromIntOrDefault(settings.getValue(TC_AGENT_STATE).getInteger().or(0), TcStatus.BEFORE_TC_STATUS_KNOWN);
	}

	public synchronized void setAgentState(TcStatus agentState) {
        settings.putValue(TC_AGENT_STATE, SettingsValue.fromInt(agentState.getIntValue()));
	}

	public boolean isPending() {
		return getState() == TcState.PENDING_FOR_ACCEPTANCE;
	}

	/**
	 * NO_TC and ACCEPTED are allowed; PENDING_FOR_ACCEPTANCE, REJECTED and unmapped (null) states
	 * are not. The flag may be read from settings twice.
	 */
	public boolean isAllowed() {
		return getState() == TcState.NO_TC || getState() == TcState.ACCEPTED;
	}

	/**
	 * After this, getState reads NO_TC, getAgentState falls back to its default, and both
	 * visibility flags read false.
	 */
	public void resetAll() {
        settings.removeValue(TC_AGENT_STATE);
        settings.removeValue(TC_MAIN_VISIBLE);
        settings.removeValue(TC_LINK);
        settings.removeValue(TC_FLAG);
        settings.removeValue(TC_HEADING);
        settings.removeValue(TC_DECISION_DATETIME);
        settings.removeValue(TC_DECISION_DATETIME_LONG);
        settings.removeValue(TC_VISIBLE);
    }
}
