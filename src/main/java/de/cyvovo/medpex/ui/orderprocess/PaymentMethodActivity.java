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

public class PaymentMethodActivity extends MedpexBaseActivity implements NoticeDialog.NoticeDialogListener {

    /**
     * A resource id, the same in every process and shared by all instances.
     */
    private static final int ContentViewId = R.id.containerFragment;
    private Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ErrorDialogManager.attachTo(this); // User feedback for onEvent<ResultType>()-methods

        initializeActionBar(getString(R.string.actionitem_payment));

        // Programmatically create a container (FrameLayout) for the content view, and give the given view id
        FrameLayout frame = new FrameLayout(this);
        frame.setId(ContentViewId);
        // Set the content view to the newly created container view
        setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Both flags default to false when the starting intent lacks them.
        boolean hasPrescription = getIntent().getBooleanExtra("prescription", false);
        boolean containsColdChainProduct = getIntent().getBooleanExtra("coldChainProduct", false);

        // Create a new fragment if there is no saved instance of the fragment to be reloaded
        if (savedInstanceState == null) {
            fragment = PaymentMethodFragment.newInstance(hasPrescription, containsColdChainProduct);

            // Add the fragment to the content container
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(ContentViewId, fragment).commit();
        }
    }

    /**
     * Required by NoticeDialogListener. Dialog clicks need no action in this activity.
     */
    @Override
    public void onNoticeDialogClick(DialogFragment dialog) {
    }
}
