package net.quaritor.mobicontrol.appcontrol.appinfo;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;

/**
 * Class used to hold information about running applications.
 */
public class RunningApplicationInfo {
    private final String packageName;
    private final String appName;
    private final ApplicationResourcesUsageInfo resourcesUsageInfo;

    /**
     * Constructor
     * @param packageName Name of the package.
     * @param appName Name of the application, may be null when it can not be resolved.
     * @param resourcesUsageInfo Application resources consumption (cpu, memory).
     */
    public RunningApplicationInfo(String packageName, String appName, ApplicationResourcesUsageInfo resourcesUsageInfo) {
        this.packageName = packageName;
        this.appName = appName;
        this.resourcesUsageInfo = resourcesUsageInfo;
    }

    /**
     * Only null is replaced; an empty name stays empty.
     */
    private String getSafeString(String in) {
        String res = in;
        if (in == null) res = "";
        return res;
    }

    /**
     * Serialize the message to be sent to the server.
     * @param bufferIn Message buffer to write to.
     * @return Modified buffer, containing information about running application.
     * @throws java.io.IOException
     */
    public BinaryBuffer serialize(BinaryBuffer bufferIn) throws IOException {
        // Wire order: package name, application name, resource usage. The package name has no null
        // substitution.
        bufferIn.writeString(packageName);
        // A null application name is written as an empty string.
        bufferIn.writeString(getSafeString(appName));
        // resourcesUsageInfo must not be null, or serialization throws NullPointerException.
        resourcesUsageInfo.serialize(bufferIn);
        return bufferIn;
    }

    public String getPackageName() { return packageName; }
    public String getAppName() { return appName; }
    public ApplicationResourcesUsageInfo getResourcesUsageInfo() { return resourcesUsageInfo; }
}
