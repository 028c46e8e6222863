/*
 * Shows one promotion, passed as a string array under the "promo" extra, and lets the user fetch,
 * reveal and confirm a coupon code for it. onCreate asks the local database which button label
 * fits, and sets state to 1 only when a code may be fetched now. A button click then either runs
 * DownloadCode or reveals the stored code, and a long press on the revealed coupon runs
 * AcceptCode. When a code has a time limit, a ticker thread started by start() counts down to the
 * expiry held in the stored code row. The fields state, counter, status, code_cupon and t are
 * shared by the UI thread, the ticker thread and both tasks.
 */
package pl.wm.orientacja;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import pl.wm.database.DatabaseControlReadOnly;
import pl.wm.other.ClassMethods;
import pl.wm.other.FontFactory;
import pl.wm.widgets.LockableScrollView;

/**
 * The activity is its own long-click listener; showCoupon registers it on the coupon_accept
 * layout, and a long press leads to AcceptCode.
 */
public class ActivityPromo extends Activity implements View.OnLongClickListener {

	DatabaseControlReadOnly db;

	LockableScrollView myLayout;

    TextView timeLeft;

	/**
	 * Slots read by this class: 0 promo id for the database and server, 1 title, 2 description, 3
	 * picture URI, 4 and 5 passed to getSpanedTime, 6 a minutes value or the literal "1111111", 7
	 * short text, 8 logo URI, 9 info text.
	 */
	String[] coupon;
    /**
     * Rows from db.getCode for this promo, or null or empty when none are stored. [0][0] is sent
     * as the code to the accept endpoint, and [0][1] is parsed with Integer.valueOf as epoch
     * seconds to get the time left.
     */
    String[][] code_cupon;

    RelativeLayout lay_coupon;

    ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new ClassMethods.AnimateFirstDisplayListener();

    Button cupon_accept;

    /**
     * State 0 sends a click to the default branch. State 2 is set once the coupon is shown, and
     * the ticker treats it as the condition for stopping at a negative counter.
     */
    int state = 0; /* 1 - getting code;
     	2 - coutdown.
    */

    private int counter = 0;

    /**
     * Loop flag of the ticker thread. The tick sets it false when time runs out, and DownloadCode
     * sets it true again before a restart.
     */
    boolean status = true;

