package de.cyvovo.medpex.ui.orderprocess;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ui.MedpexBaseActivity;
import de.greenrobot.event.util.ErrorDialogManager;

/**
 * An activity hosting the {@link DeliveryAddressFragment}.
 */
public class DeliveryAddressActivity extends MedpexBaseActivity {

	/**
	 * The view id of the fragment container.
	 */
	private static final int ContentViewId = R.id.containerFragment;

	/**
	 * The encapsulated fragment.
	 */
	private Fragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ErrorDialogManager.attachTo(this);

		initializeActionBar(getString(R.string.actionitem_deliveryAddress));

		FrameLayout frame = new FrameLayout(this);
		// The frame needs an id so the fragment transaction can target it. The resource id is the
		// same for every instance.
		frame.setId(ContentViewId);
		setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		boolean containsColdChainProduct = getIntent().getBooleanExtra(
				"coldChainProduct", false);

		// After a recreation the fragment manager restores the fragment itself, so adding it again
		// would create a duplicate. In that case the fragment field stays null.
		if (savedInstanceState == null) {
			fragment = DeliveryAddressFragment
					.newInstance(containsColdChainProduct);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(ContentViewId, fragment).commit();
		}

	}

}
