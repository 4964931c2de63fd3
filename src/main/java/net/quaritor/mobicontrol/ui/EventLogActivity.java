package net.quaritor.mobicontrol.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.quaritor.mobicontrol.resources2.LayoutIds;

/**
 * The event log on its own screen (opened from the enrollment screen's menu); the layout holds
 * the {@link EventLogFragment}.
 */
public class EventLogActivity extends FragmentActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout declares the fragment, so no fragment transaction is needed here.
        setContentView(LayoutIds.event_log_activity);
    }
}
