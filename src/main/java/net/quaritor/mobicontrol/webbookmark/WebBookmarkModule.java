package net.quaritor.mobicontrol.webbookmark;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;
import net.quaritor.mobicontrol.processing.Policy;

/**
 * Browser bookmarks through the Samsung MiscPolicy: "apply WebBookmark".
 */
@Id("webbookmark")
@Bindings(bindings = Vendor.SAMSUNG)
@Features(features = {KnownMdm.SAMSUNG_MDM1, KnownMdm.SAMSUNG_MDM2, KnownMdm.SAMSUNG_MDM21, KnownMdm.SAMSUNG_MDM3,
        KnownMdm.SAMSUNG_MDM4, KnownMdm.SAMSUNG_MDM401})
public class WebBookmarkModule extends BinderModule {

    @Override
    protected void configure() {
        // The feature is reachable only through this apply name.
        getApplyCommandBinder().addBinding(WebBookmarkSetting.WEB_BOOKMARK_TYPE).to(WebBookmarkSetting.class);
        // Qualified by WebBookmarkQualifier, so only injection points carrying that annotation get
        // this policy. Singleton means all of them share one instance.
        bind(Policy.class).annotatedWith(WebBookmarkQualifier.class).to(WebBookmarkPolicy.class).in(Singleton.class);
    }
}
