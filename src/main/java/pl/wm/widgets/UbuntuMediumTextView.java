/*
 * Text view that takes the Ubuntu Medium font from the shared FontFactory cache when it is built
 * in code.
 */
package pl.wm.widgets;

import android.content.Context;
import android.widget.TextView;

import pl.wm.other.FontFactory;

public class UbuntuMediumTextView extends TextView {

	public UbuntuMediumTextView(Context context) {
		super(context);
		setTypeface(FontFactory.getInstance().getFont("Ubuntu-Medium.ttf", context));
	}
}
