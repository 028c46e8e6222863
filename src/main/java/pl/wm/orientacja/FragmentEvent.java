/*
 * Shows one event, passed as two string arrays in the fragment arguments, together with its
 * article text. The text comes from the local database or, when none is stored, from the server.
 * onCreateView fills the header, background color, picture and labels. When db.getArticle returns
 * no rows, DownloadEvents fetches the article on a worker thread, saves it with addArticle and
 * fills the two text views when done. showMap opens ActivityMap with the same arrays.
 */
package pl.wm.orientacja;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.wm.database.ClassCategory;
import pl.wm.database.DatabaseControlReadOnly;
import pl.wm.other.ClassMethods;
import pl.wm.other.FontFactory;
import pl.wm.other.ImageFactory;
import pl.wm.other.Utils;

public class FragmentEvent extends Fragment {

    TextView shortDesc, description;
    String[] cat, event;
    Animation anim;

    DatabaseControlReadOnly db;

    ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new ClassMethods.AnimateFirstDisplayListener();


    /**
     * Keeping the arrays in the arguments Bundle lets the platform recreate the fragment with the
     * same data.
     */
    public static final FragmentEvent newInstance(String[] cat, String[] event)
    {
        FragmentEvent f = new FragmentEvent();
        Bundle bdl = new Bundle(2);
        bdl.putStringArray("cat", cat);
        bdl.putStringArray("event", event);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View convert = inflater.inflate(R.layout.view_event, container, false);

        db = new DatabaseControlReadOnly(getActivity());

        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_textview);

        TextView data = (TextView) convert.findViewById(R.id.data);
        TextView adress = (TextView) convert.findViewById(R.id.address);
        TextView title = (TextView) convert.findViewById(R.id.title);
        shortDesc = (TextView) convert.findViewById(R.id.shortDesc);
        description = (TextView) convert.findViewById(R.id.description);
        ImageView picture = (ImageView) convert.findViewById(R.id.picture);
        ImageView bottomImg = (ImageView) convert.findViewById(R.id.bottomImage);


        Typeface ubuntuMedium = FontFactory.getInstance().getFont("Ubuntu-Medium.ttf", getActivity());
        data.setTypeface(ubuntuMedium);
        adress.setTypeface(ubuntuMedium);
        title.setTypeface(ubuntuMedium);
        shortDesc.setTypeface(ubuntuMedium);

        cat = getArguments().getStringArray("cat");

        RelativeLayout back = (RelativeLayout) convert.findViewById(R.id.background);
        event = getArguments().getStringArray("event");

        // info[0] builds the "head_" resource name and info[1] goes to Color.parseColor, which
        // throws IllegalArgumentException for a string it cannot parse.
        String[] info = ClassCategory.getMarkerNameAndColor(event[8]);

        back.setBackgroundColor(Color.parseColor(info[1]));
        ImageView header = (ImageView) convert.findViewById(R.id.header);

        header.setImageBitmap(ImageFactory.getInstance().getImage(Utils.getResourseId("head_" + info[0], getActivity()), getActivity()));

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_empty)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();



        // Jesli w bazie jest artukyl to pobieramy go z niej, jesli nie pobieramy z internetu.
        String[][] article = db.getArticle(event[7]);
        if (article.length == 0) {
            new DownloadEvents().execute("");
        } else {
            description.setText(article[0][1].trim());
            shortDesc.setText(article[0][0].trim());
            shortDesc.startAnimation(anim);
            description.startAnimation(anim);
        }
        // end if

        if (event[6].equalsIgnoreCase("null") || event[5].equalsIgnoreCase("null")) {
            bottomImg.setVisibility(View.GONE);
            final Button show_map = (Button) convert.findViewById(R.id.showMap);
            show_map.setVisibility(View.GONE);
        } else {
            bottomImg.setImageBitmap(ImageFactory.getInstance().getImage(R.drawable.bar_bt, getActivity()));
        } // end if

        String signature = this.getResources().getString(R.string.signature_event);

        // String.replace swaps every "/n/" segment for the signature_event resource; for example
        // ".../n/a.jpg" becomes ".../<signature>/a.jpg".
        imageLoader.displayImage(event[0].replace("/n/", "/" + signature + "/"), picture, options, animateFirstListener);

        data.setText(event[1] );
        title.setText(event[2]);
        adress.setText(event[3]);

        Tracker tracker = EasyTracker.getInstance(getActivity());
        tracker.send(MapBuilder.createEvent("Widok Wydarzeń", "oglądanie wydarzenia", event[2], null).build());

        return convert;
    } // end method onCreateView

    @Override
    public void onStop() {
        // Clearing the loader's memory cache here drops the cached images when the fragment stops.
        imageLoader.clearMemoryCache();
        super.onStop();
    }

    /**
     * Downloads the article for event[7], stores it through the database and fills shortDesc and
     * description on success.
     */
    private class DownloadEvents extends AsyncTask<String, Void, Void> {

        boolean error = false;
        String[] article;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The database is opened on the UI thread before the worker runs addArticle and closed
            // in onPostExecute, whether or not an error occurred.
            db.open();
            // Slots: 0 id, 1 lead, 2 text.
            article = new String[3];

        }
        @Override
        protected Void doInBackground(String... arg0) {

            try {

                // The URL is the host resource followed by "article/id/" and the article id from
                // event[7].
                String url = getResources().getString(R.string.host) + "article/id/" + event[7];

                HttpClient hc = new DefaultHttpClient();

                HttpGet get = new HttpGet(url);
                HttpResponse rp = hc.execute(get);

                if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    String result = EntityUtils.toString(rp.getEntity());

                    JSONObject json = new JSONObject(result);

                    JSONArray events = json.getJSONArray("article");
                    // An empty "article" array counts as an error, and the views keep their
                    // current text.
                    if (events.length() == 0) {
                        error = true;
                    } else {
                        JSONObject json2 = events.getJSONObject(0);
                        article[0] = json2.getString("id");
                        article[1] = json2.getString("lead");
                        article[2] = json2.getString("text");
                        // Storing the JSON object lets the next getArticle for this id find it
                        // without a download.
                        db.addArticle(json2);
                    } // end if

                } // end if




            } catch (Exception e) {
                error = true;
            }


            return null;
        } // end method doInBackround

        @Override
        protected void onPostExecute(Void result) {

            db.close();

            if (!error && article[1] != null && article[2] != null)  {
                shortDesc.setText(article[1].replace("\u2029", "").trim());
                description.setText(article[2].replace("\u2029", "").trim());

                shortDesc.startAnimation(anim);
                description.startAnimation(anim);

            } // end if

        } // end onPostExecute

    } // end class DownloadEvents

    /**
     * Sends "activity" set to "event" plus the event and category arrays to ActivityMap.
     */
    public void showMap(View v) {

        Intent mapintent = new Intent(getActivity(), ActivityMap.class);
        mapintent.putExtra("activity", "event");
        mapintent.putExtra("event", event);
        mapintent.putExtra("category", cat);
        startActivity(mapintent);
    }

}
