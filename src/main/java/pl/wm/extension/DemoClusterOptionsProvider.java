/*
 * Builds cluster icons that carry the cluster's size. The constructor loads the three size bitmaps
 * of a category once and sets up a centred text paint. Each getClusterOptions call copies the
 * bitmap that fits the marker count, draws the count on the copy and returns it as the icon.
 */
package pl.wm.extension;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.List;

import pl.wm.orientacja.R;
import pl.wm.other.Utils;

/**
 * Cluster icons of a category: mark_<category>_5 up to 5 events, _20 up to 20 and _100 above,
 * with the number of events written on them.
 */
public class DemoClusterOptionsProvider implements ClusterOptionsProvider {

	/**
	 * Holds the _5, _20 and _100 bitmaps in that order; the index chosen in getClusterOptions
	 * depends on this order.
	 */
	private final Bitmap[] base = new Bitmap[3];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ClusterOptions clusterOptions = new ClusterOptions();

	public DemoClusterOptionsProvider(Resources resources, Context context, String category) {
		String[] sizes = { "_5", "_20", "_100" };
		for (int i = 0; i < sizes.length; i++)
			base[i] = BitmapFactory.decodeResource(resources, Utils.getResourseId("mark_" + category + sizes[i], context));
		paint.setColor(resources.getColor(R.color.ame_default_cluster_text_color));
		paint.setTextSize(resources.getDimension(R.dimen.ame_default_cluster_text_size));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public ClusterOptions getClusterOptions(List<Marker> markers) {
		int count = markers.size();
		// The copy is mutable ARGB_8888, so the base bitmap stays unmarked for later clusters. For
		// example, 7 markers give index 1 (the _20 icon) and 21 give index 2.
		Bitmap icon = base[count <= 5 ? 0 : count <= 20 ? 1 : 2].copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(icon);
		// Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
		// and centres the digits vertically on the icon.
		canvas.drawText(Integer.toString(count), icon.getWidth() / 2f, icon.getHeight() / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
		// The same ClusterOptions object is returned on every call, with only its icon replaced.
		return clusterOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
	}
}
