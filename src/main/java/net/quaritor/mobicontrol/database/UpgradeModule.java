/*
 * Registers code-based schema upgrade steps in a map keyed by VersionPair, which DatabaseHelper
 * receives as its upgrade steps.
 */
package net.quaritor.mobicontrol.database;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;

import javax.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.db.upgrade.DbUpgradeHandler6to7;
import net.quaritor.mobicontrol.db.upgrade.SchemaUpgrade;

/**
 * Guice module for database upgrade steps.
 *
 * @see SchemaUpgrade
 */
@Id(value = "db-upgrade")
public class UpgradeModule extends AbstractModule {
    @Override
    protected void configure() {
        // The 6 to 7 handler runs when DatabaseHelper steps from version 6 to 7, after that step's
        // SQL script.
        MapBinder.newMapBinder(binder(), VersionPair.class, SchemaUpgrade.class)
                .addBinding(VersionPair.of(6, 7))
                .to(DbUpgradeHandler6to7.class)
                .in(Singleton.class);
    }
}
