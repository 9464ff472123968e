/*
 * Shows VoucherFragment in a full-screen frame under an action bar titled with the voucher string;
 * the fragment sets this activity's result and finishes it.
 */
package de.cyvovo.medpex.ui.orderprocess;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ui.MedpexBaseActivity;
import de.cyvovo.medpex.util.NoticeDialog;
import de.greenrobot.event.util.ErrorDialogManager;

public class VoucherActivity extends MedpexBaseActivity implements NoticeDialog.NoticeDialogListener
{
    /**
     * Differs from RESULT_CANCELED (0), RESULT_OK (-1) and RESULT_FIRST_USER (1), so the caller
     * can tell a removed voucher apart from an applied or cancelled one.
     */
    public static final int RESULT_VOUCHER_REMOVED = 2;
    private static final int ContentViewId = R.id.containerFragment;
    private Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ErrorDialogManager.attachTo(this);

        initializeActionBar(getString(R.string.voucher_title));

        FrameLayout frame = new FrameLayout(this);
        frame.setId(ContentViewId);
        setContentView(frame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Only on first creation; after recreation the fragment manager brings back the earlier
        // fragment into the frame with the same id.
        if(savedInstanceState == null)
        {
            fragment = new VoucherFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(ContentViewId, fragment).commit();
        }
    }

    @Override
    public void onNoticeDialogClick(DialogFragment dialog)
    {

    }
}