    /**
     * The running ticker thread, or null. stopThread interrupts it and clears this reference.
     */
    Thread t = null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_promo);

		db = new DatabaseControlReadOnly(this);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).build();

        lay_coupon = (RelativeLayout) findViewById(R.id.coupon);
        myLayout  = (LockableScrollView) findViewById(R.id.scrollView1);

		ImageView img = (ImageView) findViewById(R.id.picture);
		TextView title = (TextView) findViewById(R.id.title);
		TextView info = (TextView) findViewById(R.id.info);
        timeLeft = (TextView) findViewById(R.id.coupon_time);
		TextView description = (TextView) findViewById(R.id.description);
		cupon_accept = (Button) findViewById(R.id.commit);
        TextView time = (TextView) findViewById(R.id.time);

        Bundle extras = getIntent().getExtras();
        coupon = (String[]) extras.get("promo");

        Typeface ubuntuRegular = FontFactory.getInstance().getFont("Ubuntu-Regular.ttf", getApplicationContext());
        Typeface ubuntuMedium = FontFactory.getInstance().getFont("Ubuntu-Medium.ttf", getApplicationContext());

		time.setTypeface(ubuntuRegular);
		title.setTypeface(ubuntuMedium);

		title.setText(coupon[1]);
        description.setText(coupon[2]);
		time.setText(ClassMethods.getSpanedTime(coupon[4], coupon[5]));
		info.setText(coupon[9]);

		imageLoader.displayImage(coupon[3], img, options, animateFirstListener);

        cupon_accept.setOnClickListener(kuponClick);

        Tracker tracker = EasyTracker.getInstance(ActivityPromo.this);
		tracker.send(MapBuilder.createEvent("Widok Promocji", "oglądanie promocji", coupon[1], null).build());

		// The three checks pick the label. Not active today: inactive label, state 0. Active with
		// a stored code: show-code label, state 0. Active, no code, download allowed: download
		// label, state 1. Otherwise: cannot-download label, state 0.
		boolean can_download = db.checkCanCodeDownload(coupon[0]);
		code_cupon =  db.getCode(coupon[0]);

		boolean have_code;

		// True only for a non-null, non-empty array.
		if (code_cupon != null && code_cupon.length > 0) {
			have_code = true;
		} else {
			have_code = false;
		}

		boolean can_download_today = db.checkCanCodeDownloadToday(coupon[0]);

		if (can_download_today) {
			if (have_code) {
				cupon_accept.setText("Pobrałeś już ten kupon.\nKliknij tutaj, aby go wyświetlić.");
			} else {
				if (can_download) {
					// For example, coupon[6] of "30" gives a label naming 30 minutes, while
					// "1111111" gives the label without a time limit.
					cupon_accept.setText(coupon[6].equalsIgnoreCase("1111111") ? "Pobierz kupon!!\nMożesz go wykorzystać do końca trwania promocji." : "Pobierz kupon!!\nPamiętaj, że masz " + coupon[6] + " minut na jego wykorzystanie");
					// This is the only place in onCreate that sets state 1, which makes the next
					// click start a download.
					state = 1;
				} else {
					cupon_accept.setText("Nie możesz już pobrać tego kuponu.");
				}

			}

		} else {
			cupon_accept.setText("Kupon nie jest aktywny w dzisiejszym dniu.");
		} // end if

    }


    /**
     * Spawns a worker that posts one tick per second to the UI thread. The worker only checks
     * status, so it sees a stop set by the tick on a later pass of the while check.
     */
    private void start() {
        t =
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (status) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This stops only in state 2; in any other state the counter
                                    // keeps going down and is displayed as is.
                                    if (counter < 0 && state == 2) {
                                        status = false;
                                        // Setting state back to 1 makes the next click request a
                                        // new code.
                                        state = 1;
                                    } else {

                                        // Example: counter 3725 gives hours 1, minutes (3725 -
                                        // 3600) / 60 = 2 and seconds 3725 - (120 + 3600) = 5,
                                        // shown as "1g 02m 05s".
                                        int hours = counter / 3600;
                                        int minutes = (counter - hours * 3600) / 60;
                                        int seconds = counter - (60 * minutes + hours * 3600);

                                        timeLeft.setText(Integer.toString(hours) + "g " + (minutes < 10 ? "0" : "") + Integer.toString(minutes) + "m " + (seconds < 10 ? "0" : "") + Integer.toString(seconds) + "s");

                                        counter--;
                                    } // end if
                                }
                            });

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }

                        } // end while(status)

                    }
                });
        t.start();
    } // end method start


    View.OnClickListener kuponClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
        // Clicks are ignored while the scroll view is locked; showCoupon locks it when the overlay
        // opens.
        if (myLayout.getIsScrollable()) {
            switch (state) {
                case 1:
                    new DownloadCode().execute("");
                    break;
                default:
                    // With the label from the cannot-download branch, or with no stored code, a
                    // click does nothing. Any other label shows the stored code.
                    if (!cupon_accept.getText().toString().equalsIgnoreCase("Nie możesz już pobrać tego kuponu.") && code_cupon != null && code_cupon.length > 0) {

                        state = 2;

                        showCoupon();

                        if (!coupon[6].equalsIgnoreCase("1111111")) {
                            // This is the stored expiry minus the current epoch seconds. For
                            // example, 1000600 stored at time 1000000 gives 600, shown as "0g 10m
                            // 00s".
                            counter = Integer.valueOf(code_cupon[0][1]) - (int)(System.currentTimeMillis()/1000);
                            start();
                        } // end if
                    }
                    break;
            }
        }
        } // end method onClick
    }; // end OnCLickListener

    /**
     * Unhides the coupon overlay, locks scrolling and arms the long press that accepts the code.
     * It then fills the title, short text and logo. The dis text is replaced only for the
     * "1111111" case.
     */
    private void showCoupon() {

        lay_coupon.setVisibility(View.VISIBLE);
        myLayout.setIsScrollable(false);

        TextView coupon_title = (TextView) lay_coupon.findViewById(R.id.coupon_title);
        TextView coupon_short = (TextView) lay_coupon.findViewById(R.id.coupon_short);
        ImageView logo = (ImageView) lay_coupon.findViewById(R.id.logo);
        TextView dis = (TextView) lay_coupon.findViewById(R.id.dis);
        LinearLayout coupon_accept = (LinearLayout) lay_coupon.findViewById(R.id.coupon_accept);
        coupon_accept.setOnLongClickListener(this);

        if (coupon[6].equalsIgnoreCase("1111111")) {
            dis.setText("Kupon można wykorzystać do końca trwania promocji.");
        } // end if

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .build();

        imageLoader.displayImage(coupon[8], logo, options, animateFirstListener);

        coupon_title.setText(coupon[1]);
        coupon_short.setText(coupon[7]);

    } // end method




    @Override
	public void onBackPressed() {
		// Stopping the ticker here means no further ticks are posted after the screen closes.
		stopThread();
		System.gc();
		super.onBackPressed();
		// Runs the slide animation for leaving this screen.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	} // end method onBackPressed

    @Override
    protected void onDestroy() {
        // Also stop the ticker when the activity goes without a back press, e.g. on rotation.
        stopThread();
        super.onDestroy();
    } // end method onDestroy

    private void stopThread() {
        if (t != null) {

            t.interrupt();
            t = null;
        } // end if
    }


    @Override
    protected void onPause() {
        // displayedImages is reached through the class, so this set is shared by every
        // AnimateFirstDisplayListener. It is cleared together with the loader's memory cache.
        ClassMethods.AnimateFirstDisplayListener.displayedImages.clear();
        imageLoader.clearMemoryCache();
        super.onPause();
    }

    private String getUDID() {
        // The ANDROID_ID value is sent as the udid path segment by both tasks.
        return Settings.Secure.getString(super.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    } // end method getUDID




    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(ActivityPromo.this).activityStart(this);
    } // end method onStart

    @Override
    protected void onStop() {
        super.onStop();
        imageLoader.clearMemoryCache();
        EasyTracker.getInstance(ActivityPromo.this).activityStop(this);
    } // end method onStop

    @Override
    public boolean onLongClick(View arg0) {
        new AcceptCode().execute();
        // Returning false leaves the long press marked as not consumed.
        return false;
    }



    /**
     * onPreExecute captures the promo id, device id and code on the UI thread, and the worker
     * sends them in one GET. onPostExecute shows the stamp and marks the code accepted if the
     * server agrees. It reads code_cupon[0][0], so a stored code is required.
     */
    private class AcceptCode extends AsyncTask<String, Void, Void> {

        ProgressDialog progressDialog;
        /**
         * Set for any exception in the worker, including timeouts and JSON errors. A non-200
         * status leaves it false and leaves message null.
         */
        boolean error = false;
        String ID, UDID, CODE, message, message_error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Tracker tracker = EasyTracker.getInstance(ActivityPromo.this);
            tracker.send(MapBuilder.createEvent("Widok Promocje", "akceptacja", coupon[1], null).build());

            String pdTitle = ActivityPromo.this.getResources().getString(R.string.cupon_alert_title);
            String pdMsg = ActivityPromo.this.getResources().getString(R.string.cupon_alert_message);
            dismissCurrentProgressDialog();
            progressDialog = new ProgressDialog(ActivityPromo.this);
            progressDialog.setMessage(pdMsg);
            progressDialog.setTitle(pdTitle);
            // A non-cancelable dialog blocks input until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            UDID = getUDID();
            ID = coupon[0];
            CODE = code_cupon[0][0];


        } // end method onPreExecute

        @Override
        protected Void doInBackground(String... arg0) {

            try {

                String url = "https://promo-api.example/api/orientacja/accept-code/id/" + ID + "/udid/" + UDID + "/code/" + CODE;

                HttpGet get = new HttpGet(url);

                HttpParams httpParameters = new BasicHttpParams();
                // The connection timeout is 3 seconds and the read timeout 5 seconds; either one
                // throws and sets error.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
                HttpConnectionParams.setSoTimeout(httpParameters, 5000);

                HttpClient hc = new DefaultHttpClient(httpParameters);

                HttpResponse rp = hc.execute(get);

                if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    String result = EntityUtils.toString(rp.getEntity());

                    JSONObject json = new JSONObject(result);
                    // Expects a body of the form {"kod": {"message": ..., "result": ...}}. A
                    // missing key throws and sets error.
                    JSONObject ob = json.getJSONObject("kod");

                    message = ob.getString("message");
                    message_error = ob.getString("result");

                } // end if




            } catch (Exception e) {
                error = true;
            } // end TRYCATCH


            return null;
        } // end method doInBackround

        @Override
        protected void onPostExecute(Void result) {

            if (!error) {

                // If a ticker is running, it next shows "0g 00m 00s" and drops to -1. On the tick
                // after that, with state 2, it stops.
                counter = 0;


                // The result is compared case-insensitively with "true". Any other value leaves
                // the stamp hidden and the code not accepted, though the message is still shown.
                if ("true".equalsIgnoreCase(message_error)) {
                    LinearLayout accept = (LinearLayout) findViewById(R.id.coupon_accept);
                    accept.setVisibility(View.GONE);

                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisc(true)
                            .build();

                    ImageView img_accept = (ImageView) findViewById(R.id.img_accept);

                    imageLoader.displayImage("assets://stampel2.png", img_accept, options, animateFirstListener);

                    // Only a code that the server confirmed is marked accepted.
                    db.acceptCode(coupon[0]);
                } // end if

            } // end if

            // The toast appears for both outcomes whenever the server sent a message.
            if (message != null)
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

            dismissCurrentProgressDialog();

        } // end onPostExecute


        /**
         * Hides and dismisses the dialog, then clears the field so a second call does nothing.
         */
        public void dismissCurrentProgressDialog() {
            if (progressDialog != null) {
                progressDialog.hide();
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

    } // end class AcceptCode

    /**
     * Requests a new code for this promo and device, stores it locally, reveals the coupon and
     * starts the countdown when the code has a time limit.
     */
    private class DownloadCode extends AsyncTask<String, Void, Void> {

        ProgressDialog progressDialog;
        boolean error = false;
        String ID, UDID, code, message;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Tracker tracker = EasyTracker.getInstance(ActivityPromo.this);
            tracker.send(MapBuilder.createEvent("Widok Promocje", "pobieranie", coupon[1], null).build());

            String pdTitle = ActivityPromo.this.getResources().getString(R.string.cupon_alert_title2);
            String pdMsg = ActivityPromo.this.getResources().getString(R.string.cupon_alert_message);
            dismissCurrentProgressDialog();
            progressDialog = new ProgressDialog(ActivityPromo.this);
            progressDialog.setTitle(pdTitle);
            progressDialog.setMessage(pdMsg);
            progressDialog.setTitle(pdTitle);
            progressDialog.setCancelable(false);
            progressDialog.show();

            UDID = getUDID();
            ID = coupon[0];


        } // end method onPreExecute

        @Override
        protected Void doInBackground(String... arg0) {

            try {

                String url = "https://promo-api.example/api/orientacja/download-code/id/"+ID+"/udid/"+UDID+"/system/1";

                HttpGet get = new HttpGet(url);

                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
                HttpConnectionParams.setSoTimeout(httpParameters, 5000);

                HttpClient hc = new DefaultHttpClient(httpParameters);

                HttpResponse rp = hc.execute(get);

                if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    // The body is decoded as UTF-8 explicitly.
                    String result = EntityUtils.toString(rp.getEntity(), "UTF-8");

                    JSONObject json = new JSONObject(result);
                    JSONObject ob = json.getJSONObject("kod");

                    message = ob.getString("message");
                    // code stays null when the status is not 200 or parsing failed, and
                    // onPostExecute then skips the reveal.
                    code = ob.getString("code");

                } // end if


            } catch (Exception e) {
                error = true;
            } // end TRYCATCH


            return null;
        } // end method doInBackround

        @Override
        protected void onPostExecute(Void result) {

            if (!error) {

                if (code != null) {

                    db.addCode(ID, code, coupon[6]);
                    // Re-reading the row makes code_cupon, and the expiry at [0][1], come from
                    // what the database stored.
                    code_cupon =  db.getCode(coupon[0]);


                    cupon_accept.setText("");

                    state = 2;

                    counter = Integer.valueOf(code_cupon[0][1]) - (int)(System.currentTimeMillis()/1000);
                    // Re-arms the loop flag, which a previous ticker may have cleared when its
                    // time ran out.
                    status = true;
                   
                    showCoupon();

                    // Interrupting any earlier ticker before start() keeps one ticker at a time
                    // writing to timeLeft and counter.
                    stopThread();

                    if (!coupon[6].equalsIgnoreCase("1111111")) {
						counter = Integer.valueOf(code_cupon[0][1]) - (int)(System.currentTimeMillis()/1000);
                        start();
                    } // end if
                    
                }
            } // end if


            if (message != null) {
                // When the server message matches the cupon_used string resource, a placeholder
                // code "X" is stored and accepted, so the local record treats this coupon as
                // downloaded and used.
                if (message.equalsIgnoreCase(ActivityPromo.this.getResources().getString(R.string.cupon_used))) {
                    db.addCode(ID, "X", coupon[6]);
                    db.acceptCode(ID);
                } // end if
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
            dismissCurrentProgressDialog();

        } // end onPostExecute


        public void dismissCurrentProgressDialog() {
            if (progressDialog != null) {
                progressDialog.hide();
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

    } // end class DownloadCode


} // end class ActivityPromo
