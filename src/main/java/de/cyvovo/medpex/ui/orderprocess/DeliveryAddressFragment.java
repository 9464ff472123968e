/*
 * Shows the user's delivery addresses during checkout and passes the chosen one on to the payment
 * step. onActivityCreated asks the app's request manager for the addresses asynchronously, and the
 * answer arrives as a DeliveryAddressEvent on the main thread, which refills the adapter and hides
 * the progress view. Deleting an address and returning from the address editor each trigger
 * another asynchronous request, so the list is reloaded from a fresh response instead of being
 * changed locally. Backend failures are received for the whole fragment lifetime, while address
 * and deletion events are received only between onResume and onPause.
 */
package de.cyvovo.medpex.ui.orderprocess;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.webservice.webshopmodel.Address;
import de.cyvovo.medpex.webservice.webshopmodel.Status;
import de.greenrobot.event.EventBus;

public class DeliveryAddressFragment extends ListFragment {

	/**
	 * Extra key under which enterAddress passes the selected Address to PaymentMethodActivity.
	 */
	public static final String INTENT_DELIVERY_ADDRESS = "deliveryAddress";
    private DeliveryAddressListViewAdapter listViewAdapter;
    private View headerView;
    private Button newAddress;
    private TextView advice;
    private LinearLayout progressContainer;
    /**
     * The adapter reads this flag through containsColdChainProduct() to grey out and block
     * Packstation rows.
     */
    private boolean containsColdChainProduct;
    
    /**
     * Stores the flag in the arguments bundle, which the framework keeps when it recreates the
     * fragment through the no-argument constructor.
     */
    public static final DeliveryAddressFragment newInstance(boolean containsColdChainProduct)
    {
      DeliveryAddressFragment f = new DeliveryAddressFragment();
      Bundle bdl = new Bundle(1);
      bdl.putBoolean("coldChainProduct", containsColdChainProduct);
      f.setArguments(bdl);
      return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.listViewAdapter = new DeliveryAddressListViewAdapter(getActivity(), this);
        // Registered for the whole lifetime and removed in onDestroy, so a failure still hides the
        // progress view while the fragment is paused.
        EventBus.getDefault().register(this, Events.BackendFailureEvent.class);
    }
    
    @Override
    public void onDestroy()
    {
    	EventBus.getDefault().unregister(this, Events.BackendFailureEvent.class);
    	super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_shipping, null);
        this.progressContainer = (LinearLayout) view.findViewById(R.id.progressWithHeader);

        // The header holds the advice text and the new-address button; it is added to the list in
        // onActivityCreated, once getListView is available.
        this.headerView = inflater.inflate(R.layout.list_header_btn_advice, null);
        this.advice = (TextView)headerView.findViewById(R.id.textViewAdvice);
        this.advice.setText(getString(R.string.address_advice));
        this.newAddress = (Button)headerView.findViewById(R.id.buttonHeaderAction);
        // getArguments() is null unless the fragment was built by newInstance, and this call would
        // then throw.
        containsColdChainProduct = getArguments().getBoolean("coldChainProduct");
        
        newAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ChangeAddressActivity.class);
				// onActivityResult does not check request code 1 and reloads the addresses for
				// every result, including a cancel.
				startActivityForResult(intent, 1);
			}
		});
        
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        App.get().getRequestManager().requestAsyncDeliveryAddresses();
        // isSelectable is false so the header is not treated as a clickable item; it is added
        // before setListAdapter.
        getListView().addHeaderView(this.headerView, null, false);
        this.newAddress.setText(getString(R.string.address_newAddress));
        
        setListAdapter(listViewAdapter);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Matched by the unregister in onPause, so list updates and deletion results are handled
        // only while the fragment is resumed.
        EventBus.getDefault().register(this, Events.AddressDeletedEvent.class, Events.DeliveryAddressEvent.class);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        EventBus.getDefault().unregister(this, Events.AddressDeletedEvent.class, Events.DeliveryAddressEvent.class);
    }
    
    public void onEventMainThread(Events.AddressDeletedEvent event)
    {
    	// On a failed deletion the server message is shown, but the list is reloaded in both
    	// cases.
    	if (event.status.code != Status.StatusCode.OK)
    		Toast.makeText(getActivity(), event.status.message, Toast.LENGTH_LONG).show();
    	
    	App.get().getRequestManager().requestAsyncDeliveryAddresses();
    }
    
    /**
     * Called for a row tap and for the choose action in the adapter; all extras of the current
     * activity's intent are copied first, so earlier order data travels on with the address.
     */
    public void enterAddress(Address selectedAddress)
    {
		Intent intent = new Intent(getActivity(), PaymentMethodActivity.class);
    	intent.putExtras(getActivity().getIntent());
		intent.putExtra(INTENT_DELIVERY_ADDRESS, selectedAddress);
		getActivity().startActivity(intent);
    }
    
    public void onEventMainThread(Events.DeliveryAddressEvent event)
    {
        // Clearing before adding keeps repeated reloads from duplicating rows.
        listViewAdapter.clear();
        listViewAdapter.addItems(event.addresses);
        this.progressContainer.setVisibility(View.GONE);
    }
    
    public void onEventMainThread(Events.BackendFailureEvent event)
    {
    	this.progressContainer.setVisibility(View.GONE);
    	// clearAddressBeingDeleted does not notify, so the explicit notifyDataSetChanged rebuilds
    	// the rows and the text and checkbox of that row show again.
    	listViewAdapter.clearAddressBeingDeleted();
    	listViewAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
       // Reloads for any request code and result, so both the new-address request (1) and the edit
       // request (2) from the adapter refresh the list.
       App.get().getRequestManager().requestAsyncDeliveryAddresses();
    }

	public boolean containsColdChainProduct() {
		return containsColdChainProduct;
	}
}
