/*
 * Caches decoded resource bitmaps in one shared instance, keyed by the resource id as a string, so
 * repeat requests return the same Bitmap. clear recycles every cached bitmap and empties the map;
 * afterwards, bitmaps already handed out must not be drawn.
 */
package pl.wm.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

public class ImageFactory {
		
	private static ImageFactory instance = new ImageFactory();
	
	private HashMap<String, Bitmap> imageMap = new HashMap<String, Bitmap>();
	
	private ImageFactory() {
		
	}
	
	public static ImageFactory getInstance() {
		return instance;
	}
	
	public Bitmap getImage(int res_id, Context context) {
		Bitmap image = imageMap.get(Integer.toString(res_id));
		
		if( image == null ) {
			image = BitmapFactory.decodeResource(context.getResources(), res_id);
			imageMap.put(Integer.toString(res_id), image);
		}
		
		return image;
	}
	
	public void clear() {
		for(String key : imageMap.keySet()) {
			Bitmap bm = imageMap.get(key);
			bm.recycle();
		}
		
		imageMap.clear();
	}
}
