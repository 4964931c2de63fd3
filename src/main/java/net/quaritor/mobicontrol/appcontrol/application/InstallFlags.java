package net.quaritor.mobicontrol.appcontrol.application;

/**
 * The Enum InstallFlags - enum of acceptable flags for app installation/remove.
 */
public enum InstallFlags {

    /** The INSTALL_ALLOW_TEST. */
    INSTALL_ALLOW_TEST(0x00000004),

    /** The INSTALL_EXTERNAL. */
    INSTALL_EXTERNAL(0x00000008),

    /** The INSTALL_INTERNAL. */
    INSTALL_INTERNAL(0x00000010),

    /** The INSTALL_FORWARD_LOCK. */
    INSTALL_FORWARD_LOCK(0x00000001),

    /** The INSTALL_REPLACE_EXISTING. */
    INSTALL_REPLACE_EXISTING(0x00000002);

    /** The flag. */
    private final int flag;

    /**
     * Instantiates a new install flags.
     * 
     * @param aFlag
     *            the flag
     */
    private InstallFlags(final int aFlag) {
        // Values are bit flags, so several may be ORed together into one install mask.
        flag = aFlag;
    }

    /**
     * Returns the flag.
     * 
     * @return the flag
     */
    public int getFlag() {
        return flag;
    }
	   
}
