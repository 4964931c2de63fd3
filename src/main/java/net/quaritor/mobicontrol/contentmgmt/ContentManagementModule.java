package net.quaritor.mobicontrol.contentmgmt;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Id;

/**
 * Content library: the listener that records finished downloads is created at start, so files
 * are marked downloaded whether or not the library screen is open.
 */
@Id("content-management")
public class ContentManagementModule extends AbstractModule {
    @Override
    protected void configure() {
        // One storage instance is shared by every class that injects it.
        bind(ContentManagementStorage.class).in(Singleton.class);
        // Eager, so the listener exists from injector start rather than from first use by the
        // library screen.
        bind(ContentLibraryStatusListener.class).asEagerSingleton();
    }
}
