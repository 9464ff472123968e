/*
 * Shows one media group's large image as a zoomable page. The media group travels in the arguments
 * bundle and is read back in onCreate. onCreateView then hands the image URL and the progress
 * container to the TouchImageView.
 */
package de.cyvovo.medpex.ui.productdetails;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.model.MediaGroup;
import de.cyvovo.medpex.util.TouchImageView;

public class TouchMediaSlidePageFragment extends Fragment {
    /**
     * Because this key shares its name with the model type, a bare MediaGroup used as an
     * expression in this class means this string, as in onCreate.
     */
    public static final String MediaGroup = "mediaGroup";
	
	public static final TouchMediaSlidePageFragment newInstance(MediaGroup mediaGroup) {
		final TouchMediaSlidePageFragment f = new TouchMediaSlidePageFragment();
        final Bundle args = new Bundle(1);
        args.putSerializable(MediaGroup, mediaGroup);
        f.setArguments(args);
        return f;		
	}
	
	private TouchImageView touchImageView;
	private MediaGroup mediaGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mediaGroup = (MediaGroup) getArguments().getSerializable(MediaGroup);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		
		// Without a large image no layout is inflated and the method returns null, so the page has
		// no view.
		if (mediaGroup.getLargeImage() != null) {
			view = inflater.inflate(R.layout.fragment_touch_media_slide_page, null);
	
			touchImageView = (TouchImageView) view.findViewById(R.id.touchImageView);
			touchImageView.setImageUrl(mediaGroup.getLargeImage());
			touchImageView.setProgressContainer((LinearLayout) view.findViewById(R.id.progress));
		}
		
		return view;
	}
}
