package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.name.Names;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.lockdown.kiosk.BrowserHandler;
import net.quaritor.mobicontrol.lockdown.kiosk.BrowsersLauncher;
import net.quaritor.mobicontrol.lockdown.kiosk.CollapsePanelScheduler;
import net.quaritor.mobicontrol.lockdown.kiosk.DialHandler;
import net.quaritor.mobicontrol.lockdown.kiosk.FileHandler2;
import net.quaritor.mobicontrol.lockdown.kiosk.IntentActionHandler;
import net.quaritor.mobicontrol.lockdown.kiosk.IntentHandler;
import net.quaritor.mobicontrol.lockdown.kiosk.IntentLauncher;
import net.quaritor.mobicontrol.lockdown.kiosk.LocaleLauncher;
import net.quaritor.mobicontrol.lockdown.kiosk.MovieLauncher;
import net.quaritor.mobicontrol.lockdown.kiosk.PackageLauncher;
import net.quaritor.mobicontrol.lockdown.kiosk.PackageLauncher2;
import net.quaritor.mobicontrol.lockdown.kiosk.RefreshLauncher;
import net.quaritor.mobicontrol.lockdown.kiosk.ScriptLauncher;
import net.quaritor.mobicontrol.lockdown.kiosk.UriLauncher;
import net.quaritor.mobicontrol.lockdown.template.FileIconWriter;
import net.quaritor.mobicontrol.lockdown.template.IconWriter;

/**
 * Kiosk lockdown on a device without launcher control: the agent must become the default home
 * screen, and other launchers are blocked through the polling blacklist. Vendor variants replace
 * the lockdown manager (and, on LG, the URL router).
 */
@Id("lockdown")
public class LockdownModule extends BinderModule {

    /**
     * A TypeLiteral is needed to bind List<String>, because the generic type is erased in a plain
     * class literal.
     */
    private static final TypeLiteral<List<String>> STRING_LIST = new TypeLiteral<List<String>>() {};

    @Override
    protected void configure() {
        bind(LockdownStorage.class).in(Singleton.class);
        // configure calls the overridable getLockdownManagerClass, which is the only place a
        // variant changes the manager.
        bind(LockdownControl.class).to(getLockdownManagerClass()).in(Singleton.class);
        // The policy follows startup, feature apply/rollback and agent wipe messages once created.
        bind(LockdownPolicy.class).asEagerSingleton();
        // The session resolves to the eager policy singleton, so both names share one instance.
        bind(LockdownSession.class).to(LockdownPolicy.class);
        bind(AutoLaunchReceiver.class).asEagerSingleton();
        bind(LauncherDataReceiver.class).asEagerSingleton();

        bind(LockdownCallback.class).to(StatusBarPanelsCollapser.class);
        bind(CollapsePanelScheduler.class).in(Singleton.class);
        bind(IconWriter.class).to(FileIconWriter.class).in(Singleton.class);
        bind(String.class).annotatedWith(Names.named("Template Storage")).toInstance(LockdownStorage.KIOSK_KEY);
        // The provider is unscoped, so every injection point gets its own empty list and no two
        // managers share one.
        bind(STRING_LIST).annotatedWith(Names.named("Blocked Packages")).toProvider(MutableListProvider.class);
        bind(STRING_LIST).annotatedWith(Names.named("allowed Components")).toProvider(MutableListProvider.class);

        bindUrlRouter();
        // A MapBinder rejects duplicate keys when the injector is created, so each launcher
        // constant must be unique.
        bindUriLaunchers(MapBinder.newMapBinder(binder(), String.class, UriLauncher.class));
    }

    protected Class<? extends LockdownControl> getLockdownManagerClass() {
        return GenericLockdownManager.class;
    }

    /**
     * The plain UrlRouter is used as it is; variants may bind a subclass.
     */
    protected void bindUrlRouter() {
    }

    /**
     * Keys are the URI schemes of the kiosk links, in lower case; "intent" also takes every other
     * scheme that is neither http nor https.
     */
    protected void bindUriLaunchers(final MapBinder<String, UriLauncher> launchers) {
        launchers.addBinding(BrowserHandler.BROWSER).to(BrowserHandler.class).in(Singleton.class);
        launchers.addBinding(BrowsersLauncher.BROWSERS).to(BrowsersLauncher.class).in(Singleton.class);
        launchers.addBinding(DialHandler.DIAL).to(DialHandler.class).in(Singleton.class);
        launchers.addBinding(FileHandler2.FILE).to(FileHandler2.class).in(Singleton.class);
        launchers.addBinding(MovieLauncher.MOVIE).to(MovieLauncher.class).in(Singleton.class);
        launchers.addBinding(IntentActionHandler.INTENT_ACTION).to(IntentActionHandler.class).in(Singleton.class);
        launchers.addBinding(PackageLauncher.ACTION).to(PackageLauncher.class).in(Singleton.class);
        launchers.addBinding(PackageLauncher2.LAUNCH_ALWAYS).to(PackageLauncher2.class).in(Singleton.class);
        launchers.addBinding(IntentLauncher.LAUNCH).to(IntentLauncher.class).in(Singleton.class);
        launchers.addBinding(LocaleLauncher.LOCALE).to(LocaleLauncher.class).in(Singleton.class);
        launchers.addBinding(RefreshLauncher.REFRESH).to(RefreshLauncher.class).in(Singleton.class);
        launchers.addBinding(ScriptLauncher.SCRIPT).to(ScriptLauncher.class).in(Singleton.class);
        launchers.addBinding(IntentHandler.INTENT).to(IntentHandler.class).in(Singleton.class);
    }

    /**
     * A fresh list for each manager: the managers add to it (other launchers to block).
     */
    static class MutableListProvider implements Provider<List<String>> {
        @Override
        public List<String> get() {
            // The list is mutable on purpose, because its owner fills it.
            return new ArrayList<>();
        }
    }
}
