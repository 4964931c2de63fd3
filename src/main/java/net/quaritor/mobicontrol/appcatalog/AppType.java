package net.quaritor.mobicontrol.appcatalog;

import org.jetbrains.annotations.Nullable;

public enum AppType {
	APP_TYPE_ENTERPRISE("Enterprise", 1),
	APP_TYPE_CONSUMER("Consumer", 0);

	private final String type;
	public final int id;

	AppType(String type, int id) {
		this.type = type;
		this.id = id;
	}

	@Override
	public String toString() {
		return type;
	}

	/**
	 * Matches the display name ignoring case, so "enterprise" gives APP_TYPE_ENTERPRISE. Unknown
	 * or null input returns null.
	 */
	@Nullable
	public static AppType fromString(final String type) {
		for (final AppType filterType : AppType.values()) {
			if (filterType.toString().equalsIgnoreCase(type)) {
				return filterType;
			}
		}
		return null;
	}
}
