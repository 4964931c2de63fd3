// Stand-in for the vendor enterprise SDK's device log manager (android.app.enterprise.LogManager):
// keeps which logs (1 console, 2 file) are on and their levels; copyLogs writes the file log the device kept
// (a host device keeps none, so the copy is empty). Results: 0 success, -1 failure, -3 bad log type,
// -4 bad level, -6 I/O error.
package android.app.enterprise;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class LogManager {

    private static final int SUCCESS = 0;
    private static final int FAILURE = -1;
    private static final int INVALID_TYPE = -3;
    private static final int INVALID_LEVEL = -4;
    private static final int IO_ERROR = -6;

    private LogManager() {
    }

    private static boolean validType(final int type) {
        return type == 1 || type == 2;
    }

    public static int enableLogging(final int type) {
        if (!validType(type)) {
            return INVALID_TYPE;
        }
        EnterpriseDevice.current().setFlag("log.enabled." + type, true);
        return SUCCESS;
    }

    public static int disableLogging(final int type) {
        if (!validType(type)) {
            return INVALID_TYPE;
        }
        EnterpriseDevice.current().setFlag("log.enabled." + type, false);
        return SUCCESS;
    }

    public static int setLogLevel(final int type, final int level) {
        if (!validType(type)) {
            return INVALID_TYPE;
        }
        if (level < 0) {
            return INVALID_LEVEL;
        }
        EnterpriseDevice.current().setNumber("log.level." + type, level);
        return SUCCESS;
    }

    public static int copyLogs(final ParcelFileDescriptor target) {
        if (target == null || !EnterpriseDevice.current().flag("log.enabled.2", false)) {
            return FAILURE;
        }
        final byte[] kept = EnterpriseDevice.current().get("log.file");
        final ParcelFileDescriptor.AutoCloseOutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(target);
        try {
            if (kept != null) {
                out.write(kept);
            }
            out.close();
            return SUCCESS;
        } catch (IOException e) {
            return IO_ERROR;
        }
    }
}
