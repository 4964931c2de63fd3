package net.quaritor.mobicontrol.remotecontrol;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.mdmconfig.RcType;

/**
 * The remote-control methods of this agent: its screen engine runs with the platform signature (the "Plus" method).
 */
public final class RemoteControlSupport {

    private RemoteControlSupport() {}

    public static RcType getActiveMethod() {
        return RcType.ANDROID_RC_PLUS;
    }

    public static List<RcType> getSupportedMethods() {
        return Collections.singletonList(getActiveMethod());
    }
}
