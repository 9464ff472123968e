/*
 * Lists the customer's past orders and opens the details screen for the one tapped. The fragment
 * is registered on EventBus only while resumed, and each resume requests the orders again. A
 * CustomerOrdersEvent replaces the adapter's contents, while a failure only swaps the progress
 * view for the list. A tap puts the selected Order into the intent under INTENT_ORDER, which
 * RecentOrdersDetailsFragment reads.
 */
package de.cyvovo.medpex.ui.mymedpex;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.webservice.webshopmodel.Order;
import de.greenrobot.event.EventBus;

public class RecentOrdersFragment extends ListFragment {

    //region *************************Statics and Members*************************
    private RecentOrdersListViewAdapter listViewAdapter;
    private LinearLayout progressContainer;
    private LinearLayout listContainer;
    private View emptyView;

    /**
     * The intent extra key, shared with RecentOrdersDetailsFragment, which reads the Order back
     * under the same key.
     */
    public static final String INTENT_ORDER = "selectedOrder";
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recent_orderlist, null);

        progressContainer = (LinearLayout) view.findViewById(R.id.progress_header_normal);
        listContainer = (LinearLayout) view.findViewById(R.id.containerList);

        listViewAdapter = new RecentOrdersListViewAdapter(getActivity());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setListAdapter(listViewAdapter);
        emptyView = getListView().getEmptyView();
        // Hides the list's empty view, so no empty message appears before any orders have been
        // delivered.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens before the request is sent, so the answer cannot arrive before this
        // fragment listens for it.
        EventBus.getDefault().register(this);
        App.get().getRequestManager().requestAsyncCustomerOrders();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    public void onEventMainThread(Events.CustomerOrdersEvent event) {
        // Clearing first keeps repeated resumes from adding the same orders twice.
        listViewAdapter.clear();
        listViewAdapter.addItems(event.orders);

        progressContainer.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(Events.BackendFailureEvent event) {
        // On failure, the list is shown with whatever it held before, which is empty on the first
        // load.
        progressContainer.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), RecentOrdersDetailsActivity.class);
        // This list has no header views, so the click position maps directly to the adapter
        // position.
        Order selectedOrder = listViewAdapter.getItem(position);
        intent.putExtra(INTENT_ORDER, selectedOrder);

        startActivity(intent);
    }

}
