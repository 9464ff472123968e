/*
 * Hosts RecentOrdersDetailsFragment in a frame that is built in code and fills the screen, under
 * an action bar titled from a string resource. It attaches ErrorDialogManager using the
 * one-argument form, unlike the two sibling screens. It also acts as a NoticeDialog listener that
 * ignores clicks. The fragment is added only on first creation, so restoring it after recreation
 * does not add a second copy.
 */
package de.cyvovo.medpex.ui.mymedpex;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ui.MedpexCartActivity;
import de.cyvovo.medpex.util.NoticeDialog;
import de.greenrobot.event.util.ErrorDialogManager;

public class RecentOrdersDetailsActivity extends MedpexCartActivity implements NoticeDialog.NoticeDialogListener {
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
        ErrorDialogManager.attachTo(this);

        initializeActionBar(getString(R.string.recentorders_detailsTitle));

        FrameLayout frame = new FrameLayout(this);
        frame.setId(ContentViewId);
        setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // On recreation the restored fragment already exists, and adding it again would stack a
        // duplicate.
        if (savedInstanceState == null) {
            fragment = new RecentOrdersDetailsFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(ContentViewId, fragment).commit();
        }
    }

    @Override
    public void onNoticeDialogClick(DialogFragment dialog) {

    }
}
