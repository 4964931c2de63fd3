package net.quaritor.mobicontrol.appcontrol.appinfo;

import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.crypto.BinaryBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * Class used to store details about a running process: its packages, memory usage and condition.
 */
public class RunningProcessDetailsInfo {
    /**
     * Defaults: an empty package list, zero memory and condition, and null strings that are sent
     * as empty.
     */
    private List<String> packages;
    private long memDalvik;
    private long memNative;
    private long memOther;
    private int condition;
    private String causeComponentName;
    private String conditionMsg;

    public RunningProcessDetailsInfo() {
        this.packages = new ArrayList<String>();
    }

    public void setPackages(@NotNull Optional<String[]> packagesIn) {
        // Arrays.asList gives a fixed-size view backed by the caller's array, so later writes to
        // that array show up here. An absent value gives an empty list.
        packages = packagesIn.isPresent() ? Arrays.asList(packagesIn.get()) : new ArrayList<String>();
    }

    public void setMemDalvik(long memDalvik) {
        this.memDalvik = memDalvik;
    }

    public void setMemNative(long memNative) {
        this.memNative = memNative;
    }

    public void setMemOther(long memOther) {
        this.memOther = memOther;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public void setCauseComponentName(String causeComponentName) {
        this.causeComponentName = causeComponentName;
    }

    public void setConditionMsg(String conditionMsg) {
        this.conditionMsg = conditionMsg;
    }

    private String getSafeString(String in) {
        // Null and empty both become "", so the server cannot tell them apart.
        return Strings.isNullOrEmpty(in)? "" : in;
    }

    /**
     * Serialize the message to be sent to the server.
     * @param bufferIn Message buffer to write to.
     * @return Modified buffer, containing process details.
     * @throws java.io.IOException
     */
    public BinaryBuffer serialize(BinaryBuffer bufferIn) throws IOException {
        // Wire layout: an int count followed by each package name, then three compact longs, the
        // condition int and two strings.
        bufferIn.writeInt(packages.size());
        for (String p : packages) {
            bufferIn.writeString(p);
        }
        bufferIn.writeCompactLong(memDalvik);
        bufferIn.writeCompactLong(memNative);
        bufferIn.writeCompactLong(memOther);
        bufferIn.writeInt(condition);
        // When strings, such as causeComponentName and conditionMsg, are null, just make it be empty string.
        bufferIn.writeString(getSafeString(causeComponentName));
        bufferIn.writeString(getSafeString(conditionMsg));
        return bufferIn;
    }
}
