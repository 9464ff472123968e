package de.cyvovo.medpex.ui.mymedpex;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ui.MedpexCartActivity;
import de.greenrobot.event.util.ErrorDialogManager;

public class CancellationTermsActivity extends MedpexCartActivity {
	/**
	 * A resource id, shared by every instance in every process, so a fragment restored after
	 * recreation finds a container with the same id.
	 */
	private static final int ContentViewId = R.id.containerFragment;
	private Fragment fragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ErrorDialogManager.attachTo(this, true);
		initializeActionBar(getString(R.string.cancellationterms_title));
		FrameLayout frame = new FrameLayout(this);
		frame.setId(ContentViewId);
		setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// After recreation the fragment manager restores the existing fragment. Adding another one
		// here would stack a duplicate.
		if (savedInstanceState == null) {
			fragment = new CancellationTermsFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(ContentViewId, fragment).commit();
		}
	}
}
