/*
 * Maps this product's Wi-Fi security levels to LG's. LG has a single level, 3, for every EAP
 * method, while this product uses levels 3 to 7 to tell them apart. Both lookups return the first
 * match in declaration order and fall back to OPEN.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.wifi;

enum WifiSecurityLevel {
    OPEN(0, 0),
    WEP(1, 1),
    WPA(2, 2),
    EAPLEAP(3, 3),
    EAPFAST(3, 4),
    EAPPEAP(3, 5),
    EAPTTLS(3, 6),
    EAPTLS(3, 7);

    final int lgLevel;
    final int mcLevel;

    WifiSecurityLevel(final int lgLevel, final int mcLevel) {
        this.lgLevel = lgLevel;
        this.mcLevel = mcLevel;
    }

    public int getLgLevel() {
        return lgLevel;
    }

    public int getMcLevel() {
        return mcLevel;
    }

    /**
     * LG level 3 matches EAPLEAP first, so reading it back always gives product level 3. An
     * unknown value, such as 8, gives OPEN.
     */
    public static WifiSecurityLevel fromLgLevel(int lgLevel) {
        WifiSecurityLevel result = OPEN;
        for (WifiSecurityLevel level : WifiSecurityLevel.values()) {
            if (level.getLgLevel() == lgLevel) {
                result = level;
                break;
            }
        }
        return result;
    }

    /**
     * Each product level matches exactly one entry, so this lookup is one-to-one; unknown values
     * give OPEN.
     */
    public static WifiSecurityLevel fromMcLevel(int mcLevel) {
        WifiSecurityLevel result = OPEN;
        for (WifiSecurityLevel level : WifiSecurityLevel.values()) {
            if (level.getMcLevel() == mcLevel) {
                result = level;
                break;
            }
        }
        return result;
    }
}
