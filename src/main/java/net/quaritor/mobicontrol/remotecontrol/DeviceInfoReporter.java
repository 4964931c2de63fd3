package net.quaritor.mobicontrol.remotecontrol;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.DeviceInfo;
import net.quaritor.mobicontrol.util.KeyValueStore;
import net.quaritor.pocket.DisplayInfo;

/**
 * Builds the screen and device report sent to the remote side: one string of "key=value;" pairs
 * (Width, Height, Rotation, Bpp, Manufacturer, Model, OsVersion).
 */
public class DeviceInfoReporter {
    private final Logger logger;

    @Inject
    public DeviceInfoReporter(final Logger logger) {
        this.logger = logger;
    }

    public BinaryBuffer buildReport() {
        final DisplayInfo display = new DisplayInfo();
        final KeyValueStore report = new KeyValueStore();
        report.putInt("Width", display.getWidth());
        report.putInt("Height", display.getHeight());
        report.putInt("Rotation", display.getRotation());
        report.putInt("Bpp", display.getBitsPerPixel());
        report.putString("Manufacturer", DeviceInfo.getManufacturer());
        report.putString("Model", DeviceInfo.getModel());
        report.putString("OsVersion", DeviceInfo.getOsVersion());

        final BinaryBuffer buffer = new BinaryBuffer();
        try {
            buffer.writeString(report.toString());
        } catch (IOException e) {
            logger.error("[DeviceInfoReporter][buildReport] failed", e);
        }
        buffer.rewind();
        return buffer;
    }
}
