/*
 * Shows the payment methods offered for the current order and passes the chosen one on to the
 * shipping step. The delivery address, payment address and collective-order flag come from the
 * host activity's intent. Once the activity exists, they go with the stored cart to the request
 * manager, and the answer arrives as a PaymentSettingsEvent that fills the list under an advice
 * header. Events are received only between onResume and onPause. A credit card choice must first
 * pass a verification code dialog; other choices go straight to ShippingActivity with the host's
 * extras plus the chosen setting.
 */
package de.cyvovo.medpex.ui.orderprocess;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.util.AppUtils;
import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.webservice.webshopmodel.AdditionalParameters2stringMapEntry;
import de.cyvovo.medpex.webservice.webshopmodel.Address;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfAdditionalParameters2stringMapEntry;
import de.cyvovo.medpex.webservice.webshopmodel.PaymentSetting;
import de.cyvovo.medpex.webservice.webshopmodel.WS_Enums;
import de.greenrobot.event.EventBus;

public class PaymentMethodFragment extends ListFragment {

	/**
	 * The extra key under which the chosen PaymentSetting reaches the shipping step.
	 */
	public final static String INTENT_PAYMENT = "de.cyvovo.medpex.ui.mymedpex.selectedPayment";
	/**
	 * Preference key; a missing value counts as true, so the notice shows until false is first
	 * stored.
	 */
	public static final String FIRST_ORDER = "firstOrder";

	private View headerView;
	public View progress;
	private ProgressBar progressBar;
	private PaymentMethodListViewAdapter listViewAdapter;
	private Address deliveryAddress;
	private Address paymentAddress;
	private boolean hasPrescription;
	private boolean containsColdChainProduct;
	private boolean collectiveOrderCart;

