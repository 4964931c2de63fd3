/*
 * Per-target contract: apply pushes browser settings to a container, and wipe resets it.
 */
package net.quaritor.mobicontrol.browser;

import net.quaritor.mobicontrol.container.Container;

public interface BrowserPolicyHandler {
    void wipe(Container container);
    void apply(Container container, BrowserSettings settings);
}
