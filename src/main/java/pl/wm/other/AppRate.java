/*
 * Counts app launches in the "apprater" shared preferences and, once both the launch-count and
 * elapsed-time thresholds are met, builds a rating dialog entirely in code. app_launched is meant
 * to run on each launch: it updates the counters through one editor and hands that editor to
 * showRateDialog, whose button listeners write their choices through it. The static dialog field
 * links the dialog being shown to the listeners that dismiss it. The three buttons open the store
 * listing, postpone the prompt by resetting the first-launch time, or stop prompting for good.
 */
package pl.wm.other;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import pl.wm.orientacja.R;
import pl.wm.widgets.UbuntuMediumButton;
import pl.wm.widgets.UbuntuMediumTextView;

public class AppRate {
	/**
	 * Reassigned by showRateDialog before the dialog is shown; the click listeners read it at
	 * click time, so they dismiss whichever dialog was built last.
	 */
	static Dialog dialog;

    private final static int DAYS_UNTIL_PROMPT = 1;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;
	/**
	 * Set only by app_launched; the rate listener appends it to the store URIs, so app_launched
	 * must have run before a direct showRateDialog call.
	 */
	private static String APP_PNAME;

    public static void app_launched(final Context mContext) {
    	APP_PNAME = mContext.getPackageName();
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        // Once the user has rated or declined, nothing further is counted or written.
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        // Stored on every launch, including ones that show the dialog, so after the threshold each
        // launch prompts again until a button changes the saved state: launches 7 and 8 both
        // prompt if the first dialog is closed without a choice.
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch has been recorded yet, so the current time becomes the
        // start of the waiting period.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait for number of days to show
       if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // The delay is computed in int arithmetic: 1 day is 86,400,000 ms, and the product
            // stays within int range only up to 24 days (2,073,600,000 ms).
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
            		// Showing the dialog does not block, so the commit below saves the counter
            		// before any button can be pressed.
            		showRateDialog(mContext, editor);
            }
        }
        editor.commit();
    }

    /**
     * Builds a coloured title header and a vertical column holding the message and three buttons,
     * then wraps them with AlertDialog.Builder; a null editor makes the listeners skip every
     * preference write but still dismiss the dialog.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        
        dialog  = new Dialog(mContext);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        
        
        int margin_0_5 = (int)ClassMethods.pxFromDp(3, mContext);
        int margin_1 = (int)ClassMethods.pxFromDp(5, mContext);
        int padding = (int)ClassMethods.pxFromDp(10, mContext);
	    int title_h = (int)ClassMethods.pxFromDp(64, mContext);
	    
	    
	    LinearLayout.LayoutParams layoutParamsMW = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    LinearLayout.LayoutParams layoutParamsWW = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    
	    
	    LinearLayout header = new LinearLayout(mContext);
	    header.setLayoutParams(layoutParamsMW);
	    
	    UbuntuMediumTextView title = new UbuntuMediumTextView(mContext);
	    title.setGravity(Gravity.CENTER);
	    title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, title_h));
	    title.setBackgroundColor(Color.parseColor("#4BA3DE"));
	    title.setTextColor(Color.WHITE);
	    title.setTextSize(24);
	    title.setText(mContext.getResources().getString(R.string.rate_title));
	    
	    header.addView(title);
	    
	    LinearLayout content = new LinearLayout(mContext);
	    content.setLayoutParams(layoutParamsMW);
	    content.setPadding(margin_1, 0, margin_1, 0);
	    content.setGravity(Gravity.CENTER_HORIZONTAL);
	    content.setOrientation(LinearLayout.VERTICAL);
	    
	    
	    
	    UbuntuMediumTextView info = new UbuntuMediumTextView(mContext);
        // The bottom margin puts a 3 dp gap between the message and the first button.
        layoutParamsWW.setMargins(0, 0, 0, margin_0_5);
	    info.setLayoutParams(layoutParamsWW);
	    info.setPadding(padding, padding, padding, padding);
	    info.setTextSize(17);
	    info.setTextColor(Color.WHITE);
	    info.setText(mContext.getResources().getString(R.string.rate_snipet));
	    
	    
	    
	    UbuntuMediumButton rate = new UbuntuMediumButton(mContext);
        // Each button gets a new LayoutParams object, because changing margins on the instance
        // already given to the header or content would change their layout too.
        layoutParamsMW = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParamsMW.setMargins(0, 0, 0, margin_1);
	    rate.setLayoutParams(layoutParamsMW);
	    rate.setTextSize(18);
	    rate.setTextColor(Color.BLACK);
	    rate.setText(mContext.getResources().getString(R.string.rate_positive));
	    rate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

                if (editor != null) {
                    // Committed before the store is opened, so pressing this button turns the
                    // prompt off for good.
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                } catch (ActivityNotFoundException anfe) {
                    	// No store app installed, fall back to the web page
                    	mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + APP_PNAME)));
                }
                dialog.dismiss();
				
			}
		});;
	    
	    
	    
	    UbuntuMediumButton reminder = new UbuntuMediumButton(mContext);
        layoutParamsMW = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParamsMW.setMargins(0, 0, 0, margin_1);
        reminder.setLayoutParams(layoutParamsMW);
	    reminder.setTextSize(18);
	    reminder.setTextColor(Color.BLACK);
	    reminder.setText(mContext.getResources().getString(R.string.rate_neutral));
	    reminder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

	            if (editor != null) {
	            	// Sets the start time to now (the zero-day term adds nothing) while
	            	// launch_count stays at 7 or more, so the next prompt appears on the first
	            	// launch a full day later: pressed at noon, it returns at the first launch
	            	// after noon the next day.
	            	editor.putLong("date_firstlaunch", (System.currentTimeMillis() - (0 * 24 * 60 * 60 * 1000)));
	                editor.commit();
	            }
				dialog.dismiss();
				
				// Only the reminder and decline buttons send an analytics event; the rate button
				// sends none.
				Tracker tracker = EasyTracker.getInstance(mContext);
				tracker.send(MapBuilder
				      .createEvent("Widok RATE", "naci\u015bni\u0119to", "przypomnij", null)
				      .build()
				  );
				
			}
		});;
	    
	    
	    
	    UbuntuMediumButton no = new UbuntuMediumButton(mContext);
        layoutParamsMW = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParamsMW.setMargins(0, 0, 0, margin_0_5);
        no.setLayoutParams(layoutParamsMW);
	    no.setTextSize(18);
	    no.setTextColor(Color.BLACK);
	    no.setText(mContext.getResources().getString(R.string.rate_negative));
	    no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

	            if (editor != null) {
	                // Sets the same flag as the rate button, so declining also ends all future
	                // prompts.
	                editor.putBoolean("dontshowagain", true);
	                editor.commit();
	            }
				dialog.dismiss();
				
				Tracker tracker = EasyTracker.getInstance(mContext);
				tracker.send(MapBuilder
				      .createEvent("Widok RATE", "naci\u015bni\u0119to", "anuluj", null)
				      .build()
				  );
				
			}
		});;
	   
	    
	   
	    content.addView(info);
	    content.addView(rate);
	    content.addView(reminder);
	    content.addView(no);
	    
	   
	    builder.setCustomTitle(header);
        
        builder.setView(content);
        
        // Replaces the Dialog created at the start of this method, so the listeners dismiss the
        // dialog that is actually shown.
        dialog = builder.create();
        dialog.show();
        
    }
}
