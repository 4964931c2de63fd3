/*
 * Installer-side MacroModule subclass tagged with Id "macro"; it adds no members of its own.
 */
package net.quaritor.mobicontrol.ui;

import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.deviceinfo.MacroModule;

@Id(value = "macro")
public class InstallerMacroModule extends MacroModule {
}
