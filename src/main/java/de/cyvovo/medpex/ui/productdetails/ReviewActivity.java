/*
 * Hosts the review list for one article in a frame created in code. The review total, article code
 * and article name come from the intent extras "reviewQuantity" (default 0), "code" and
 * "articleName", and all three are passed on to ReviewFragment.newInstance.
 */
package de.cyvovo.medpex.ui.productdetails;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ui.MedpexCartActivity;
import de.greenrobot.event.util.ErrorDialogManager;

public class ReviewActivity extends MedpexCartActivity {
	private static final int ContentViewId = R.id.containerFragment;
	private Fragment fragment;
	private int resultCount;
	private String code;
	private String articleName;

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
	    
        resultCount = getIntent().getIntExtra("reviewQuantity", 0);
        code = getIntent().getStringExtra("code");
        articleName = getIntent().getStringExtra("articleName");
	    
        // The fragment is added only on first creation. After recreation the framework restores it
        // into the frame with the same resource id.
        if (savedInstanceState == null) {
            fragment = ReviewFragment.newInstance(resultCount, code, articleName);            
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(ContentViewId, fragment).commit();
        }
	}
	
}
