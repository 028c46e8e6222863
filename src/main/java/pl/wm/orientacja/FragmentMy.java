/*
 * Shows one image button for a category array passed in through the fragment arguments.
 * newInstance stores the array under "item". onCreateView reads it back and sets the button image
 * from its first element. On click it opens ActivityListaEvents with the whole array as the
 * "category" extra, then sends an analytics event labelled with that element.
 */
package pl.wm.orientacja;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import pl.wm.other.Utils;

public class FragmentMy extends Fragment 
{
	/**
	 * Create the fragment through this factory so getArguments() holds the array; a fragment built
	 * otherwise has no arguments, and onCreateView would fail when reading them.
	 */
	public static final FragmentMy newInstance(String[] category)
	{
		FragmentMy f = new FragmentMy();
		Bundle bdl = new Bundle(1);
		bdl.putStringArray("item", category);
		f.setArguments(bdl);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		
		View convert = inflater.inflate(R.layout.myfragment_layout, container, false);
	
		
		String[] cat = getArguments().getStringArray("item");
	
	
		ImageButton btn = (ImageButton) convert.findViewById(R.id.infoBtn);
		
		// The array needs at least one element, since the first one picks the image.
		btn.setImageResource(Utils.getResourseId(cat[0],getActivity()));
		
		btn.setOnClickListener(new View.OnClickListener() 
		{
	           
	             @Override
	             public void onClick(View v) 
	              {
	            	 
	            	// The listener reads the arguments again instead of reusing cat.
	            	String[] category = getArguments().getStringArray("item");
	            	
	            	Intent intentLista = new Intent(getActivity(), ActivityListaEvents.class);
	        		intentLista.putExtra("category", category);
	        		startActivity(intentLista);
	        		
	        		Tracker tracker = EasyTracker.getInstance(getActivity());
	        		tracker.send(MapBuilder.
	        			      createEvent("Widok Wydarzeń",     // Event category (required)
	        			                  "oglądanie kategorii",  // Event action (required)
	        			                  category[0],   // Event label
	        			                  null)            // Event value
	        			     .build()
	        			  ); 
	        		
	        		
	        		
	             	}
	    
		});
	
		return convert;
	}
	
	
}
