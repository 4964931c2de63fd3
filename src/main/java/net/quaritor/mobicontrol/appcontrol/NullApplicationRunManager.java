/*
 * Run manager that never stops anything and always returns false.
 */
package net.quaritor.mobicontrol.appcontrol;

public class NullApplicationRunManager implements ApplicationRunManager {
    @Override
    public boolean stopApplication(String packageName) {
        return false;
    }
}
