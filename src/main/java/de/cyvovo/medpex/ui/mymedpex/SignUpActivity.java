/*
 * Hosts SignUpFragment inside a full-screen FrameLayout created in code, under an action bar
 * titled with the new-customer text. The frame gets a fixed id so a fragment transaction can place
 * the fragment into it. The fragment is added only on first creation; after a recreation the
 * fragment manager restores it, and the fragment field then stays null.
 */
package de.cyvovo.medpex.ui.mymedpex;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ui.MedpexCartActivity;
import de.greenrobot.event.util.ErrorDialogManager;

public class SignUpActivity extends MedpexCartActivity {

	//region static values and members
	private static final int ContentViewId = R.id.containerFragment;
	private Fragment fragment;
	//endregion

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ErrorDialogManager.attachTo(this);

		initializeActionBar(getString(R.string.login_newCustomer));

		FrameLayout frame = new FrameLayout(this);
		// A fragment transaction needs a view id to find its container, and a frame built in code
		// has none until one is set here.
		frame.setId(ContentViewId);
		setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// On recreation, the fragment manager restores the existing fragment, so adding another
		// here would stack a second SignUpFragment in the frame.
		if (savedInstanceState == null) {
			fragment = new SignUpFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(ContentViewId, fragment).commit();
		}
	}
}
