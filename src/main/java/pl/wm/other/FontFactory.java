/*
 * getFont looks a file name up in the map and creates the typeface from assets only on a miss, so
 * each font file is read once and then shared by every caller.
 */
package pl.wm.other;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Process-wide cache of the fonts read from assets, keyed by the file name.
 */
public class FontFactory {

	private static FontFactory instance = new FontFactory();

	private HashMap<String, Typeface> fontMap = new HashMap<String, Typeface>();

	private FontFactory() {

	}

	public static FontFactory getInstance() {
		return instance;
	}

	/**
	 * font is a path inside the app's assets folder, for example Ubuntu-Medium.ttf.
	 */
	public Typeface getFont(String font, Context context) {
		Typeface typeface = fontMap.get(font);

		if( typeface == null ) {
			// If creation throws for a missing file, nothing is stored and the next call tries
			// again.
			typeface = Typeface.createFromAsset(context.getAssets(), font);
			fontMap.put(font, typeface);
		}

		return typeface;
	}
}
