/*
 * Shows one online memo list. The list passed in the launching intent supplies the id, and
 * onActivityCreated asks the request manager for that list's current contents while a progress
 * header is visible. The reply arrives as a CustomerMemopadEvent on the main thread, replaces the
 * stored cart, and buildList turns it into header, summary and product rows for the adapter. A
 * header button copies every entry of the current cart into the shopping cart. Other bus events
 * add single products, open product details or clear progress indicators, and they reach the
 * fragment only between onResume and onPause.
 */
package de.cyvovo.medpex.ui.mymedpex;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ui.orderprocess.OrderSummaryListItem;
import de.cyvovo.medpex.ui.productdetails.DetailActivity;
import de.cyvovo.medpex.util.AppUtils;
import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.util.PrescriptionConverter;
import de.cyvovo.medpex.webservice.webshopmodel.Cart;
import de.cyvovo.medpex.webservice.webshopmodel.CartEntry;
import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Android fragment to display the details of an online MemoList
 *
 */
public class OnlineMemoListDetailsFragment extends ListFragment {

    /**
     * Starts as the list read from the intent and is replaced by the web service result. The
     * all-to-cart button and buildList read whichever list is current at the time they run.
     */
    private Cart cart;
    private RecentOrdersDetailsListViewAdapter listViewAdapter;
    private LinearLayout progressContainer;
    private View headerView;

    private PrescriptionConverter prescriptionConverter;

    /**
     * Format strings read once here and filled by String.format in buildList: this one for the
     * total price, the next one for amount and price of each entry.
     */
    private String priceString;
    private String cartAmountPrice;

    private NumberFormat numberFormat;

    private Button allToCartButton;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // retrieve the expanded memo list saved in the intent
        cart = (Cart) getActivity().getIntent().getSerializableExtra( "selectedMemoList" );

        priceString = getString( R.string.summary_price );
        cartAmountPrice = getString( R.string.summary_amountAndPrice );

        // Always two fraction digits in the default locale, so a price of 3.5 is shown as 3.50, or
        // as 3,50 in a German locale.
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits( 2 );
        numberFormat.setMinimumFractionDigits( 2 );

        prescriptionConverter = new PrescriptionConverter();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View view = inflater.inflate( R.layout.fragment_order_summary, null );

        // create a new list view adapter
        listViewAdapter = new RecentOrdersDetailsListViewAdapter( getActivity() );

        // inflate header layout
        headerView = inflater.inflate( R.layout.list_header_single_button, null );

        progressContainer = (LinearLayout) view.findViewById( R.id.progress_header_order_summary );
        progressContainer.setVisibility( View.GONE );

