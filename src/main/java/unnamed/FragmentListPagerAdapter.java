/*
 * Pages through a caller-supplied fragment list; a null list yields zero pages, and getItem
 * returns null when the list is null or empty.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> fragments;

	public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// For a non-empty list, positions past its end still throw from List.get.
		return (fragments == null || fragments.size() == 0) ? null : fragments.get(position);
	}

	@Override
	public int getCount() {
		return (fragments == null) ? 0 : fragments.size();
	}
}
