package net.quaritor.mobicontrol.version;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the version an MDM reports ("4.0.1", "ENTERPRISE_SDK_VERSION_4_0_1", "2.1") into a {@link Version}.
 */
public final class MdmVersions {
	private static final Pattern NUMBER = Pattern.compile("\\d+");

	private MdmVersions() {}

	/**
	 * The numbers of the text after the given prefix, in order; text without numbers is version 0.
	 */
	@NotNull
	public static Version parse(@NotNull String text, @NotNull String prefix) {
		// The prefix is removed only when the text starts with it.
		final String rest = text.startsWith(prefix) ? text.substring(prefix.length()) : text;
		final List<Integer> parts = new ArrayList<Integer>();
		final Matcher matcher = NUMBER.matcher(rest);
		// Every run of digits is one part, whatever separates them: "ENTERPRISE_SDK_VERSION_4_0_1"
		// gives 4, 0, 1.
		while (matcher.find()) {
			// A run of digits beyond the int range throws NumberFormatException.
			parts.add(Integer.valueOf(matcher.group()));
		}
		return Version.fromList(parts);
	}
}
