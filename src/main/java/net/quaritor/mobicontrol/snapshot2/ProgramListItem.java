/*
 * Turns the installed application list into a single string entry of the snapshot. add delegates
 * to addProgramList and wraps ApplicationListCollectorException in SnapshotException, so list
 * failures reach the snapshot code as its own exception type. The item is excluded from partial
 * snapshots.
 */
package net.quaritor.mobicontrol.snapshot2;

import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationInfo;
import net.quaritor.mobicontrol.appcontrol.ApplicationListCollector;
import net.quaritor.mobicontrol.appcontrol.ApplicationListCollectorException;
import net.quaritor.mobicontrol.util.KeyValueStore;

import org.jetbrains.annotations.NotNull;

public class ProgramListItem implements SnapshotItem {
    public static final String KEY = "ProgramListItem";

    private final ApplicationListCollector applicationListCollector;

    @Inject
    public ProgramListItem(@NotNull final ApplicationListCollector applicationListProcessor) {
        this.applicationListCollector = applicationListProcessor;
    }

    @Override
    public void add(KeyValueStore keyValueStore) throws SnapshotException {
        try {
            addProgramList(keyValueStore);
        } catch (ApplicationListCollectorException e) {
            throw new SnapshotException(e);
        }
    }

    public void addProgramList(KeyValueStore keyValueStore) throws ApplicationListCollectorException {
        final List<ApplicationInfo> info  = applicationListCollector.getInstalledApplications();

        // A separate store collects one entry per app, keyed program0, program1 and so on, with
        // each value wrapped in double quotes. For example, apps A and B give program0 = "A" and
        // program1 = "B".
        KeyValueStore prefix = new KeyValueStore();
        int counter = 0;
        for(ApplicationInfo appInfo : info){
            prefix.putString("program" + counter, "\"" + appInfo.getInfo() + "\"");
            counter++;
        }
        String val2 = prefix.describe();
        // The describe text of the nested store is written under Programs, not under KEY, and only
        // when it is non-empty.
        if(!TextUtils.isEmpty(val2)) {
            keyValueStore.putString("Programs", val2);
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
