/*
 * Lists the customer's memo lists held by the web service. Each onResume registers with the event
 * bus and requests all memo lists. The reply, or a backend failure, arrives on the main thread,
 * hides the progress header and shows the list container. A tapped row starts
 * OnlineMemoListDetailsActivity with the selected cart as an extra under INTENT_MEMOPAD, which the
 * details fragment reads back under the same string.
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
import android.widget.TextView;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfCart;
import de.cyvovo.medpex.webservice.webshopmodel.Cart;
import de.greenrobot.event.EventBus;

/**
 * Android fragment to show the list of online (web service) MemoLists
 *
 */
public class OnlineMemoListFragment extends ListFragment {

    /**
     * OnlineMemoListDetailsFragment.onCreate reads this extra with the same literal string, so
     * both places must be changed together.
     */
    public static final String INTENT_MEMOPAD = "selectedMemoList";

    private LinearLayout listContainer;
    private LinearLayout progressContainer;
    private ArrayOfCart carts;

    private OnlineMemoListListViewAdapter listViewAdapter;
    private LinearLayout emptyListContainer;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate( R.layout.fragment_recent_orderlist, null );

        progressContainer = (LinearLayout) view.findViewById( R.id.progress_header_normal );
        listContainer = (LinearLayout) view.findViewById( R.id.containerList );
        // The adapter is created here but bound in onActivityCreated, once the list view exists.
        listViewAdapter = new OnlineMemoListListViewAdapter( getActivity() );

        return view;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        setListAdapter( listViewAdapter );

        // The empty view comes from the inflated layout, so it can only be looked up after
        // onCreateView has returned that layout.
        emptyListContainer = (LinearLayout) getListView().getEmptyView();
        TextView emptyTitle;
        TextView emptyAdvice;

        emptyTitle = (TextView) emptyListContainer.findViewById( R.id.textViewEmptyListTitle );
        emptyAdvice = (TextView) emptyListContainer.findViewById( R.id.textViewEmptyListAdvice );
        emptyTitle.setText( getString( R.string.memolist_emptyOnlineListTitle ) );
        emptyAdvice.setText( getString( R.string.memolist_emptyListAdvice ) );

        // Starts hidden so the empty message does not show while the first request is still
        // pending.
        emptyListContainer.setVisibility( View.GONE );
    }

    @Override
    public void onResume() {

        super.onResume();

        // register to EventBus
        EventBus.getDefault().register( this );

        // send a request to the backend
        App.get().getRequestManager().requestAsyncCustomerMemopads();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister( this );
        super.onPause();
    }

    /**
     * Receive the MemoLists and publish them in the UI thread
     *
     * @param event contains the MemoLists
     */
    public void onEventMainThread( Events.CustomerMemopadsEvent event ) {

        // save the results of the web service call to a MemoList
        carts = event.carts;
        // Clearing first makes each response replace the rows. Without it, every later resume
        // would append the same lists again.
        listViewAdapter.clear();
        listViewAdapter.addItems( carts );

        progressContainer.setVisibility(View.GONE);
        listContainer.setVisibility( View.VISIBLE );
    }

    /**
     * On failure the list container is still shown, holding whatever rows the adapter already has.
     */
    public void onEventMainThread( Events.BackendFailureEvent event ) {
        progressContainer.setVisibility(View.GONE);
        listContainer.setVisibility( View.VISIBLE );

    }

    @Override
    public void onListItemClick( ListView l, View v, int position, long id ) {

        // open the expanded view of the selected list
        Intent intent = new Intent( getActivity(), OnlineMemoListDetailsActivity.class );

        // get the selected MemoList
        Cart selectedCart = listViewAdapter.getItem( position );

        // save MemoList to intent
        intent.putExtra( INTENT_MEMOPAD, selectedCart );
        startActivity( intent );
    }
}
