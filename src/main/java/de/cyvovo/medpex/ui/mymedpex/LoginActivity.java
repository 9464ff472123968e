/*
 * Hosts LoginFragment in a full-screen FrameLayout created in code, with the action bar titled
 * after the personal data entry.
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

public class LoginActivity extends MedpexCartActivity {
    /**
     * A resource id, so a fragment restored after recreation, also in a new process, still
     * matches its container.
     */
    private static final int ContentViewId = R.id.containerFragment;
    private Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ErrorDialogManager.attachTo(this);
        super.initializeActionBar(getString(R.string.mymedpex_btnPersonalData));
        FrameLayout frame = new FrameLayout(this);
        frame.setId(ContentViewId);
        setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The fragment is added only on a fresh start to avoid a second copy, since after
        // recreation the fragment manager restores the earlier one into the container with the
        // same id.
        if (savedInstanceState == null) {
            fragment = new LoginFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(ContentViewId, fragment).commit();
        }
    }
}
