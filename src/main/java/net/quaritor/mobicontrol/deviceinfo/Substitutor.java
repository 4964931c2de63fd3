/*
 * A single operation that rewrites text; callers may pass null.
 */
package net.quaritor.mobicontrol.deviceinfo;

import org.jetbrains.annotations.Nullable;

public interface Substitutor {

	String substitute(@Nullable String text);
}
