/*
 * Pager adapter that serves the caller's fragment list as pages: page n is the n-th fragment and
 * the page count is the list's current size, so the list is shared with the caller rather than
 * copied.
 */
package pl.wm.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class AdapterEvents extends FragmentStatePagerAdapter {

	private List<Fragment> fragments;

	public AdapterEvents(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
