/*
 * Hosts PrivacyTermsFragment in a frame that is built in code and fills the screen, under an
 * action bar titled from a string resource. It also attaches greenrobot's ErrorDialogManager to
 * the activity. The fragment is added only on first creation, so a fragment restored after
 * recreation is not joined by a second copy.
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

public class PrivacyTermsActivity extends MedpexCartActivity {
    /**
     * A single resource id shared by every instance, in every process. The restored fragment is
     * re-attached to the frame carrying this id.
     */
    private static final int ContentViewId = R.id.containerFragment;
    /**
     * Set only on first creation and stays null after the activity is recreated.
     */
    private Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ErrorDialogManager.attachTo(this, true);

        initializeActionBar(getString(R.string.privacyterms_title));

        FrameLayout frame = new FrameLayout(this);
        frame.setId(ContentViewId);
        setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // On recreation the restored fragment already exists, and adding it again would stack a
        // duplicate.
        if (savedInstanceState == null) {
            fragment = new PrivacyTermsFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(ContentViewId, fragment).commit();
        }
    }
}
