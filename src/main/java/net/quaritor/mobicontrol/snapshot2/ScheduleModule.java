/*
 * Guice module that runs the base configuration first and then adds two constant Integer bindings,
 * each keyed by an annotation.
 */
package net.quaritor.mobicontrol.snapshot2;

import net.quaritor.mobicontrol.annotations.Bindings;
import net.quaritor.mobicontrol.annotations.Features;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.deviceid.FieldBindingAnnotation;
import net.quaritor.mobicontrol.deviceid.ParameterBindingAnnotation;
import net.quaritor.mobicontrol.mdmconfig.KnownMdm;
import net.quaritor.mobicontrol.mdmconfig.Vendor;

@Features(features = { KnownMdm.SAMSUNG_MDM4, KnownMdm.SAMSUNG_MDM401 })
@Bindings(bindings = { Vendor.SAMSUNG })
@Id("snapshot")
public class ScheduleModule extends BaseModule {
    @Override
    protected void configure() {
        super.configure();
        // Injection points annotated with ParameterBindingAnnotation, such as the constructor of
        // OsTypeItem, receive 800; those annotated with FieldBindingAnnotation receive 95.
        bind(Integer.class).annotatedWith(ParameterBindingAnnotation.class).toInstance(800);
        bind(Integer.class).annotatedWith(FieldBindingAnnotation.class).toInstance(95);
    }
}
