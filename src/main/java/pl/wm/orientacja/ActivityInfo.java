/*
 * Shows the about screen: a logo header, a promotional text with an enlarged first line, and a
 * button that opens the store page for rating. The text's top padding is set once, after the first
 * layout pass, to the header's measured height plus the text's own left padding.
 */
package pl.wm.orientacja;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import pl.wm.other.ImageFactory;

public class ActivityInfo extends Activity {

	TextView promo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_info);

		final ImageView header = (ImageView) findViewById(R.id.header);
		header.setImageBitmap(ImageFactory.getInstance().getImage(R.drawable.logo, this));

		promo = (TextView) findViewById(R.id.promo);

		SpannableString spannable = new SpannableString(
				"ORIENTACJA – aplikacja dla Wszystkich zOrientowanych!\n"
						+ "\nSzukasz imprezy, koncertu albo po prostu dobrej rozrywki w klubie?"
						+ "\n\nTa aplikacja jest dla Ciebie. Pełen zestaw wydarzeń kulturalnych z Olsztyna, Elbląga, Ełku oraz Warmii i Mazur."
						+ "\nWszystko posegregowane wg Twoich zainteresowań (Film, Muzyka, Sport, Clubbing, Kultura, w Plenerze)."
						+ "\n\nDodatkowo mamy dla Ciebie specjalne kupony rabatowe, dzięki którym zaoszczędzisz na wejściówce na koncert lub do klubu!");
		// Characters 0 to 53 cover the first line exactly, up to and including the exclamation
		// mark and without the newline, and are drawn at 1.4 times the normal size; if the
		// headline wording changes, this end index must change with it.
		spannable.setSpan(new RelativeSizeSpan(1.4f), 0, 53, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		promo.setText(spannable);

		ViewTreeObserver vto = header.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first call, so the padding is adjusted only
				// once. removeGlobalOnLayoutListener is the method name below API 16 and
				// removeOnGlobalLayoutListener from API 16 on.
				if (Build.VERSION.SDK_INT < 16)
					header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				else
					header.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// The left padding is reused as the gap below the header: a 120 px header with 10
				// px left padding gives 130 px top padding.
				promo.setPadding(promo.getPaddingLeft(), header.getHeight() + promo.getPaddingLeft(),
						promo.getPaddingRight(), promo.getPaddingBottom());
			}
		});
	}

	public void rateApp(View v) {
		Uri uri = Uri.parse("market://details?id=pl.wm.orientacja");
		Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
		// The intent starts only when some installed app handles market: links; otherwise the tap
		// does nothing instead of throwing ActivityNotFoundException.
		if (getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0) {
			startActivity(rateAppIntent);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
