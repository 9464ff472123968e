/*
 * Pager adapter that builds one TouchMediaSlidePageFragment per MediaGroup; addItems appends
 * groups at runtime and tells the pager to refresh its count.
 */
package de.cyvovo.medpex.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.cyvovo.medpex.model.MediaGroup;
import de.cyvovo.medpex.ui.productdetails.TouchMediaSlidePageFragment;

import java.util.ArrayList;
import java.util.List;

public class TouchMediaSlidePagerAdapter extends FragmentStatePagerAdapter {
	// Append Items at runtime
	List<MediaGroup> mediaGroups = new ArrayList<MediaGroup>();
	public TouchMediaSlidePagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public void addItems(List<MediaGroup> mediaGroups){
		this.mediaGroups.addAll(mediaGroups);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		// Fragments are created on demand for the requested position, which must be below
		// getCount.
		return TouchMediaSlidePageFragment.newInstance(mediaGroups.get(position));
	}


    @Override
    public int getCount() {
        return mediaGroups.size();
    }
}
