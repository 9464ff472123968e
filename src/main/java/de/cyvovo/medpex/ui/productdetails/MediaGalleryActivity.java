/*
 * Shows a product's media gallery in a fragment placed in a frame created in code. The product and
 * the starting image index come from the intent extras "product" and "imagePosition", with the
 * index defaulting to 0. MediaSlidePageFragment sends these same extras.
 */
package de.cyvovo.medpex.ui.productdetails;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.ui.MedpexCartActivity;
import de.greenrobot.event.util.ErrorDialogManager;

public class MediaGalleryActivity extends MedpexCartActivity {
	/**
	 * A resource id, so the frame keeps the same id across recreation, also in a new process.
	 */
	private static final int ContentViewId = R.id.containerFragment;
	private Product product;
	private int position;
	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        ErrorDialogManager.attachTo(this, true);

        FrameLayout frame = new FrameLayout(this);
        frame.setId(ContentViewId);
        
        setContentView(frame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
	    
        final Intent intent = getIntent();
        product = (Product) intent.getSerializableExtra("product");
        // This is an index into the product's media groups, passed unchanged to
        // MediaGalleryFragment.
        position = intent.getIntExtra("imagePosition", 0);
	    
        // The fragment is added only on first creation. On recreation the framework restores the
        // fragment already attached to the frame's id, which is why that id must be stable.
        if (savedInstanceState == null) {
            fragment = MediaGalleryFragment.newInstance(product, position);            
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(ContentViewId, fragment).commit();
        }
	}
}
