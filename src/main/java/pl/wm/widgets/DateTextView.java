/*
 * Draws a TextView as a black banner with one slanted edge and white text laid over it, in place
 * of TextView's own text drawing, since onDraw never calls the superclass. Each draw rebuilds the
 * reused path from the current width and height, so resizing needs no extra handling. The style
 * and colour changes are made on the view's own paint, so they persist between draws.
 */
package pl.wm.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class DateTextView extends TextView {

	Path path = new Path();;
	
	public DateTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DateTextView(Context context) {
		super(context);
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		
		int width = getWidth();
		int height = getHeight();
		
		
		TextPaint paint = getPaint();
		float text_size = paint.getTextSize();
		
		// A content description of "left", in any case, mirrors the shape so the slanted edge is
		// on the left. Without one, the slant is on the right.
		boolean rightToLeft = "left".equalsIgnoreCase(String.valueOf(getContentDescription()));
		paint.setColor(paint.linkColor);
		
		path.reset();
		
		// With a width of 200, the slant runs from the top-left corner down to x=34 at the bottom,
		// and the text starts at x=39; otherwise the top edge spans the full width, the slant ends
		// at x=166 at the bottom, and the text starts at x=20.
		if( rightToLeft ) {
			path.moveTo(width, 0);
			path.lineTo(width, height);
			path.lineTo((float)(width*0.17), height);
			path.lineTo(0, 0);
			path.lineTo(width, 0);
			
			
		} else {
			path.moveTo(0, 0);
			path.lineTo(width, 0);
			path.lineTo((float)(width - (width*0.17)), height);
			path.lineTo(0, height);
			path.lineTo(0, 0);
			
			
		}
	   
		
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		canvas.drawPath(path, paint);
		
		paint.setColor(Color.WHITE);
		
		if( rightToLeft ) 
			canvas.drawText(getText().toString(), (float)((width*0.17) + 5), height / 2 + text_size/3.0f, paint);
		else 
			canvas.drawText(getText().toString(), (float)(width*0.1), height / 2 + text_size/3.0f, paint);


	}
	
}
