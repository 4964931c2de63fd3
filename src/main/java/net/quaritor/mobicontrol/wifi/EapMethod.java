/*
 * Maps EAP method bit flags to enum constants, each constant carrying one flag value and a display
 * name. A static block sorts a copy of the constants by flag value, from highest to lowest.
 * fromMode then scans that list for the first constant whose flag is set in the given mask, and
 * falls back to NONE.
 */
package net.quaritor.mobicontrol.wifi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Predicate2;

import org.jetbrains.annotations.Nullable;

public enum EapMethod {

    NONE(0, "NONE"),
    TLS(1, "TLS"),
    TTLS(2, "TTLS"),
    LEAP(4, "LEAP"),
    PEAP(8, "PEAP"),
    FAST(16, "FAST");

    final int mode;
    private final String name;
    /**
     * Filled from values() and reordered once by the static block below; fromMode depends on that
     * order.
     */
    private static final List<EapMethod> PRIORITIZED_MODES=new ArrayList<>(Arrays.asList(EapMethod.values()));

    static {
        // Highest mode first, so fromMode picks the highest matching bit
        Collections.sort(PRIORITIZED_MODES, new Comparator<EapMethod>() {
            @Override
            public int compare(EapMethod q1, EapMethod q2) {
                return q2.mode-q1.mode;
            }
        });
    }

    EapMethod(final int mode,final String name) {
        this.mode = mode;
        this.name=name;
    }

    @Nullable
    public static EapMethod fromMode(final int mode){
        return FluentList.fromCollection (PRIORITIZED_MODES)
                        .findFirst(new Predicate2<EapMethod>() {
                            @Override
                            public Boolean test(EapMethod eapMode) {
                                // NONE has flag 0, so this test never selects it; NONE comes only
                                // from the or(NONE) fallback. Example: mode 0x0A fails FAST (16)
                                // and then matches PEAP (8).
                                return (eapMode.mode & mode)>0;
                            }
                        }).or(NONE);
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }
}
