package net.quaritor.mobicontrol.tnc;

/**
 * Ordinals equal the int values, which fromIntOrDefault relies on when mapping stored integers
 * back.
 */
public enum TcStatus {
	
    // at every time given in descrete points in future, in point of start/finish the TC is at one of start point values.
    // beetween start and finish (next start points) - will be in intermediate state with postfix -PENDING

    BEFORE_TC_STATUS_KNOWN(0),
    FIRST_ENROLLMENT_TC_REJECTED(1),
    FIRST_ENROLLMENT_TC_ACCEPTED(2),
    FIRST_ENROLLMENT_TC_PENDING(3),
    POST_ENROLLMENT_TC_REJECTED(4),
    POST_ENROLLMENT_TC_ACCEPTED(5),
    POST_ENROLLMENT_TC_PENDING(6);

    private final int intValue;

    TcStatus(int v) {
        this.intValue = v;
    }

    public int getIntValue() {
        return this.intValue;
    }

    public static TcStatus fromIntOrDefault(int position,TcStatus defaultForDock8 ){
        // Out-of-range values, e.g. -1 or 7, return the supplied default instead of throwing.
        return (position>-1 && position < TcStatus.values().length)
                ? TcStatus.values()[position]
                : defaultForDock8;
    }

}
