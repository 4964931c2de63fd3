/*
 * Creates a ProcessStats22Adapter and calls init before handing it out, so the first update has a
 * baseline sample and a running timer.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import com.google.inject.Provider;

public class ProcessStats22AdapterProvider implements Provider<ProcessStatsAdapter> {
    @Override
    public ProcessStatsAdapter get() {
        ProcessStats22Adapter adapter = new ProcessStats22Adapter();
        adapter.init();
        return adapter;
    }
}
