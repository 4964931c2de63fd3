/*
 * Reports storage and memory sizes in bytes for the data partition, external storage and RAM.
 * refresh() reads StatFs for both partitions and parses /proc/meminfo into fields. The getters
 * return those fields unchanged, so the values start at UNKNOWN_VALUE (-1) and stay as they were
 * between refreshes. A failed StatFs leaves that partition at UNKNOWN_VALUE, while
 * getAvailableBytes queries its path directly. The external capacity getters here return
 * UNKNOWN_VALUE; EnterpriseStorageInfo overrides them.
 */
package net.quaritor.mobicontrol.deviceinfo2;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.google.inject.Singleton;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.util.StreamUtils;

/**
 * Default implementation of the StorageInfo.
 * Be sure to call {@link #refresh()} method after creating instance in order to get actual values for storage.
 * One instance is shared, so a refresh by the snapshot is seen by every snapshot item.
 */
@Singleton
public class DefaultStorageInfo implements StorageInfo {
    protected static final long UNKNOWN_VALUE = -1;
    private static final long BYTES_PER_KB = 1024;

    private long totalDataBytes = UNKNOWN_VALUE;
    private long availableDataBytes = UNKNOWN_VALUE;
    private long totalExternalBytes = UNKNOWN_VALUE;
    private long availableExternalBytes = UNKNOWN_VALUE;
    private long totalMemoryBytes = UNKNOWN_VALUE;
    private long availableMemoryBytes = UNKNOWN_VALUE;

    @Override
    public void refresh() {
        StatFs dataStatFs = getDataStatFs();
        // Both factors are widened to long before multiplying. For example, 4096-byte blocks times
        // 1,000,000 blocks is 4,096,000,000, which is above Integer.MAX_VALUE.
        totalDataBytes = dataStatFs == null ? UNKNOWN_VALUE : (long) dataStatFs.getBlockSize() * (long) dataStatFs.getBlockCount();
        availableDataBytes = dataStatFs == null ? UNKNOWN_VALUE : (long) dataStatFs.getBlockSize() * (long) dataStatFs.getAvailableBlocks();

        StatFs externalStatFs = getExternalStatFs();
        totalExternalBytes = externalStatFs == null ? UNKNOWN_VALUE : (long) externalStatFs.getBlockSize() * (long) externalStatFs.getBlockCount();
        availableExternalBytes = externalStatFs == null ? UNKNOWN_VALUE : (long) externalStatFs.getBlockSize() * (long) externalStatFs.getAvailableBlocks();

        // When external storage reports exactly the same total and available bytes as the data
        // partition, both external values are reset to UNKNOWN_VALUE. This also covers both
        // lookups failing, since both are then already UNKNOWN_VALUE.
        if (totalDataBytes == totalExternalBytes && availableDataBytes == availableExternalBytes) {
            totalExternalBytes = UNKNOWN_VALUE;
            availableExternalBytes = UNKNOWN_VALUE;
        }

        Map<String, Long> memoryMap = readMemInfo();
        totalMemoryBytes = memoryMap.get("MemTotal");
        // Available memory is MemFree plus Buffers plus Cached; for example, 100 MB free, 20 MB
        // buffers and 300 MB cached give 420 MB.
        long availableMemory = memoryMap.get("MemFree") + memoryMap.get("Buffers");
        availableMemoryBytes = availableMemory + memoryMap.get("Cached");
    }

    @Override
    public long getTotalDataBytes() {
        return totalDataBytes;
    }

    @Override
    public long getAvailableDataBytes() {
        return availableDataBytes;
    }

    @Override
    public long getTotalMemoryBytes() {
        return totalMemoryBytes;
    }

    @Override
    public long getAvailableMemoryBytes() {
        return availableMemoryBytes;
    }

    @Override
    public long getAvailableBytes(String path) {
        StatFs fs = createStatFs(path);
        // Unlike the refreshed fields, an unreadable path gives 0 rather than UNKNOWN_VALUE.
        return fs == null ? 0 : (long) fs.getBlockSize() * (long) fs.getAvailableBlocks();
    }

    @Override
    public long getExternalCapacityTotal() {
        return UNKNOWN_VALUE;
    }

    @Override
    public long getExternalCapacityAvailable() {
        return UNKNOWN_VALUE;
    }

    @Override
    public long getExternalStorageTotal() {
        return totalExternalBytes;
    }

    @Override
    public long getExternalStorageAvailable() {
        return availableExternalBytes;
    }

    private static StatFs createStatFs(String path) {
        StatFs statFs = null;
        try {
            // Any exception from StatFs, such as one for a missing path, is swallowed and gives
            // null.
            statFs = new StatFs(path);
        } catch (Exception unused) {
        }

        return statFs;
    }

    private static StatFs getDataStatFs() {
        return createStatFs(Environment.getDataDirectory().toString());
    }

    private static StatFs getExternalStatFs() {
        String extState = Environment.getExternalStorageState();
        // External storage that is neither mounted nor mounted read-only gives null without
        // calling StatFs.
        return Environment.MEDIA_MOUNTED.equals(extState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(extState)
                ? createStatFs(Environment.getExternalStorageDirectory().getPath())
                : null;
    }

    private static Map<String, Long> readMemInfo() {
        Map<String, Long> memInfo = new HashMap<String, Long>();

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream("/proc/meminfo");
            // Each line looks like "MemTotal:  2048 kB". The key is the text before the colon, and
            // the trimmed remainder loses its last two characters (the unit). The number is then
            // multiplied by 1024, giving 2097152 bytes.
            for (String line : StreamUtils.readSplit(inputStream, "\n")) {
                int idx = line.indexOf(':');
                String key = line.substring(0, idx);
                String num = line.substring(idx + 1).trim();
                idx = num.length();
                // A value of two characters or fewer is kept whole instead of being cut.
                if (num.length() > 2) {
                    idx = num.length() - 2;
                }
                num = num.substring(0, idx).trim();
                memInfo.put(key, Long.parseLong(num) * BYTES_PER_KB);
            }
        } catch (Exception e) {
            Log.e("devagent", String.format("Cannot parse meminfo: %s", e.getMessage()), e);
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }

        return memInfo;
    }
}
