// Stand-in for the vendor enterprise SDK's security policy (android.app.enterprise.SecurityPolicy):
// keeps the installed certificates, credential storage password/lock, device lockout, encryption requests,
// and records power-off and wipe requests (a host cannot be switched off or wiped).
package android.app.enterprise;

import java.util.ArrayList;
import java.util.List;

public class SecurityPolicy {

    private final EnterpriseDevice device;
    private final CertificateStore certificates;

    SecurityPolicy(final EnterpriseDevice device) {
        this.device = device;
        this.certificates = new CertificateStore(device, "security");
    }

    public boolean installCertificate(final String type, final byte[] content, final String name, final String password) {
        return certificates.install(type, content, name, password);
    }

    public List<CertificateInfo> getInstalledCertificates() {
        return certificates.certificates();
    }

    public boolean removeCertificate(final String alias, final String prefix) {
        return certificates.remove(alias, prefix);
    }

    public boolean setCredentialStoragePassword(final String password) {
        if (password == null || device.get("security.credentialPassword") != null) {
            return false;
        }
        device.put("security.credentialPassword", password);
        return device.setFlag("security.credentialUnlocked", true);
    }

    public boolean unlockCredentialStorage(final String password) {
        final String current = device.get("security.credentialPassword");
        if (current == null || !current.equals(password)) {
            return false;
        }
        return device.setFlag("security.credentialUnlocked", true);
    }

    public boolean resetCredentialStorage() {
        certificates.clear();
        device.put("security.credentialPassword", null);
        return device.setFlag("security.credentialUnlocked", false);
    }

    public boolean lockoutDevice(final String password, final String message, final List<String> phoneNumbers) {
        device.put("security.lockout.password", password);
        device.put("security.lockout.message", message);
        device.put("security.lockout.numbers", phoneNumbers == null ? null : new ArrayList<String>(phoneNumbers));
        return device.setFlag("security.lockout", true);
    }

    public boolean removeDeviceLockout() {
        device.put("security.lockout.password", null);
        device.put("security.lockout.message", null);
        device.put("security.lockout.numbers", null);
        return device.setFlag("security.lockout", false);
    }

    public boolean powerOffDevice() {
        return device.setFlag("security.powerOffRequested", true);
    }

    public boolean wipeDevice(final int flags) {
        return device.setNumber("security.wipeRequested", flags);
    }

    /**
     * This only records the request, and isInternalStorageEncrypted reports it at once. On a
     * device, encryption runs afterwards and the state changes only when it finishes.
     */
    public boolean setInternalStorageEncryption(final boolean encrypt) {
        return device.setFlag("security.internalEncryption", encrypt);
    }

    public boolean isInternalStorageEncrypted() {
        return device.flag("security.internalEncryption", false);
    }

    public boolean setExternalStorageEncryption(final boolean encrypt) {
        return device.setFlag("security.externalEncryption", encrypt);
    }

    public boolean isExternalStorageEncrypted() {
        return device.flag("security.externalEncryption", false);
    }
}
