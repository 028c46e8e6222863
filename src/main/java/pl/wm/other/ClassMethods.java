/*
 * Static helpers for the screens: a fade-in listener for the image loader, cleanup of a finished
 * view tree, dp to pixel conversion, starting navigation and formatting an event's duration.
 */
package pl.wm.other;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pl.wm.orientacja.R;

public class ClassMethods {

	/**
	 * Fades an image in the first time its URL is shown; the screens clear displayedImages when
	 * they are left.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Shared by every listener and screen, and synchronized because the loader reports from
		 * its own threads.
		 */
		public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed load, with no bitmap, is not recorded, so the URL fades in when it finally
			// loads.
			if (loadedImage != null && !displayedImages.contains(imageUri)) {
				// The fade lasts 500 milliseconds.
				FadeInBitmapDisplayer.animate((ImageView) view, 500);
				displayedImages.add(imageUri);
			}
		}
	}

	/**
	 * Drops the drawables of a finished screen so its bitmaps can be freed.
	 */
	public static void unbindDrawables(View view) {
		if (view == null)
			return;
		// Clearing the callback stops the drawable from keeping a reference to this view.
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ViewGroup) {
			// Children are cleaned before their parent drops them, depth first.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			// AdapterView does not support removeAllViews and throws, so its children are left in
			// place.
			if (!(view instanceof AdapterView))
				((ViewGroup) view).removeAllViews();
		}
	}

	public static float pxFromDp(float dp, Context context) {
		// For example, 16 dp on a screen of density 2.0 gives 32 pixels.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Starts turn-by-turn navigation to latitude,longitude; without a navigation app it says so.
	 */
	public static void startNavigation(String lat, String lng, String label, Context context) {
		// label must not be null; an empty label gives the bare q=lat,lng form, and a non-empty
		// one is added in brackets after the coordinates.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + lat + "," + lng
				+ (label.length() > 0 ? "(" + label + ")" : "")));
		// NEW_TASK lets a context that is not an activity start the navigation app.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			// No app handles the google.navigation scheme, so a short toast is shown instead.
			Toast.makeText(context, context.getResources().getString(R.string.navigation_notinstalled), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * "od <from> do <to>" with both dates in bold.
	 */
	public static Spanned getSpanedTime(String from, String to) {
		// The text starts with the prefix "Czas trwania:" and puts from and to in as HTML.
		return Html.fromHtml("Czas trwania: od <b>" + from + "</b> do <b>" + to + "</b>");
	}
}
