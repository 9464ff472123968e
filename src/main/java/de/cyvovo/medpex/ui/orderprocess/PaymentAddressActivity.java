package de.cyvovo.medpex.ui.orderprocess;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ui.MedpexBaseActivity;
import de.greenrobot.event.util.ErrorDialogManager;

public class PaymentAddressActivity extends MedpexBaseActivity {

	private static final String fragmentTag = "AddressFragment";
	/**
	 * A resource id, so every instance's container shares it, in every process.
	 */
	private static final int ContentViewId = R.id.containerFragment;
	private Fragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ErrorDialogManager.attachTo(this); // User feedback for onEvent<ResultType>()-methods

		initializeActionBar(getString(R.string.actionitem_paymentAddress));

		// Programmatically create a container (FrameLayout) for the content view, and give the
		// container the given view id
		FrameLayout frame = new FrameLayout(this);
		frame.setId(ContentViewId);
		// Set the content view to the newly created container view
		setContentView(frame, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		boolean containsColdChainProduct = getIntent().getBooleanExtra("coldChainProduct", false);

		// Check whether the fragment we will be looking for has already been created
		fragment = getFragmentManager().findFragmentByTag(fragmentTag);

		// Create a new fragment if it was not already created
		if (fragment == null) {
			// The cold-chain flag goes into the fragment's arguments, so it survives recreation
			// along with the fragment.
			fragment = PaymentAddressFragment.newInstance(containsColdChainProduct);

			// Add the fragment to the content container
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(ContentViewId, fragment, fragmentTag).commit();
		}
	}
}
