/*
 * Guice bindings for device information: four SignalConverter implementations collected into an
 * injectable Set, plus singleton BatteryStatusProvider, TelephonyInfo and NetworkInfo2. The module
 * binds no HardwareInfo or StorageInfo.
 */
package net.quaritor.mobicontrol.deviceinfo2;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.signal.CdmaSignalConverter;
import net.quaritor.mobicontrol.signal.GsmSignalConverter;
import net.quaritor.mobicontrol.signal.LteSignalConverter;
import net.quaritor.mobicontrol.signal.SignalConverter;
import net.quaritor.mobicontrol.signal.TdScdmaSignalConverter;
import net.quaritor.mobicontrol.network.DefaultNetworkInfo;
import net.quaritor.mobicontrol.network.NetworkInfo2;

public abstract class DeviceInfoModule extends AbstractModule {
    @Override
    protected void configure() {
        Multibinder<SignalConverter> signalConverterBinder = Multibinder.newSetBinder(binder(), SignalConverter.class);
        // Multibinder iterates the set in binding order, and SignalStrengthListener stops at the
        // first converter that returns a value, so LTE is tried before GSM, TD-SCDMA and CDMA.
        signalConverterBinder.addBinding().to(LteSignalConverter.class).in(Singleton.class);
        signalConverterBinder.addBinding().to(GsmSignalConverter.class).in(Singleton.class);
        signalConverterBinder.addBinding().to(TdScdmaSignalConverter.class).in(Singleton.class);
        signalConverterBinder.addBinding().to(CdmaSignalConverter.class).in(Singleton.class);

        bind(BatteryStatusProvider.class).in(Singleton.class);
        bind(TelephonyInfo.class).to(DefaultTelephonyInfo.class).in(Singleton.class);
        bind(NetworkInfo2.class).to(DefaultNetworkInfo.class).in(Singleton.class);
    }
}
