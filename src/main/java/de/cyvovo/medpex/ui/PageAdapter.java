/*
 * Supplies the three main navigation tabs: offers, categories and a third page, with titles taken
 * from the string array in the same order. The tab count is the array length, so a new tab needs
 * both a title entry and a case in getItem. A position without a case falls back to an offers
 * fragment.
 */
package de.cyvovo.medpex.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ui.mymedpex.MyMedpexFragment;

/**
 * The pager adapter for main navigation.
 * 
 */
public class PageAdapter extends FragmentPagerAdapter {

	private static final int[] Content = new int[]{
		R.string.pager_offer, 
		R.string.pager_categories, 
    R.string.pager_mymedpex};

	private final int tabCount = Content.length;

	public PageAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Fragment getItem(int position) {

		Fragment fragment;

		switch (position) {
		case 0:
			fragment = new OfferFragment();
			break;
		case 1:
			fragment = new CategoryFragment();
			break;
    case 2:
      fragment = new MyMedpexFragment();
      break;
		default:
			fragment = new OfferFragment();
		}

		return fragment;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		return tabCount;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		return App.get().getString(Content[position]);
	}
}
