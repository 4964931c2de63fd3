/*
 * Guice module with id snapshot that adds two annotated Integer bindings to the base module's
 * bindings.
 */
package net.quaritor.mobicontrol.snapshot2;

import net.quaritor.mobicontrol.MethodIdProvider;
import net.quaritor.mobicontrol.OsTypeProvider;
import net.quaritor.mobicontrol.annotations.Id;
import net.quaritor.mobicontrol.deviceid.ParameterBindingAnnotation;
import net.quaritor.mobicontrol.deviceid.FieldBindingAnnotation;

@Id(value = "snapshot")
public class SnapshotModule extends BaseModule {
    @Override
    protected void configure() {
        // Calls super first so the base bindings are kept alongside the two added here.
        super.configure();
        bind(Integer.class).annotatedWith(ParameterBindingAnnotation.class).toProvider(OsTypeProvider.class);
        // InfoProvider's int methodCode parameter carries FieldBindingAnnotation, so it is
        // supplied from MethodIdProvider. Guice matches the primitive int against this Integer
        // binding.
        bind(Integer.class).annotatedWith(FieldBindingAnnotation.class).toProvider(MethodIdProvider.class);
    }
}
