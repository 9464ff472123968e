/*
 * Builds a full-screen frame in code and, on first creation only, reads the cart's shipping limit,
 * total price and cold-chain flag from the launching intent and hands them to a new
 * ShippingFragment placed in that frame.
 */
package de.cyvovo.medpex.ui.orderprocess;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ui.MedpexBaseActivity;
import de.greenrobot.event.util.ErrorDialogManager;

/**
 * Hosts ShippingFragment in a frame with a resource id and passes the cart extras on to it.
 */
public class ShippingActivity extends MedpexBaseActivity
{
    /**
     * A resource id, shared by every instance of this activity in every process.
     */
    private static final int ContentViewId = R.id.containerFragment;
    private Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ErrorDialogManager.attachTo(this);

        initializeActionBar(getString(R.string.actionitem_mailingType));

        FrameLayout frame = new FrameLayout(this);
        frame.setId(ContentViewId);
        setContentView(frame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // After recreation the fragment manager restores the earlier fragment into the frame with
        // the same id, so adding another here would stack a second copy; the fragment field then
        // stays null.
        if(savedInstanceState == null)
        {
            Intent intent = getIntent();
            // This extra must hold a number as text, because ShippingFragment parses it with
            // Double.parseDouble.
            String shippingLimit = intent.getStringExtra("shippingLimitCart");
            int totalSum = intent.getIntExtra("totalPriceCart", 0);
            boolean containsColdChain = intent.getBooleanExtra("coldChainProduct", false);
            fragment = ShippingFragment.newInstance(shippingLimit, totalSum, containsColdChain);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(ContentViewId, fragment).commit();
        }
    }
}
