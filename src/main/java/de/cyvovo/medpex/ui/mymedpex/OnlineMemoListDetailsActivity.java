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

/**
 * Android activity to show the details of the online (web service) MemoList
 *
 */
public class OnlineMemoListDetailsActivity extends MedpexCartActivity implements NoticeDialog.NoticeDialogListener {

    /**
     * A resource id, so a recreated activity keeps the same container id for the restored
     * fragment, also in a new process.
     */
    private static final int ContentViewId = R.id.containerFragment;
    private Fragment fragment;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        ErrorDialogManager.attachTo(this);

        // display title in action bar
        initializeActionBar( getString( R.string.memolist_detailsTitle ) );

        // create the container view
        FrameLayout frame = new FrameLayout( this );
        frame.setId( ContentViewId );

        // set as content view
        setContentView(frame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT ) );

        // Only on first creation. On recreation the fragment manager restores the fragment, so the
        // fragment field stays null.
        if ( savedInstanceState == null ) {
            fragment = new OnlineMemoListDetailsFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add( ContentViewId, fragment );
            ft.commit();
        }
    }

    /**
     * Required by NoticeDialogListener. Dialog clicks need no action here.
     */
    @Override
    public void onNoticeDialogClick( DialogFragment dialog ) {

    }
}
