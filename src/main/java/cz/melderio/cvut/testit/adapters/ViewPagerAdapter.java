/*
 * Supplies the five tab fragments for a pager and keeps the last fragment created for each tab in
 * fragments. notifyDataChangeSet can then tell each one to refresh before the pager rebuilds them.
 */
package cz.melderio.cvut.testit.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cz.melderio.cvut.testit.fragments.TabListFragment;
import cz.melderio.cvut.testit.fragments.TestDevicesListFragment;
import cz.melderio.cvut.testit.fragments.TestEventsListFragment;
import cz.melderio.cvut.testit.fragments.TestInfoFragment;
import cz.melderio.cvut.testit.fragments.TestParticipantListFragment;
import cz.melderio.cvut.testit.fragments.TestTasksListFragment;

/**
 * Five fixed tabs. A title's index in tabsStrings must match its case in getItem.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

	private String[] tabsStrings = { "Participants", "Tasks", "Events", "Info", "Devices" };
	/**
	 * One slot per tab, filled by getItem when the pager asks for that tab; a slot stays null
	 * until then.
	 */
	private TabListFragment[] fragments = new TabListFragment[5];

	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {

		// An index outside 0 to 4 would return null; getCount returning 5 keeps the pager's
		// requests in range.
		Fragment fragment = null;
		switch (index) {
		case 0:

			fragments[0] = new TestParticipantListFragment();
			fragment = (Fragment) fragments[0];
			break;
		case 1:

			fragments[1] = new TestTasksListFragment();
			fragment = (Fragment) fragments[1];

			break;
		case 2:

			fragments[2] = new TestEventsListFragment();
			fragment = (Fragment) fragments[2];

			break;
		case 3:

			fragments[3] = new TestInfoFragment();
			fragment = (Fragment) fragments[3];

			break;
		case 4:

			fragments[4] = new TestDevicesListFragment();
			fragment = (Fragment) fragments[4];

			break;
		}

		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabsStrings[position];
	}

	@Override
	public int getCount() {
		return 5;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every tab is made anew on a refresh, so it loads the stored test again.
		return POSITION_NONE;
	}

	/**
	 * Each created fragment is refreshed first, then the pager is notified. Because
	 * getItemPosition returns POSITION_NONE, the pager then recreates the tabs through getItem,
	 * which replaces the entries in fragments.
	 */
	public void notifyDataChangeSet() {
		for (TabListFragment f : fragments) {
			if (f != null) {
				f.notifyDataSetChanged();
			}
		}
		notifyDataSetChanged();
	}
}
