/*
 * Pages through a product's media. The page count is the number of media groups added so far, and
 * each page is a new fragment built from the product and the page index. The notify call after
 * adding lets the pager pick up the new count.
 */
package de.cyvovo.medpex.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.cyvovo.medpex.model.MediaGroup;
import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.ui.productdetails.MediaSlidePageFragment;

import java.util.ArrayList;
import java.util.List;

public class MediaSlidePagerAdapter extends FragmentStatePagerAdapter {

	private List<MediaGroup> mediaGroups = new ArrayList<MediaGroup>();
	private Product product;

	public MediaSlidePagerAdapter(FragmentManager fm, Product product) {
		super(fm);
		this.product = product;
	}

	public void addItems(List<MediaGroup> mediaGroups) {
		this.mediaGroups.addAll(mediaGroups);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return MediaSlidePageFragment.newInstance(product, position);
	}

	@Override
	public int getCount() {
		return mediaGroups.size();
	}

}
