/*
 * Button that takes the Ubuntu Medium font from the shared FontFactory cache when it is built in
 * code.
 */
package pl.wm.widgets;

import android.content.Context;
import android.widget.Button;

import pl.wm.other.FontFactory;

public class UbuntuMediumButton extends Button {

	public UbuntuMediumButton(Context context) {
		super(context);
		setTypeface(FontFactory.getInstance().getFont("Ubuntu-Medium.ttf", context));
	}
}
