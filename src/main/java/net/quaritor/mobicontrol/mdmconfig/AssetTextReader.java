/*
 * Reads a file bundled in the application's assets and returns its contents as a UTF-8 decoded
 * string, letting any IOException from opening or reading reach the caller.
 */
package net.quaritor.mobicontrol.mdmconfig;

import android.app.Application;
import android.content.res.AssetManager;

import java.io.IOException;

import net.quaritor.mobicontrol.util.StreamUtils;

public class AssetTextReader {
    private final AssetManager assets;

    public AssetTextReader(final Application application) {
        this.assets = application.getAssets();
    }

    public String readAssetAsString(final String location) throws IOException {
        return StreamUtils.readString(assets.open(location), "UTF-8");
    }
}
