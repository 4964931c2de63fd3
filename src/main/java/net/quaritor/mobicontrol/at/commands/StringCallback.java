/*
 * Single-method callback that hands its implementer one string, annotated as not null.
 */
package net.quaritor.mobicontrol.at.commands;

import org.jetbrains.annotations.NotNull;

public interface StringCallback {

	void accept(@NotNull String arg);

}
