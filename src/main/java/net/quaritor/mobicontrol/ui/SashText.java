package net.quaritor.mobicontrol.ui;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * SashText.java supports creation and retrieval of diagonal text to be painted atop images
 */
public class SashText {

	/**
	 * Negative angles turn counter-clockwise on an Android canvas, so text runs bottom-left to
	 * top-right.
	 */
	public static final int TEXT_ROTATE_DEGREES = -45;

	private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	/**
	 * Draws text diagonally in a square bitmap whose side is triangleLegsLength, truncated to int;
	 * a side under 1 makes createBitmap fail.
	 */
	public void addText(String text, float triangleLegsLength, Typeface font, float fontScale, int color, float yOffset) {

		// create bitmap where to draw text
		Bitmap bitmap = Bitmap.createBitmap((int) triangleLegsLength, (int) triangleLegsLength, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.TRANSPARENT);

		// set up paint
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(font);
		paint.setTextSize(fontScale);
		paint.setColor(color);
		paint.setTextAlign(Align.CENTER);

		// do transformations
		canvas.rotate(TEXT_ROTATE_DEGREES, triangleLegsLength / 2, triangleLegsLength / 2);
		// Lifts the baseline by half the text size plus yOffset, so text 20 high with yOffset 0
		// moves up 10 and sits near the diagonal.
		canvas.translate(0, -fontScale / 2 - yOffset);

		// draw the text
		canvas.drawText(text, triangleLegsLength / 2, triangleLegsLength / 2, paint);

		// cache the bitmap under its text
		bitmaps.put(text, bitmap);
	}

	public Bitmap getBitmap(String key) {
		// Returns null for text never added.
		return bitmaps.get(key);
	}
}
