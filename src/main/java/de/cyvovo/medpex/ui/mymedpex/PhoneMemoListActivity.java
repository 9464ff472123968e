/*
 * Hosts PhoneMemoListFragment in a full-screen frame and forwards positive clicks from the
 * empty-list dialog to it. The fragment is looked up by tag first, so after recreation the
 * restored fragment is reused and kept in the field instead of a second one being added. The
 * action bar home item returns to StartActivity, and other items go to the superclass.
 */
package de.cyvovo.medpex.ui.mymedpex;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ui.MedpexCartActivity;
import de.cyvovo.medpex.ui.StartActivity;
import de.cyvovo.medpex.util.EmptyListDialog;
import de.cyvovo.medpex.util.NoticeDialog;
import de.greenrobot.event.util.ErrorDialogManager;

/**
 * Android activity to display the memo lists stored on the phone
 *
 */
public class PhoneMemoListActivity extends MedpexCartActivity implements EmptyListDialog.NoticeDialogListener,
        NoticeDialog.NoticeDialogListener {

    /**
     * The same constant is used both to add and to find the fragment, so the two must match.
     */
    private static final String fragmentTag = "MemoListFragment";
    /**
     * A resource id, so a recreated activity gives its frame the same id and the restored fragment
     * finds its container.
     */
    private static final int ContentViewId = R.id.containerFragment;
    private Fragment fragment;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        ErrorDialogManager.attachTo(this, true);

        // create the container view
        FrameLayout frame = new FrameLayout( this );
        frame.setId( ContentViewId );

        // set as content view
        setContentView(frame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT ) );

        // retrieve the fragment within the frame
        fragment = getFragmentManager().findFragmentByTag(fragmentTag);

        // Null on first creation. After recreation the fragment manager has already restored the
        // fragment under the tag.
        if ( fragment == null ) {
            fragment = new PhoneMemoListFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(ContentViewId, fragment, fragmentTag);
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        boolean returnValue = true;

        switch ( item.getItemId() ) {
            case android.R.id.home:
                // back to main fragment
                Intent intent = new Intent( this, StartActivity.class );
                // CLEAR_TOP closes the activities above an existing StartActivity in the task
                // instead of stacking another one on top.
                intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity( intent );
                return true;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    /**
     * The cast depends on the field set in onCreate. In this activity the tag is only ever given
     * to a PhoneMemoListFragment, so the field holds one on both paths.
     */
    @Override
    public void onDialogPositiveClick( DialogFragment dialog ) {
        ((PhoneMemoListFragment) fragment).onDialogPositiveClick( dialog );
    }

    @Override
    public void onNoticeDialogClick( DialogFragment dialog ) {

    }
}
