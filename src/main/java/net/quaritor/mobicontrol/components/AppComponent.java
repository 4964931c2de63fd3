package net.quaritor.mobicontrol.components;

import android.content.Context;

import com.google.inject.Inject;

/**
 * The agent application itself as one shared component: its context and package name.
 */
public class AppComponent {
    private final Context context;

    @Inject
    public AppComponent(Context context) {
        this.context = context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }
}
