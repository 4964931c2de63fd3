// Stand-in for the vendor enterprise SDK's password policy (android.app.enterprise.PasswordPolicy):
// keeps the password rules the calls set (per admin where the call names one) and answers from them; the
// device manager's own password calls share the same values. A reboot request is recorded (a host cannot reboot).
package android.app.enterprise;

import android.content.ComponentName;

public class PasswordPolicy {

    private final EnterpriseDevice device;

    PasswordPolicy(final EnterpriseDevice device) {
        this.device = device;
    }

    /**
     * A null admin reads and writes its own slot here. It does not give the combined value of all
     * admins, as the platform's password calls do for null.
     */
    private static String key(final String name, final ComponentName admin) {
        return "password." + name + "." + (admin == null ? "" : admin.flattenToString());
    }

    public int getMinPasswordComplexChars(final ComponentName admin) {
        return device.number(key("complexChars", admin), 0);
    }

    public boolean setMinPasswordComplexChars(final ComponentName admin, final int value) {
        return device.setNumber(key("complexChars", admin), value);
    }

    public int getPasswordExpires(final ComponentName admin) {
        return device.number(key("expires", admin), 0);
    }

    public boolean setPasswordExpires(final ComponentName admin, final int days) {
        return device.setNumber(key("expires", admin), days);
    }

    public int getPasswordHistory(final ComponentName admin) {
        return device.number(key("history", admin), 0);
    }

    public boolean setPasswordHistory(final ComponentName admin, final int count) {
        return device.setNumber(key("history", admin), count);
    }

    public int getMaximumCharacterSequenceLength() {
        return device.number("password.maxCharSequence", 0);
    }

    public boolean setMaximumCharacterSequenceLength(final int length) {
        return device.setNumber("password.maxCharSequence", length);
    }

    public int getMaximumNumericSequenceLength() {
        return device.number("password.maxNumericSequence", 0);
    }

    public boolean setMaximumNumericSequenceLength(final int length) {
        return device.setNumber("password.maxNumericSequence", length);
    }

    public int getMinimumCharacterChangeLength() {
        return device.number("password.minChangeLength", 0);
    }

    public boolean setMinimumCharacterChangeLength(final int length) {
        return device.setNumber("password.minChangeLength", length);
    }

    public boolean isPasswordVisibilityEnabled() {
        return device.flag("password.visible", true);
    }

    public boolean setPasswordVisibilityEnabled(final boolean enabled) {
        return device.setFlag("password.visible", enabled);
    }

    public boolean isScreenLockPatternVisibilityEnabled() {
        return device.flag("password.patternVisible", true);
    }

    public boolean setScreenLockPatternVisibilityEnabled(final boolean enabled) {
        return device.setFlag("password.patternVisible", enabled);
    }

    public void reboot(final String reason) {
        device.put("device.rebootRequested", reason == null ? "" : reason);
    }
}
