/*
 * Creates a ProcessStats40Adapter and calls init before handing it out, so the first update has a
 * baseline sample and a running timer.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import com.google.inject.Provider;

public class ProcessStats40AdapterProvider implements Provider<ProcessStatsAdapter> {
    @Override
    public ProcessStatsAdapter get() {
        ProcessStats40Adapter adapter = new ProcessStats40Adapter();
        adapter.init();
        return adapter;
    }
}
