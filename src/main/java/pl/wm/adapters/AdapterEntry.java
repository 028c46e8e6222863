/*
 * Feeds a list with event rows framed by two blank spacers. Position 0 and the last position
 * inflate a padding layout of fixed height, and the positions between alternate between a left and
 * a right row layout. getItemViewType decides the kind of each position and getView dispatches on
 * it, reading objects[position-1] for the rows. Each row shows fields 0 to 3 of its string array
 * as image, date, title and address. Fonts are set once per inflated view, and images load
 * asynchronously through the shared ImageLoader using the options built in the constructor.
 */
package pl.wm.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import pl.wm.orientacja.R;
import pl.wm.other.ClassMethods;
import pl.wm.other.FontFactory;

public class AdapterEntry extends BaseAdapter {
	/**
	 * One inner array per row. Fields 0 to 3 are read as image URL, date, title and address, which
	 * is the order of the first four columns returned by DatabaseControlReadOnly.getEvents.
	 */
	private String[][] objects;
	private LayoutInflater vi;
	private Context context;
	/**
	 * The four type values must stay within 0..3 because getViewTypeCount returns 4 and the list
	 * uses them to pick recycling bins.
	 */
	private int TYPE_SECTION = 0;
	private int TYPE_OBIEKT = 1;
	private int TYPE_TOP = 2;
	private int TYPE_BOTTOM = 3;
	private Typeface ubuntuMedium;
	/**
	 * Resource text that the constructor sets and that replaces the /n/ segment of each image URL.
	 */
	private String signature = "";
	private ImageLoadingListener animateFirstListener = new ClassMethods.AnimateFirstDisplayListener();
    DisplayImageOptions options;
    ImageLoader imageLoader;
	
	/**
	 * All per-adapter setup happens once here: the font, the display options (placeholder while
	 * loading and for an empty URI, memory and disc caching) and the signature string. getView
	 * then only binds data.
	 */
	public AdapterEntry(Context context, String[][] objects, ImageLoader imageLoader) {
		this.objects = objects;
		this.context = context;
		this.imageLoader = imageLoader;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       	ubuntuMedium = FontFactory.getInstance().getFont("Ubuntu-Medium.ttf", context);
       	options = new DisplayImageOptions.Builder()
   		.showImageOnLoading(R.drawable.ic_empty)
   		.showImageForEmptyUri(R.drawable.ic_empty)
   		.cacheInMemory(true)
   		.cacheOnDisc(true)
   		.build();
       	signature = context.getResources().getString(R.string.signature_list);
	}

	@Override
	public int getCount() {
		// Two extra positions for the top and bottom spacers, so an empty array still yields a
		// count of 2.
		return objects.length+2;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}
	
	@Override
	public int getItemViewType(int position) {
		// With three objects the count is 5: position 0 is TOP, 4 is BOTTOM, 1 and 3 are odd so
		// OBIEKT (right layout), and 2 is SECTION (left layout). The spacer checks come first, so
		// the bottom spacer is never classed by parity.
		return position==0 ? TYPE_TOP : position==objects.length+1 ? TYPE_BOTTOM : position%2==0 ? TYPE_SECTION : TYPE_OBIEKT;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows use objects[position-1] because the top spacer shifts every item by one. The
		// conditional evaluates only the chosen branch, so spacer positions never index the array.
		return getItemViewType(position)==TYPE_SECTION ? getLeftView(position, convertView, parent, objects[position-1]) : getItemViewType(position)==TYPE_TOP ? getTopView(convertView, parent) : getItemViewType(position)==TYPE_BOTTOM ? getBottomView(convertView, parent) : getRightView(position, convertView, parent, objects[position-1]);
	}

	/**
	 * Reuses convertView when one is given; the list only passes back views of the same type, so
	 * its tag is a ToptHolder here.
	 */
	public View getTopView(View convertView, ViewGroup parent) {
		ToptHolder holder;
		if(convertView == null){
			holder = new ToptHolder();
			convertView = vi.inflate(R.layout.padding, null);
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			convertView.setLongClickable(false);
			holder.padding = (LinearLayout) convertView.findViewById(R.id.padding);
			// Width 0 with a height read from a dimension resource gives an empty strip of fixed
			// height. The top spacer uses height_h_event and the bottom one uses height_b_event.
			holder.padding.setLayoutParams(new LinearLayout.LayoutParams(0, (int)context.getResources().getDimension(R.dimen.height_h_event)));
			convertView.setTag(holder);
		}
		else
			holder = (ToptHolder)convertView.getTag();
		return convertView;
	}
	
