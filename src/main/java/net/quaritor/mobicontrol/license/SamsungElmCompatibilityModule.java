/*
 * Binds ElmSnapshotItem into the snapshot item set under its NAME key, for the SAMSUNG vendor
 * binding with the SAMSUNG_MDM4 or SAMSUNG_MDM401 features, as the annotations declare.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

@Features(
        features = {KnownMdm.SAMSUNG_MDM4, KnownMdm.SAMSUNG_MDM401}
)
@Bindings(
        bindings = Vendor.SAMSUNG
)
@Id(value = "samsung-elm-compatibility")
public class SamsungElmCompatibilityModule extends BinderModule {
    @Override
    protected void configure() {
        // Singleton scope makes every snapshot reuse one item instance.
        getSnapshotItemBinder().addBinding(ElmSnapshotItem.NAME).to(ElmSnapshotItem.class).in(Singleton.class);
    }
}
