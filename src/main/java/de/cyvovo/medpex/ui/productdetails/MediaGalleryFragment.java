package de.cyvovo.medpex.ui.productdetails;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.ui.TouchMediaSlidePagerAdapter;

/**
 * Pages through the large images of a product's media groups, starting at the given one.
 */
public class MediaGalleryFragment extends Fragment {

	private static final String PRODUCT = "product";
	private static final String POSITION = "position";
	/**
	 * A resource id, so the pages restored after recreation, also in a new process, find their
	 * pager again.
	 */
	private static final int PAGER_ID = R.id.viewPagerGallery;

	public static MediaGalleryFragment newInstance(Product product, int position) {
		final MediaGalleryFragment fragment = new MediaGalleryFragment();
		final Bundle args = new Bundle(2);
		args.putSerializable(PRODUCT, product);
		args.putInt(POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Product product = (Product) getArguments().getSerializable(PRODUCT);
		final ViewPager pager = new ViewPager(getActivity());
		pager.setId(PAGER_ID);
		// The pages are support fragments, so they go to the activity's support fragment manager.
		final TouchMediaSlidePagerAdapter adapter = new TouchMediaSlidePagerAdapter(((FragmentActivity) getActivity()).getSupportFragmentManager());
		adapter.addItems(product.getMediaGroups());
		pager.setAdapter(adapter);
		pager.setCurrentItem(getArguments().getInt(POSITION));
		return pager;
	}
}