	public View getBottomView(View convertView, ViewGroup parent) {
		BottomHolder holder;
		if(convertView == null){
			holder = new BottomHolder();
			convertView = vi.inflate(R.layout.padding, null);
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			convertView.setLongClickable(false);
			holder.padding = (LinearLayout) convertView.findViewById(R.id.padding);
			holder.padding.setLayoutParams(new LinearLayout.LayoutParams(0, (int)context.getResources().getDimension(R.dimen.height_b_event)));
			convertView.setTag(holder);
		}
		else
			holder = (BottomHolder)convertView.getTag();
		return convertView;
	}
	
	/**
	 * Finding views, setting fonts and tagging the holder run only when a new view is inflated.
	 * Binding runs on every call, so a recycled view shows the current row.
	 */
	public View getLeftView(int position, View convertView, ViewGroup parent, String[] object) {
		LeftHolder holder;
		if(convertView == null){
			holder = new LeftHolder();
			convertView = vi.inflate(R.layout.row_event_left, null);
			holder.picture = (ImageView)convertView.findViewById(R.id.picture);
			holder.date = (TextView)convertView.findViewById(R.id.textView1);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.adress = (TextView)convertView.findViewById(R.id.adress);
			holder.date.setTypeface(ubuntuMedium);
			holder.title.setTypeface(ubuntuMedium);
			holder.adress.setTypeface(ubuntuMedium);
			convertView.setTag(holder);
		}
		else
			holder = (LeftHolder)convertView.getTag();
		holder.adress.setText(object[3]);
		holder.title.setText(object[2]);
		holder.date.setText(object[1]);
		// Every /n/ segment in the URL is replaced by the signature, so .../n/a.jpg becomes
		// .../<signature>/a.jpg. The shared AnimateFirstDisplayListener receives the load
		// callbacks.
		imageLoader.displayImage(object[0].replace("/n/", "/"+signature+"/"), holder.picture, options, animateFirstListener);
		return convertView;
	}
	
	/**
	 * Binds exactly as getLeftView does. Only the inflated layout differs, and that difference is
	 * what makes the rows alternate.
	 */
	public View getRightView(int position, View convertView, ViewGroup parent, String[] object) {
		RightHolder holder;
		if(convertView == null){
			holder = new RightHolder();
			convertView = vi.inflate(R.layout.row_event_right, null);
			holder.picture = (ImageView)convertView.findViewById(R.id.picture);
			holder.date = (TextView)convertView.findViewById(R.id.textView1);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.adress = (TextView)convertView.findViewById(R.id.adress);
			holder.date.setTypeface(ubuntuMedium);
			holder.title.setTypeface(ubuntuMedium);
			holder.adress.setTypeface(ubuntuMedium);
			convertView.setTag(holder);
		}
		else
			holder = (RightHolder)convertView.getTag();
		holder.adress.setText(object[3]);
		holder.title.setText(object[2]);
		holder.date.setText(object[1]);
		imageLoader.displayImage(object[0].replace("/n/", "/"+signature+"/"), holder.picture, options, animateFirstListener);
		return convertView;
	}

	/**
	 * Like getView, this reads objects[item-1] because the top spacer takes position 0. The spacers
	 * have no item.
	 */
	@Override
	public Object getItem(int item) {
		return item>0 && item<=objects.length ? objects[item-1] : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the raw list position with the spacers included, unlike getItem, which shifts
		// by one.
		return position;
	}

	static class ToptHolder {
		LinearLayout padding;
	}
	
	static class BottomHolder {
		LinearLayout padding;
	}
	
	static class LeftHolder {
		ImageView picture;
		TextView description;
		TextView date;
		TextView title;
		TextView adress;
	}
	
	static class RightHolder {
		ImageView picture;
		TextView description;
		TextView date;
		TextView title;
		TextView adress;
	}
}
