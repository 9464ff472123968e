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
 * Android activity to show the online (web service) MemoLists
 *
 */
public class OnlineMemoListActivity extends MedpexCartActivity {

    /**
     * A resource id, so a recreated activity, in the same process or a new one, reuses the id.
     * The restored fragment then finds its container again.
     */
    private static final int ContentViewId = R.id.containerFragment;
    private Fragment fragment;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        ErrorDialogManager.attachTo(this, true);


        // display title in action bar
        initializeActionBar( getString( R.string.mymedpex_btnMemoListWeb ) );

        // create the container view
        FrameLayout frame = new FrameLayout( this );
        frame.setId( ContentViewId );

        // set as content view
        setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // After recreation the fragment manager restores the fragment itself, and adding another
        // would stack a duplicate. In that case the fragment field stays null.
        if ( savedInstanceState == null ) {
            fragment = new OnlineMemoListFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add( ContentViewId, fragment);
            ft.commit();
        }
    }
}
