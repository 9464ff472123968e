/*
 * Hosts one category product list fragment in a full-screen frame and passes on the filter map
 * from the launching intent. The frame gets the shared container id so the transaction can target
 * it. The fragment is added only on a fresh start, because after recreation the fragment manager
 * restores the one already attached.
 */
package de.cyvovo.medpex.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.cyvovo.medpex.R;
import de.greenrobot.event.util.ErrorDialogManager;

import java.util.HashMap;
import java.util.Map;

public class CategoryProductActivity extends MedpexCartActivity {

	private static final int ContentViewId = R.id.containerFragment;

	private Map<String, String> filterMap;

	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ErrorDialogManager.attachTo(this, true);

		FrameLayout frame = new FrameLayout(this);
		// Without this id, add() below would have no container view for the fragment.
		frame.setId(ContentViewId);
		setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		// If the intent has no filterMap extra, this is null and the fragment is created with
		// null.
		filterMap = (HashMap) getIntent().getSerializableExtra("filterMap");

		if (savedInstanceState == null) {

			fragment = CategoryListProductFragment.newInstance(filterMap);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(ContentViewId, fragment).commit();

		}
	}

}
