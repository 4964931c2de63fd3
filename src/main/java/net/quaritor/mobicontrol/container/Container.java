/*
 * Wraps a container identifier string as a value object, made through of or empty and compared and
 * hashed only by that string. Both the empty id and "0" count as the default container.
 */
package net.quaritor.mobicontrol.container;

import net.quaritor.mobicontrol.util.Preconditions2;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies a container on the device which holds managed resources and data.
 */
public class Container {
	public static final String EMPTY_ID = "";
	/**
	 * Either this id or EMPTY_ID makes isDefault true, yet Container.of("0") and empty() are not
	 * equal, because equals compares the raw strings.
	 */
	private static final String DEFAULT_ID = "0";

	private final String containerId;

	Container(@NotNull String containerId) {
		this.containerId = containerId;
	}

	public static Container of(@NotNull String containerId) {
		Preconditions2.checkNotNull((Object) containerId, "containerId parameter can't be null.");
		return new Container(containerId);
	}

	public static Container empty() {
		return new Container(EMPTY_ID);
	}

	public String getContainerId() {
		return containerId;
	}

	public boolean isDefault() {
		return (containerId.equals(EMPTY_ID) || containerId.equals(DEFAULT_ID));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Uses getClass rather than instanceof, so a subclass instance never equals a plain
		// Container even when the ids match.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final Container container = (Container) o;
		return containerId.equals(container.containerId);
	}

	@Override
	public int hashCode() {
		return containerId.hashCode();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Container");
		sb.append("{id=\'").append(containerId).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
