/*
 * Finds a drawable's resource id from a name built at run time.
 */
package pl.wm.other;

import android.content.Context;

public class Utils {

	/**
	 * Id of the drawable with the given name, for example "head_film"; 0 when there is none.
	 */
	public static int getResourseId(String name, Context context) {
		// The lookup is always for the drawable type in the app's own package.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
