/*
 * Splits command arguments once, at construction, into key:value pairs and plain arguments. It
 * also keeps every argument in its original order. All three collections are exposed as
 * unmodifiable views, so callers cannot change them.
 */
package net.quaritor.mobicontrol.at.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Provides methods to access command arguments formatted as "key:value" or "arg"
 */
public class ParsedArguments {

	private final Map<String, String> keyValues;	 // 'key:value' arguments
	private final List<String> plainArguments;		 // 'arg' arguments
	private final List<String> allArguments;			 // all arguments

	public ParsedArguments(String[] args) {
		// Arrays.asList wraps the caller's array, so later writes into that array show through
		// this list.
		allArguments =  Collections.unmodifiableList(Arrays.asList(args));
		Map<String, String> keyValues = new HashMap<>();
		List<String> plainArguments = new ArrayList<>();
		for (String s : args) {
			int pos = s.indexOf(':');
			// pos > 0 requires at least one character before the first colon. "a:b" gives key a
			// and value b, and "a:b:c" gives value "b:c". ":x" and "x" are both plain. Only values
			// are normalized, not keys, and a repeated key keeps its last value.
			if (pos > 0) {
				keyValues.put(s.substring(0, pos), StringUtils.normalize(s.substring(pos + 1, s.length())));
			} else {
				plainArguments.add(StringUtils.normalize(s));
			}
		}
		this.keyValues = Collections.unmodifiableMap(keyValues);
		this.plainArguments = Collections.unmodifiableList(plainArguments);
	}

	public Map<String, String> getKeyValues() {
		return keyValues;
	}

	public List<String> getPlainArguments() {
		return plainArguments;
	}

	public String getPlainArgument(int pos) {
		// Indexes plain arguments only: for ["k:v","x"], index 0 is "x". An index out of range
		// throws IndexOutOfBoundsException.
		return plainArguments.get(pos);
	}

	public List<String> getAllArguments() {
		return allArguments;
	}
}
