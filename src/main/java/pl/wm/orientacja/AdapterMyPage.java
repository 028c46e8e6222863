/*
 * getItem ignores the fragment at a position and builds a new FragmentMy from its item argument,
 * so the fragment list only carries the category rows.
 */
package pl.wm.orientacja;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Endless pager of the category pages: position p shows category p modulo their count, and
 * ActivityMain starts in the middle at 4800 (category 0) so it scrolls both ways.
 */
public class AdapterMyPage extends FragmentStatePagerAdapter {

	private List<Fragment> fragments;

	public AdapterMyPage(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// A page of its own for every position, as one category shows on several positions.
		return FragmentMy.newInstance(fragments.get(position % fragments.size()).getArguments().getStringArray("item"));
	}

	@Override
	public int getCount() {
		// The count is twice the start position. For example, with 5 categories position 4803
		// shows category 4803 % 5 = 3.
		return 9600;
	}
}
