/*
 * Shows delivery costs by placing a delivery costs fragment in a full-screen frame under a titled
 * action bar. It uses the platform fragment manager, not the support one, which matches the
 * platform Fragment that fragment extends. The fragment is added only when there is no saved
 * state, so recreation reuses the restored one.
 */
package de.cyvovo.medpex.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.cyvovo.medpex.R;
import de.greenrobot.event.util.ErrorDialogManager;

public class DeliveryCostsActivity extends MedpexCartActivity {

	private static final int ContentViewId = R.id.containerFragment;

	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ErrorDialogManager.attachTo(this, true);

		initializeActionBar(getString(R.string.deliveryCosts_title));

		FrameLayout frame = new FrameLayout(this);
		frame.setId(ContentViewId);
		setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		if (savedInstanceState == null) {

			fragment = new DeliveryCostsFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(ContentViewId, fragment).commit();

		}

	}

}
