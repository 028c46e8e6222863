/*
 * Feeds a list of offers headed by one blank spacer. Position 0 inflates a padding layout of fixed
 * height, and every later position binds objects[position-1] into a row with image, title and
 * validity period. getItemViewType picks the kind of view and getView dispatches on it. Fonts and
 * image display options are prepared once in the constructor and reused for each row.
 */
package pl.wm.coupons;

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

public class AdapterPromo extends BaseAdapter {
	/**
	 * Row arrays are read at index 1 for the title, 4 and 5 for the period ends and 8 for the
	 * image URL. This matches title, p_from, p_to and small_logo in the column order of
	 * DatabaseControlReadOnly.getPromocje.
	 */
	private String[][] objects;
	private LayoutInflater vi;
	private Context context;
	private int TYPE_OBIEKT = 0;
	private int TYPE_TOP = 1;
	private Typeface ubuntuRegular;
	private Typeface ubuntuMedium;
	private ImageLoadingListener animateFirstListener = new ClassMethods.AnimateFirstDisplayListener();
    DisplayImageOptions options;
    ImageLoader imageLoader;
	
	public AdapterPromo(Context context, String[][] objects, ImageLoader imageLoader) {
		this.objects = objects;
		this.imageLoader = imageLoader;
		this.context = context;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       	ubuntuMedium = FontFactory.getInstance().getFont("Ubuntu-Medium.ttf", context);
       	ubuntuRegular = FontFactory.getInstance().getFont("Ubuntu-Regular.ttf", context);
       	options = new DisplayImageOptions.Builder()
   		.showImageOnLoading(R.drawable.ic_empty)
   		.showImageForEmptyUri(R.drawable.ic_empty)
   		.cacheInMemory(true)
   		.cacheOnDisc(true)
   		.build();
	}

	@Override
	public int getCount() {
		// One extra position for the top spacer, so an empty array yields a list holding only the
		// spacer.
		return objects.length+1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Types 0 and 1 fit the range required by getViewTypeCount returning 2.
		return position==0 ? TYPE_TOP : TYPE_OBIEKT;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemViewType(position)==TYPE_OBIEKT ? getObjectView(convertView, parent, position) : getTopView(convertView, parent);
	}

	public View getTopView(View convertView, ViewGroup parent) {
		ToptHolder holder;
		if(convertView == null){
			holder = new ToptHolder();
			convertView = vi.inflate(R.layout.padding, null);
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			convertView.setLongClickable(false);
			holder.padding = (LinearLayout) convertView.findViewById(R.id.padding);
			// Width 0 and a height taken from height_h_promo give a blank strip of fixed height.
			holder.padding.setLayoutParams(new LinearLayout.LayoutParams(0, (int)context.getResources().getDimension(R.dimen.height_h_promo)));
			convertView.setTag(holder);
		}
		else
			holder = (ToptHolder)convertView.getTag();
		return convertView;
	}
	
	public View getObjectView(View convertView, ViewGroup parent, int position) {
		ViewHolder holder;
		// Views and fonts are set only on inflation. Text and image are bound on every call, so
		// recycled rows show the current offer.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = vi.inflate(R.layout.row_promo_left, null);
			holder.picture = (ImageView)convertView.findViewById(R.id.picture);
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.title.setTypeface(ubuntuMedium);
			holder.time.setTypeface(ubuntuRegular);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder)convertView.getTag();
		holder.title.setText(objects[position-1][1]);
		// Builds a two-line label: a fixed caption, then the stored from and to values of fields 4
		// and 5.
		holder.time.setText("Czas trwania:\nod "+objects[position-1][4]+" do "+objects[position-1][5]);
		// Loads field 8 asynchronously. The ic_empty drawable shows while loading or when the URI
		// is empty, and results are cached in memory and on disc.
		imageLoader.displayImage(objects[position-1][8], holder.picture, options, animateFirstListener);
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		// Shifted by one to skip the spacer, so position 1 returns objects[0].
		return objects[position-1];
	}

	@Override
	public long getItemId(int position) {
		// Shifted the same way, so position 1 gives id 0, which is the array index.
		return position-1;
	}

	static class ToptHolder {
		LinearLayout padding;
	}
	
	static class ViewHolder {
		ImageView picture;
		TextView description;
		TextView title;
		TextView time;
	}
}
