/*
 * Shows a ChangeAddressFragment that fills the whole screen and passes the callbacks from the
 * address error dialog and the address suggestions dialog on to it. On first creation a new
 * fragment is added to the frame. After recreation the fragment restored by the framework is found
 * again through the frame's fixed id. Every callback casts the held fragment to
 * ChangeAddressFragment.
 */
package de.cyvovo.medpex.ui.orderprocess;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ui.MedpexBaseActivity;
import de.cyvovo.medpex.util.AddressErrorMessageDialog;
import de.cyvovo.medpex.util.AddressSuggestionsDialog;
import de.greenrobot.event.util.ErrorDialogManager;

public class ChangeAddressActivity extends MedpexBaseActivity implements
		AddressErrorMessageDialog.NoticeDialogListener, AddressSuggestionsDialog.NoticeDialogListener {

	/**
	 * A resource id, so the id stays the same when the activity is recreated, in the same process
	 * or a new one, and findFragmentById can locate the restored fragment.
	 */
	private static final int ContentViewId = R.id.containerFragment;
	/**
	 * Set in onCreate before any dialog callback can arrive; the callbacks depend on it being that
	 * fragment.
	 */
	private Fragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Attached before the content is set up, so error events raised while the fragment starts
		// can be shown as dialogs on this activity.
		ErrorDialogManager.attachTo(this);
		initializeActionBar(getString(R.string.address_changeTitle));

		final FrameLayout frame = new FrameLayout(this);

		frame.setId(ContentViewId);
		setContentView(frame, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Adding a fragment again after a restore would stack a second copy on top of the one the
		// framework brings back.
		if (savedInstanceState == null) {
			fragment = new ChangeAddressFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(ContentViewId, fragment).commit();
		} else {
			// the restored fragment is re-attached by the framework
			fragment = getFragmentManager().findFragmentById(ContentViewId);
		}

	}

	@Override
	public void onErrorMessageDialogClick(DialogFragment dialog) {
		((ChangeAddressFragment) fragment).onErrorMessageDialogClick();
	}

	@Override
	public void onSuggestionsDialogLeaveUncorrected(DialogFragment dialog) {
		((ChangeAddressFragment) fragment)
				.onSuggestionsDialogLeaveUncorrected();

	}

	/**
	 * The index of the chosen suggestion is passed to the fragment unchanged.
	 */
	@Override
	public void onSuggestionsDialogCorrectAddress(DialogFragment dialog,
			int index) {
		((ChangeAddressFragment) fragment).onSuggestionsDialogCorrectAddress(index);
		
	}
}