        // The click reads the cart field when pressed, so once the memo list result has arrived it
        // adds the refreshed entries rather than those from the intent.
        allToCartButton = (Button) headerView.findViewById( R.id.buttonHeaderAction );
        allToCartButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                App.get().getCartManager().addCartEntriesToCart( cart.cartEntryList );
            }
        } );

        return view;
    }

    /**
     * Add an item from a MEMOPAD list directly to the cart.
     *
     * @param event the cart's event
     */
    public void onEventMainThread( Events.AddToCartEvent event ) {

        // A product without a code cannot be added; the user gets a short toast instead.
        if ( event.product.getCode() == null ) {
            Toast.makeText( getActivity(), getString( R.string.cart_couldnotbeadded ), Toast.LENGTH_SHORT ).show();
        } else {
            App.get().getCartManager().addItemToCart( event.product, event.prescription, event.amount );
        }
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        // The header is added before setListAdapter because older ListView versions reject
        // addHeaderView once an adapter is set. Passing false keeps the header row from being
        // selectable.
        getListView().addHeaderView( headerView, null, false );

        // inject the adapter to display the data
        setListAdapter( listViewAdapter );
        progressContainer.setVisibility( View.VISIBLE );
        // Uses the id of the list from the intent. The reply is handled in
        // onEventMainThread(CustomerMemopadEvent), which hides the progress header again.
        App.get().getRequestManager().requestAsyncCustomerMemopad( cart.id );
    }

    /**
     * Builds the rows in a fixed order: a title header, one MEMOPAD summary row, a products
     * header, then one CART row per entry. A list with two entries therefore yields five rows.
     * Name, date and total are placed in the code, prescription and title slots, and the adapter's
     * row types decide how each slot is shown.
     */
    private void buildList() {
        List<OrderSummaryListItem> listItems = new ArrayList<>();

        // create header item
        OrderSummaryListItem titleItem = new OrderSummaryListItem();
        titleItem.setType( OrderSummaryListItem.ListItemType.HEADER );
        titleItem.setPrescription( getString( R.string.memolist_detailsTitle ) );
        listItems.add( titleItem );

        // create MEMOPAD item
        OrderSummaryListItem memopadItem = new OrderSummaryListItem();
        memopadItem.setType( OrderSummaryListItem.ListItemType.MEMOPAD );
        memopadItem.setCode( cart.name );
        memopadItem.setPrescription( cart.date );
        // The total is formatted first and then inserted into the price format string.
        memopadItem.setTitle( String.format( priceString, numberFormat.format( cart.totalPrice ) ) );
        listItems.add( memopadItem );


        // create header item
        OrderSummaryListItem productsHeaderItem = new OrderSummaryListItem();
        productsHeaderItem.setType( OrderSummaryListItem.ListItemType.HEADER );
        productsHeaderItem.setPrescription( getString( R.string.memolist_productsHeader ) );
        listItems.add( productsHeaderItem );

        // create list items from ordered products
        for (CartEntry cartEntry : cart.cartEntryList ) {

            OrderSummaryListItem entryItem = new OrderSummaryListItem();
            entryItem.setType( OrderSummaryListItem.ListItemType.CART );
            entryItem.setTitle( cartEntry.product.name );
            entryItem.setAmountPrice( String.format( cartAmountPrice,
                    cartEntry.amount,
                    numberFormat.format( cartEntry.price ) ) );
            entryItem.setCode( cartEntry.product.code );
            // The adapter receives a numeric prescription index from the converter rather than the
            // raw prescription value.
            entryItem.setPrescriptionIndex( prescriptionConverter.getNumber( cartEntry.prescription ) );
            entryItem.setSaleable( cartEntry.saleable );

            listItems.add( entryItem );
        }

        // dump list items into ListViewAdapter
        listViewAdapter.addItems( listItems );
        // The complete row list is passed in one call and followed by a single refresh.
        listViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        // register to EventBus
        EventBus.getDefault().register( this );

        // stop the progress bar
        listViewAdapter.deactivateProgressBar();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister( this );
        super.onPause();
    }

    @Override
    public void onStart() {

        // force list to update
        listViewAdapter.notifyDataSetChanged();
        super.onStart();
    }

    /**
     * Handle the event received from the web service
     *
     * @param event contains the web service result and the MemoList
     */
    public void onEventMainThread( Events.CustomerMemopadEvent event ) {
        // write results into MemoList
        cart = event.customerMemopadResult.cart;

        // The loading header is hidden before any notice dialog opens, whether or not the result
        // carries messages.
        progressContainer.setVisibility(View.GONE);

        // A null message list means there is nothing to report. Each message opens its own notice
        // dialog, so three messages open three dialogs.
        if ( event.customerMemopadResult.messageList != null ) {
            for (String message : event.customerMemopadResult.messageList ) {
                AppUtils.showNoticeDialog( getFragmentManager(), getString( R.string.cart_productChangedTopic ), message );
            }
        }

        // convert list into a registered item and pass it on to the adapter
        buildList();
    }

    public void onEventMainThread( Events.MemoProductEvent event ) {

        // A product with a code opens its detail screen. Otherwise the row's progress indicator is
        // stopped so that the list can be used again.
        if ( event.product.getCode() != null ) {
            Intent intent = new Intent( getActivity(), DetailActivity.class );
            intent.putExtra( "product", event.product );
            startActivity( intent );
        } else {
            // product could not be found
            listViewAdapter.deactivateProgressBar();
        }
    }

    /**
     * On a backend failure both the header progress and the adapter's row progress are cleared,
     * and the existing rows stay as they are.
     */
    public void onEventMainThread( Events.BackendFailureEvent event ) {
        progressContainer.setVisibility(View.GONE);
        listViewAdapter.deactivateProgressBar();
    }
}
