/*
 * Reports the size, rotation and colour depth of the device's default display. The display is
 * looked up once, through the application context's window service, when the object is
 * constructed.
 */
package net.quaritor.pocket;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Display;
import android.view.WindowManager;

import net.quaritor.mobicontrol.BaseApplication;

/**
 * Provides device screen information.
 */
public class DisplayInfo {
	private static final int DISPLAY_ARGB = 32;
	private static final int DISPLAY_RGB = 16;
	private static final int DISPLAY_RGB565 = 5;
	private static final int NO_FORMAT = -1;

	private final Display display;

	public DisplayInfo() {
		WindowManager windowManager = (WindowManager) BaseApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public int getHeight() {
		return display.getHeight();
	}

	public int getWidth() {
		return display.getWidth();
	}

	public int getRotation() {
		return display.getRotation();
	}

	/**
	 * Maps the display pixel format to a bit depth: RGBA_8888 and the raw format value 5 give 32,
	 * RGB_565 gives 16, and any other format gives -1.
	 */
	public int getBitsPerPixel() {
		final int bitsPerPixel;
		switch (display.getPixelFormat()) {
			case PixelFormat.RGBA_8888:
			case DISPLAY_RGB565:
				bitsPerPixel = DISPLAY_ARGB;
				break;
			case PixelFormat.RGB_565:
				bitsPerPixel = DISPLAY_RGB;
				break;
			default:
				bitsPerPixel = NO_FORMAT;
				break;
		}
		return bitsPerPixel;
	}
}
