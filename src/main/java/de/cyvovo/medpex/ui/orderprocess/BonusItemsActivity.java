/*
 * Reads the item case from the "bonusItemsCase" extra, picks the matching action bar title, and
 * hosts a BonusItemsFragment in a frame created in code. The award title is first formatted with 0
 * points; the fragment later sets the real count from the backend. The fragment is added only on a
 * fresh start, since the fragment manager restores it after recreation.
 */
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
 * Hosts the bonus items list for the item case passed in the intent.
 */
public class BonusItemsActivity extends MedpexBaseActivity {
	private static final int ContentViewId = R.id.containerFragment;
	private Fragment fragment;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// error dialog manager
		ErrorDialogManager.attachTo(this, true);

		BonusItemsFragment.ItemCase itemCase = (BonusItemsFragment.ItemCase) getIntent().
				getSerializableExtra("bonusItemsCase");

		String title = null;

		// The extra must be present, because switching on a null enum throws a
		// NullPointerException.
		switch(itemCase){
			case SAMPLE:
				title = getString(R.string.samples_title);
				break;
			case BOOKLET:
				title = getString(R.string.booklets_title);
				break;
			case AWARD:
				title = String.format(getString(R.string.awards_title), 0);
				break;
			default:
				break;
		}

		initializeActionBar(title);

		FrameLayout frame = new FrameLayout(this);
		frame.setId(ContentViewId);
		setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));		

		// Adding it again after recreation would stack a second fragment on the restored one.
		if (savedInstanceState == null) {
			fragment = new BonusItemsFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(ContentViewId, fragment).commit();
		}
	}
}
