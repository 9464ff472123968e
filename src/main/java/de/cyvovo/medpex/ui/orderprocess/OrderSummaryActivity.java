/*
 * Hosts the order summary screen: a FrameLayout with a fixed id becomes the content view, and an
 * OrderSummaryFragment is added to it under a tag. After the activity is recreated, the framework
 * restores the fragment, so onCreate looks it up by tag and adds a new one only when none is
 * found, which avoids a duplicate. Clicks in a notice dialog are forwarded to the fragment.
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

public class OrderSummaryActivity extends MedpexBaseActivity implements NoticeDialog.NoticeDialogListener{
	
	private Fragment fragment;
	private static final String fragmentTag = "OrderSummaryFragment";
	/**
	 * A resource id, the same in every process. A recreated activity gives its frame the same id,
	 * so the restored fragment reattaches to it.
	 */
	private static final int ContentViewId = R.id.containerFragment;
	
	
	@Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ErrorDialogManager.attachTo(this);	
        initializeActionBar(getString(R.string.actionitem_orderSummary));
        
        FrameLayout frame = new FrameLayout(this);
        frame.setId(ContentViewId);
        setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        fragment = getFragmentManager().findFragmentByTag(fragmentTag);
        
        if (fragment == null)
        {
        	fragment = new OrderSummaryFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
 
            ft.add(ContentViewId, fragment, fragmentTag)
                      .commit();
        }  	
    }

	/**
	 * The cast relies on the fragment found or created in onCreate being an OrderSummaryFragment.
	 */
	@Override
	public void onNoticeDialogClick(DialogFragment dialog) 
	{
		((OrderSummaryFragment)fragment).onNoticeDialogClick();
	}
}
