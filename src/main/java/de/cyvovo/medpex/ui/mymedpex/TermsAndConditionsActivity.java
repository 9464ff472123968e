package de.cyvovo.medpex.ui.mymedpex;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ui.MedpexCartActivity;
import de.greenrobot.event.util.ErrorDialogManager;

/**
 * Shows the terms and conditions.
 */
public class TermsAndConditionsActivity extends MedpexCartActivity{
    /**
     * A resource id, the same in every process, so a recreated activity gives its frame the same
     * id that the restored fragment is attached to.
     */
    private static final int ContentViewId = R.id.containerFragment;
    private Fragment fragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // error dialog manager
        ErrorDialogManager.attachTo(this, true);

        initializeActionBar(getString(R.string.termsandconditions_title));

        FrameLayout frame = new FrameLayout(this);
        frame.setId(ContentViewId);
        setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // After recreation the fragment manager restores the old fragment into the frame, so
        // adding again would create a second one. In that case the fragment field stays null.
        if (savedInstanceState == null) {
        	fragment = new TermsAndConditionsFragment();        	
        	FragmentTransaction ft = getFragmentManager().beginTransaction();
        	ft.add(ContentViewId, fragment).commit();
        }
    }   
}
