/*
 * Shows one product image as a page. The product and the index of its media group travel in the
 * arguments bundle, are read back in onCreate, and select the media group in onCreateView. The
 * small image is requested through a BitmapHelper2 that reports to this fragment through
 * onWorkCompleted, which swaps the progress container for the image. When a large image exists, a
 * tap opens MediaGalleryActivity at the same index.
 */
package de.cyvovo.medpex.ui.productdetails;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.model.MediaGroup;
import de.cyvovo.medpex.model.Product;
import de.greenrobot.utils.BitmapHelper2;

public class MediaSlidePageFragment extends Fragment implements BitmapHelper2.CompletedCallback {
    /**
     * This is the argument key. Because it shares its name with the model type, a bare Product
     * used as an expression in this class means this string, while Product in a cast or
     * declaration means the type.
     */
    public static final String Product = "product";
    public static final String Position = "position";
	
	/**
	 * The values go into the arguments bundle so they survive when the framework recreates the
	 * fragment.
	 */
	public static final MediaSlidePageFragment newInstance(Product product, int position) {
		final MediaSlidePageFragment f = new MediaSlidePageFragment();
        final Bundle args = new Bundle(2);
        args.putSerializable(Product, product);
        args.putInt(Position, position);
        f.setArguments(args);
        return f;		
	}
	
	
	
	private LinearLayout progressContainer;
	private ImageView imageView;
	private Product product;
	private int position;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		product = (Product) getArguments().getSerializable(Product);
		position = getArguments().getInt(Position);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_media_slide_page, null);
		
		final BitmapHelper2 bitmapHelper = new BitmapHelper2(this);
		bitmapHelper.setMaxResultCapacity(20);
		bitmapHelper.setPersistentCache(App.get().getFileCache());

		progressContainer = (LinearLayout) view.findViewById(R.id.progress);
		imageView = (ImageView) view.findViewById(R.id.imageView);
		
		final MediaGroup mediaGroup = product.getMediaGroups().get(position);
		
		// Without a small image no request is made, so the progress container stays visible and
		// the image view is never filled.
		if (mediaGroup.getSmallImage() != null) {
			bitmapHelper.getResult(mediaGroup.getSmallImage());
		}
		
		if (mediaGroup.getLargeImage() != null) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(getActivity(), MediaGalleryActivity.class);
					intent.putExtra("product", product);
					intent.putExtra("imagePosition", position);
					startActivity(intent);
				}});
		}
		
		return view;
	}



	@Override
	public void onWorkCompleted(String path, Bitmap bitmap) {
		 // A null bitmap leaves the progress container showing and the image view unchanged.
		 if (bitmap != null) {
			 progressContainer.setVisibility(View.GONE);
			 imageView.setImageBitmap(bitmap);
			 imageView.setVisibility(View.VISIBLE);
		 }
	}
}
