/*
 * Hosts a single product detail fragment in a frame built in code and turns on up navigation in
 * the action bar when there is one. The product comes from the launching intent's "product" extra
 * and is passed to DetailFragment.newInstance. Search button clicks are forwarded to that
 * fragment, while the barcode button opens the scanner activity.
 */
package de.cyvovo.medpex.ui.productdetails;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.ui.MedpexCartActivity;
import de.cyvovo.medpex.ui.ScanditBarcodeActivity;
import de.greenrobot.event.util.ErrorDialogManager;

public class DetailActivity extends MedpexCartActivity {
	private static final String FRAGMENT_TAG = "DetailFragment";
	/**
	 * A resource id, so it stays the same when the activity is recreated, also in a new process.
	 */
	private static final int CONTENT_VIEW_ID = R.id.containerFragment;
	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        ErrorDialogManager.attachTo(this, true);

        FrameLayout frame = new FrameLayout(this);
           frame.setId(CONTENT_VIEW_ID);
           setContentView(frame, new ViewGroup.LayoutParams(
                   ViewGroup.LayoutParams.MATCH_PARENT,
                   ViewGroup.LayoutParams.MATCH_PARENT));

           if (getActionBar() != null) {
       		getActionBar().setDisplayHomeAsUpEnabled(true);
       		getActionBar().setDisplayShowTitleEnabled(false);
           }

           // After recreation the framework restores the fragment under its tag. Looking it up
           // first avoids adding a second copy and still sets the field that the click handlers
           // below use.
           fragment = getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
           if (fragment ==null) {
        	final Product product = (Product) getIntent().getSerializableExtra("product");
        	fragment = DetailFragment.newInstance(product);
               FragmentTransaction ft = getFragmentManager().beginTransaction();
               ft.add(CONTENT_VIEW_ID, fragment, FRAGMENT_TAG).commit();
           }
	}
	
	/**
	 * The cast relies on the field holding a DetailFragment, which both branches of onCreate
	 * provide.
	 */
	public void onStartSearchBarButtonClick(View view) {
		((DetailFragment) fragment).onStartSearchBarButtonClick(view);
	}
	
	public void onSearchButtonClick(View view) {
		((DetailFragment) fragment).onSearchButtonClick(view);
	}

	public void onBarcodeScannerButtonClick(View view) {
		final Intent scannerIntent = new Intent(this, ScanditBarcodeActivity.class);
		startActivity(scannerIntent);
	}
}
