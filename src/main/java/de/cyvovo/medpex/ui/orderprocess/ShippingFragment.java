package de.cyvovo.medpex.ui.orderprocess;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.util.Events;
import de.greenrobot.event.EventBus;

/**
 * Shows the mailing types for the current cart. Picking one opens the order summary.
 */
public class ShippingFragment extends ListFragment
{
    public static final String INTENT_MAILING_TYPE = "mailingType";

    private ShippingListViewAdapter listViewAdapter;
    private double shippingLimit = 0;
    private int totalPrice = 0;
    private boolean containsColdChainProduct = false;

    private View headerView;
    private View progress;

    public static final ShippingFragment newInstance(String shippingLimitCart, int totalSum, boolean containsColdChain)
    {
        ShippingFragment f = new ShippingFragment();
        Bundle bdl = new Bundle(3);
        bdl.putString("shippingLimitCart", shippingLimitCart);
        bdl.putInt("totalPriceCart", totalSum);
        bdl.putBoolean("coldChainProduct", containsColdChain);
        f.setArguments(bdl);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Parsed without locale, so "12.50" works but "12,50" throws NumberFormatException. A
        // missing argument throws NullPointerException.
        shippingLimit = Double.parseDouble(getArguments().getString("shippingLimitCart"));
        totalPrice = getArguments().getInt("totalPriceCart", 0);
        containsColdChainProduct = getArguments().getBoolean("coldChainProduct");
        listViewAdapter = new ShippingListViewAdapter(getActivity());
        // Subscribed until onDestroy, so an answer that arrives while the screen is paused or
        // before it resumes still fills the list.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_shipping, null);
        progress = view.findViewById(R.id.progressWithHeader);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Sent each time the activity is created. The answer arrives on the bus as a
        // MailingTypeEvent or a BackendFailureEvent.
        App.get().getRequestManager().requestAsyncMailingTypes(
                App.get().getCartManager().loadCart());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Position counts the header as row 0. The header was added as not selectable, so only item
     * rows reach here, from 1 up.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id)
    {
        //call this method to know which list item is clicked on
        Intent intent = new Intent(getActivity(), OrderSummaryActivity.class);
        intent.putExtras(getActivity().getIntent()); //pass shipping information
        intent.putExtra(INTENT_MAILING_TYPE, listViewAdapter.getItem(position-1)); //pass member of mailingtype-list, position shifted by the header
        getActivity().startActivity(intent);
    }

    public void onEventMainThread(Events.MailingTypeEvent event)
    {
        // Only the answer to this screen's request counts: the order summary above it asks for
        // mailing types too.
        if (headerView != null)
            return;
        //add header to listview
        headerView = getActivity().getLayoutInflater().inflate(R.layout.list_header_advice, null);
        TextView advice = (TextView)headerView.findViewById(R.id.textViewAdvice);
        advice.setText(getString(R.string.shipping_advice));
        // The header goes in before setListAdapter because older platform versions throw if
        // addHeaderView comes after the adapter.
        getListView().addHeaderView(headerView, null, false);

        setListAdapter(listViewAdapter); //set listviewadapter as listadapter

        //add mailingtype-list members to list
        listViewAdapter.clear();
        // The clear above makes the answer replace the items instead of appending to them.
        listViewAdapter.addItems(event.mailingTypes);
        progress.setVisibility(View.GONE);
    }

    public void onEventMainThread(Events.BackendFailureEvent event)
    {
        // On failure only the progress view is hidden, and the list stays without items.
        progress.setVisibility(View.GONE);
    }
}
