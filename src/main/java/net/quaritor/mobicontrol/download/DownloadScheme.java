package net.quaritor.mobicontrol.download;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.EnumUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Schema for supported download types.
 */
enum DownloadScheme {
	/**
	 * Standard http protocol.
	 */
	http,

	/**
	 * Http with secure socket layer.
	 */
	https,
	
	/**
	 * FTP protocol.
	 */
	ftp,

	/**
	 * Secure FTP protocol.
	 */
	ftps;

	/**
	 * Looks up by exact constant name; since the constants are lower case, callers lower-case the
	 * name first. Absent when there is no match.
	 */
	@NotNull
	public static Optional<DownloadScheme> forName(@Nullable String name) {
		// Exact match only. "http" matches, "HTTP" gives absent until the caller lower-cases it.
		return EnumUtils.parseEnum(DownloadScheme.class, name);
	}
}
