/*
 * Holds a fixed list of this app's own activities, the kiosk activity plus nineteen RecentClear
 * activities, and switches all of them on or off together through PackageManager. The constructor
 * takes the package manager and this app's package name from the context and registers each
 * activity by its canonical class name. disableComponents and enableComponents then build a
 * ComponentName in this package for every registered name and set its state. A static helper
 * builds the intent that opens the first RecentClear activity.
 */
package net.quaritor.mobicontrol.lockdown;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear02;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear03;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear04;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear05;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear06;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear07;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear08;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear09;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear10;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear11;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear12;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear13;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear14;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear15;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear16;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear17;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear18;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear19;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear20;

import org.jetbrains.annotations.NotNull;

public class RecentAppsBlocker {

    private final PackageManager packageManager;
    private final String packageName;
    /**
     * Holds canonical class names in the order they are registered, which is the order the toggles
     * walk through them.
     */
    private final List<String> componentNames;

    @Inject
    public RecentAppsBlocker(@NotNull Context context) {
        packageManager = context.getPackageManager();
        packageName = context.getPackageName();
        componentNames = new ArrayList<>();

        // KioskActivity is in the same list, so disableComponents turns it off along with the
        // RecentClear activities.
        registerComponent(KioskActivity.class);
        registerComponent(RecentClear02.class);
        registerComponent(RecentClear03.class);
        registerComponent(RecentClear04.class);
        registerComponent(RecentClear05.class);
        registerComponent(RecentClear06.class);
        registerComponent(RecentClear07.class);
        registerComponent(RecentClear08.class);
        registerComponent(RecentClear09.class);
        registerComponent(RecentClear10.class);
        registerComponent(RecentClear11.class);
        registerComponent(RecentClear12.class);
        registerComponent(RecentClear13.class);
        registerComponent(RecentClear14.class);
        registerComponent(RecentClear15.class);
        registerComponent(RecentClear16.class);
        registerComponent(RecentClear17.class);
        registerComponent(RecentClear18.class);
        registerComponent(RecentClear19.class);
        registerComponent(RecentClear20.class);
    }

    /**
     * Targets RecentClear02 only. NEW_TASK is needed because the context may not be an Activity,
     * and NO_ANIMATION asks for the launch to happen without a transition.
     */
    static Intent createRecentClearIntent(final Context context) {
        Intent recentClear = new Intent(context, RecentClear02.class);
        recentClear.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        recentClear.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        return recentClear;
    }

    /**
     * Every registered activity is switched, with no check of its current state, so repeated calls
     * just set the same state again.
     */
    void disableComponents() {
        for (String componentName : componentNames) {
            disableComponent(componentName);
        }
    }

    void enableComponents() {
        for (String componentName : componentNames) {
            enableComponent(componentName);
        }
    }

    private void registerComponent(Class<? extends Activity> component) {
        // ComponentName later pairs this name with the app's own package name, so only activities
        // of this app can be registered.
        componentNames.add(component.getCanonicalName());
    }

    private void disableComponent(String componentName) {
        ComponentName component = new ComponentName(packageName, componentName);
        // The flag value 1 is PackageManager.DONT_KILL_APP, so toggling this app's own activities
        // does not stop the running process.
        packageManager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 1);
    }

    private void enableComponent(String componentName) {
        ComponentName component = new ComponentName(packageName, componentName);
        packageManager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 1);
    }
}