	public static final PaymentMethodFragment newInstance(boolean hasPrescription, boolean containsColdChainProduct) {
		PaymentMethodFragment fragment = new PaymentMethodFragment();

		// Pass parameters to the fragment
		Bundle bundle = new Bundle(1);
		bundle.putBoolean("prescription", hasPrescription);
		bundle.putBoolean("coldChainProduct", containsColdChainProduct);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listViewAdapter = new PaymentMethodListViewAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_payment, null);
		progress = view.findViewById(R.id.progressWithHeader);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBarHeaderNormal);
		hasPrescription = getArguments().getBoolean("prescription");
		containsColdChainProduct = getArguments().getBoolean("coldChainProduct");
		Intent intent = getActivity().getIntent();
		collectiveOrderCart = intent.getBooleanExtra("isCollectiveOrderCart", false);
		deliveryAddress = (Address) intent.getSerializableExtra("deliveryAddress");
		// This key matches PaymentAddressFragment.INTENT_PAYMENT_ADDRESS, the key used for the
		// chosen payment address.
		paymentAddress = (Address) intent.getSerializableExtra("paymentAddress");

		boolean firstOrder = App.get().getPreferences().getBoolean(FIRST_ORDER, true);
		if (firstOrder) {
			// The flag is stored as false before the dialog is shown, so the notice appears only
			// once, even if the user leaves without pressing OK or the view is recreated.
			App.get().getPreferences().edit().putBoolean(FIRST_ORDER, false).commit();
			AlertDialog.Builder messageDialog = new AlertDialog.Builder(getActivity());
			messageDialog.setTitle("").setMessage(getString(R.string.payment_firstOrder)).setPositiveButton(
					getString(R.string.addressErrorMessageDialog_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both addresses must already be in the host intent, since createSimpleAddress is called
		// on each. The cart is loaded at the moment of the request, and the result is delivered
		// only after onResume has registered this fragment.
		App.get().getRequestManager().requestAsyncPaymentSettings(deliveryAddress.createSimpleAddress(),
				paymentAddress.createSimpleAddress(), App.get().getCartManager().loadCart(), collectiveOrderCart);
	}

	@Override
	public void onResume() {
		super.onResume();
		// register(this) covers every onEventMainThread method here, both settings events and
		// failure events.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position-1 because there's a header
		final PaymentSetting selectedPayment = listViewAdapter.getItem(position - 1);
		// The literal comes first, so a null paymentType goes to nextStep.
		if ("CreditCard".equals(selectedPayment.paymentType)) { // No translation needed
			showCreditCardDialog(selectedPayment);
		} else {
			nextStep(selectedPayment);
		}
	}

	public void showCreditCardDialog(final PaymentSetting selectedPayment) {
		final EditText input = new EditText(getActivity());
		input.setHint(getString(R.string.paymentmode_hintTextVerificationCode));
		// A plain text keyboard is used, so digits are not enforced.
		input.setInputType(InputType.TYPE_CLASS_TEXT);

		// The first additional parameter is read as the expected verification code length. Without
		// one it is null, the message names no length and every entered code is refused below.
		final AdditionalParameters2stringMapEntry verificationCodeLength = selectedPayment.additionalParameters == null
				|| selectedPayment.additionalParameters.isEmpty() ? null : selectedPayment.additionalParameters.getProperty(0);

		// With no length entry, the placeholder in the message is filled with an empty string.
		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.summary_confirmCreditCardVerificationCode))
				.setMessage(String.format(getString(R.string.summary_confirmCreditCardVerificationCodeMessage), verificationCodeLength == null ? "" : verificationCodeLength.value)).setView(input)
				.setPositiveButton(getString(R.string.summary_buttonConfirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String enteredCreditCardCode = input.getText().toString();
						// The code is checked only by length. A value of "3" accepts "123" and
						// rejects "12". A non-numeric value makes Integer.valueOf throw
						// NumberFormatException. An accepted code goes with the order, replacing an earlier one.
						if (verificationCodeLength != null && enteredCreditCardCode.length() == Integer.valueOf(verificationCodeLength.value)) {
							AdditionalParameters2stringMapEntry verificationCode = new AdditionalParameters2stringMapEntry();
							verificationCode.key = WS_Enums.AdditionalParameter.VerificationNumber;
							verificationCode.value = enteredCreditCardCode;
							// The new list holds exactly two entries, the length entry and then
							// the code, so any other parameters the setting had are dropped.
							selectedPayment.additionalParameters = new ArrayOfAdditionalParameters2stringMapEntry();
							selectedPayment.additionalParameters.add(verificationCodeLength);
							selectedPayment.additionalParameters.add(verificationCode);
							nextStep(selectedPayment);
						} else {
							// The credit card dialog has already closed, so after this notice the
							// user picks the method again to retry.
							AppUtils.showNoticeDialog(getFragmentManager(), getString(R.string.summary_wrongCreditCardVerificationCodeTitle),
									getString(R.string.summary_wrongCreditCardVerificationCodeMessage));
						}
					}
				}).setNegativeButton(getString(R.string.summary_buttonCancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	private void nextStep(PaymentSetting selectedPayment) {
		Intent intent = new Intent(getActivity(), ShippingActivity.class);
		// All host extras, including both addresses and the flags, are copied, so the shipping
		// step sees everything this step read plus the chosen payment.
		intent.putExtras(getActivity().getIntent());
		intent.putExtra(INTENT_PAYMENT, selectedPayment);
		startActivity(intent);
	}

	public void onEventMainThread(Events.PaymentSettingsEvent event) {
		progress.setVisibility(View.GONE);
		// The header and adapter are set up here rather than in onCreateView, so the list, with
		// its header added before the adapter, appears only when settings arrive.
		headerView = getActivity().getLayoutInflater().inflate(R.layout.list_header_advice, null);
		TextView advice = (TextView) headerView.findViewById(R.id.textViewAdvice);
		advice.setText(getString(R.string.payment_advice));
		getListView().addHeaderView(headerView, null, false);
		setListAdapter(listViewAdapter);
		listViewAdapter.setItems(event.settings);
	}

	public boolean hasPrescription() {
		return hasPrescription;
	}

	public boolean containsColdChainProduct() {
		return containsColdChainProduct;
	}

	public void onEventMainThread(Events.BackendFailureEvent event) {
		// Only the bar inside the progress view is hidden; the list keeps no adapter, since that
		// is set only when settings arrive.
		progressBar.setVisibility(View.GONE);
	}
}
