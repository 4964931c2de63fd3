package net.quaritor.mobicontrol.ui;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.ui.appcatalog.CatalogProcessor;
import net.quaritor.mobicontrol.ui.contentmanagement.ContentLibraryWipeListener;

/**
 * Creates the bus listeners of the screens at start-up: the app catalog processor (fetches the
 * catalog on device ready, follows installs and wipes) and the content library wipe listener.
 */
@Id("ui")
public class UiModule extends AbstractModule {

    @Override
    protected void configure() {
        // Eager, so both are built when the injector is created and listen from start-up, not from
        // first use.
        bind(CatalogProcessor.class).asEagerSingleton();
        bind(ContentLibraryWipeListener.class).asEagerSingleton();
    }
}
