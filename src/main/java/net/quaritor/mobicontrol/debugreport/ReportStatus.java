/*
 * Status values that sendReport posts on the message bus, with lookups by name or by ordinal that
 * yield absent for unknown input.
 */
package net.quaritor.mobicontrol.debugreport;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.EnumUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum ReportStatus {
	REPORT_SENDING, REPORT_SENT, REPORT_FAILED;

	@NotNull
	public static Optional<ReportStatus> forName(@Nullable final String name) {
		return EnumUtils.parseEnum(ReportStatus.class, name);
	}

	@NotNull
	public static Optional<ReportStatus> from(final int ordinal) {
		// Bounds-checked lookup: from(1) gives REPORT_SENT, while from(-1) or from(3) give absent
		// instead of throwing.
		return ordinal > -1 && ordinal < values().length ? Optional.of(values()[ordinal]) : Optional.<ReportStatus>absent();
	}
}
