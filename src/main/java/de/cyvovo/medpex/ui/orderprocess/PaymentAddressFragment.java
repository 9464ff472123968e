/*
 * Lists the user's payment addresses in the order flow and lets one be chosen, with a header
 * button for creating a new one. Addresses are requested from the request manager and arrive as
 * EventBus events; the list is then cleared and refilled with Packstation entries dropped. Any
 * deletion, or any return from the address editor, triggers a fresh request. Backend failures are
 * received from creation to destruction, but address and deletion events only between onResume and
 * onPause. Choosing an address opens the delivery address step with the host's extras plus the
 * chosen address.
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
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfAddress;
import de.cyvovo.medpex.webservice.webshopmodel.Status;
import de.greenrobot.event.EventBus;

public class PaymentAddressFragment extends ListFragment {

	public final static String INTENT_PAYMENT_ADDRESS = "paymentAddress";
	public final static String INTENT_CREATE_PAYMENT_ADDRESS = "createPaymentAddress";

	private TextView advice;
	private Button newAddress;
	private LinearLayout progressContainer;
	private PaymentAddressListViewAdapter listViewAdapter;
	private View headerView;
	private boolean containsColdChainProduct;

	public static final PaymentAddressFragment newInstance(boolean containsColdChainProduct) {
		PaymentAddressFragment fragment = new PaymentAddressFragment();

		// Pass parameters to the fragment
		Bundle bundle = new Bundle(1);
		// The host passes its "coldChainProduct" intent extra here, and onCreateView reads it back
		// under the same key.
		bundle.putBoolean("coldChainProduct", containsColdChainProduct);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listViewAdapter = new PaymentAddressListViewAdapter(getActivity(), this);
		EventBus.getDefault().register(this, Events.BackendFailureEvent.class);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this, Events.BackendFailureEvent.class);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shipping, null);
		progressContainer = (LinearLayout) view.findViewById(R.id.progressWithHeader);
		headerView = inflater.inflate(R.layout.list_header_btn_advice, null);
		advice = (TextView) headerView.findViewById(R.id.textViewAdvice);
		advice.setText(getString(R.string.address_paymentAdvice));
		newAddress = (Button) headerView.findViewById(R.id.buttonHeaderAction);
		containsColdChainProduct = getArguments().getBoolean("coldChainProduct");
		newAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ChangeAddressActivity.class);
				intent.putExtra(INTENT_CREATE_PAYMENT_ADDRESS, true);
				startActivityForResult(intent, 1);
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The answer arrives as a PaymentAddressEvent, which reaches this fragment only after
		// onResume registers for it.
		App.get().getRequestManager().requestAsyncPaymentAddresses();
		// The header is added before setListAdapter, which older list views require. It is not
		// selectable, so address rows start at list position 1.
		getListView().addHeaderView(headerView, null, false);
		newAddress.setText(getString(R.string.address_newAddress));
		setListAdapter(listViewAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this, Events.AddressDeletedEvent.class, Events.PaymentAddressEvent.class);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this, Events.AddressDeletedEvent.class, Events.PaymentAddressEvent.class);
	}

	public void onEventMainThread(Events.AddressDeletedEvent event) {
		// A failed deletion shows the server's message, but the list is reloaded in either case so
		// it matches the server.
		if (event.status.code != Status.StatusCode.OK) {
			Toast.makeText(getActivity(), event.status.message, Toast.LENGTH_LONG).show();
		}
		App.get().getRequestManager().requestAsyncPaymentAddresses();
	}

	public void enterAddress(Address selectedAddress) {
		Intent intent = new Intent(getActivity(), DeliveryAddressActivity.class);
		// All extras of the host intent, such as "coldChainProduct", are copied first so that the
		// next step still sees them. The address is then added under INTENT_PAYMENT_ADDRESS.
		intent.putExtras(getActivity().getIntent());
		intent.putExtra(INTENT_PAYMENT_ADDRESS, selectedAddress);
		getActivity().startActivity(intent);
	}

	public void onEventMainThread(Events.PaymentAddressEvent event) {
		// Clearing first keeps repeated reloads from duplicating rows.
		listViewAdapter.clear();
		listViewAdapter.addItems(filterOutPackstations(event.addresses));
		progressContainer.setVisibility(View.GONE);
	}
	
	private ArrayOfAddress filterOutPackstations(ArrayOfAddress addresses) {
		ArrayOfAddress result = new ArrayOfAddress();
		for (Address address: addresses) {
			// The match is exact and case-sensitive: "Packstation" is dropped, while "packstation"
			// or "Home" is kept. The input list is left unchanged.
			if (!address.addressType.equals("Packstation")) {
				result.add(address);
			}
		}
		return result;
	}

	public void onEventMainThread(Events.BackendFailureEvent event) {
		// Hides the spinner and removes the deletion marker, so a row that showed a progress view
		// shows its address again. The adapter does not redraw by itself, hence the explicit
		// notify.
		progressContainer.setVisibility(View.GONE);
		listViewAdapter.clearAddressBeingDeleted();
		listViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads whatever the request code (1 from the header button, 2 from the adapter's edit
		// action) and whatever the result code, so a cancelled edit also refetches.
		App.get().getRequestManager().requestAsyncPaymentAddresses();
	}

	public boolean containsColdChainProduct() {
		return containsColdChainProduct;
	}
}
