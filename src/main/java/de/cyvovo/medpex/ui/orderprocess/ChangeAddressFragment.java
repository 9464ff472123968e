package de.cyvovo.medpex.ui.orderprocess;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.manager.LoginAssistant;
import de.cyvovo.medpex.util.AddressErrorMessageDialog;
import de.cyvovo.medpex.util.AddressSuggestionsDialog;
import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.webservice.webshopmodel.Address;
import de.cyvovo.medpex.webservice.webshopmodel.Status;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing the form for entering a (new) address.
 */
public class ChangeAddressFragment extends Fragment implements
		AdapterView.OnItemSelectedListener {

	// addressTypes
	public static final String ADDRESSTYPE_PRIVATE = "Private";
	public static final String ADDRESSTYPE_COMPANY = "Company";
	public static final String ADDRESSTYPE_POSTOFFICE = "Postoffice";
	public static final String ADDRESSTYPE_PACKSTATION = "Packstation";

	// Titles
	public static final String TITLE_MALE = "mr";
	public static final String TITLE_FEMALE = "mrs";

    public static final String Pwd = "password";
    public static final String E_Mail = "email";

	private EditText               postNumber;
	private EditText               company;
	private EditText               street;
	private EditText               streetNumber;
	private EditText               postofficeNumber;
	private EditText               packstationNumber;
	private EditText               firstName;
	private EditText               lastName;
	private EditText               addressAddition;
	private EditText               postalCode;
	private EditText               city;
	private EditText               phone;
	private EditText               email1;

	private CheckBox               defaultPaymentAddress;
	private CheckBox               defaultDeliveryAddress;

	private Spinner                spinner;
	private Button                 saveAddress;

	private RadioButton            maleRB;

	private LinearLayout           streetLayout;
	private LinearLayout           packstationLayout;
	private LinearLayout           postofficeLayout;

	private String                 invalidField;
	private String                 emptyField;
	private String                 wrongPostalCode;

	private String                 addressType;
	private boolean                isNewAddress;
	private Address                oldAddress;
	private Address                newAddress;

	private View                   progressContainer;

	private View                   containerEditTexts;

	// list of API suggestions for an invalid address
	private List<String>           formattedSuggestionList              = null;

	// splitted address suggestions
	private List<String[]>         splittedSuggestionList               = null;

	// indicating whether a payment address is being created
	boolean createPaymentAddress;

	public ChangeAddressFragment() {
		isNewAddress = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The "editAddress" extra alone switches the form to edit mode. Without it, the
		// constructor's default of a new address stays in effect and oldAddress stays null.
		if (getActivity().getIntent().hasExtra("editAddress")) {
			isNewAddress = false;
			oldAddress = (Address) getActivity().getIntent()
					.getSerializableExtra("editAddress");
		}

		createPaymentAddress = getActivity().getIntent().getBooleanExtra(
				"createPaymentAddress", false);

		// get error messages for invalid fields
		invalidField = " " + getString(R.string.newaccount_invalidField);
		emptyField = " " + getString(R.string.newaccount_emptyField);
		wrongPostalCode = " "
				+ getString(R.string.newaccount_invalidFieldPostalCode);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_change_address, null);

		progressContainer = view
				.findViewById(R.id.progress_header_normal);

		containerEditTexts = view.findViewById(R.id.containerEditTexts);

		LoginAssistant loginAssistant = new LoginAssistant(App.get()
				.getPreferences());

		String username = loginAssistant.getLogin();

		// init view
		initView(view);

		// initView must run first, because initData and the email prefill write into the widgets
		// it looks up. A new address starts with the login name as its email.
		if (isNewAddress == false) {
			initData();
		} else {
			email1.setText(username);
		}

		return view;
	}

	/**
	 * Insert old address data into the according UI elements.
	 */
	private void initData() {
		// oldAddress.addressType must not be null here. Any type other than Company, Packstation
		// or Postoffice is shown as a private address at spinner position 0.
		if (oldAddress.addressType.equals(ADDRESSTYPE_COMPANY)) {
			spinner.setSelection(1);
			company.setText(oldAddress.company);
			street.setText(oldAddress.street);
			streetNumber.setText(oldAddress.streetnumber);
		} else if (oldAddress.addressType.equals(ADDRESSTYPE_PACKSTATION)) {
			spinner.setSelection(2);
			// Packstation and Postoffice addresses keep the post number in company and the station
			// or office number in streetnumber. This mirrors the mapping in saveAddress.
			postNumber.setText(oldAddress.company);
			packstationNumber.setText(oldAddress.streetnumber);
		} else if (oldAddress.addressType.equals(ADDRESSTYPE_POSTOFFICE)) {
			spinner.setSelection(3);
			postNumber.setText(oldAddress.company);
			postofficeNumber.setText(oldAddress.streetnumber);
		} else {
			spinner.setSelection(0);
			street.setText(oldAddress.street);
			streetNumber.setText(oldAddress.streetnumber);
		}

		// Checking the female button unchecks the male one, which the form checks by default and
		// saveAddress reads.
		((RadioButton) containerEditTexts.findViewById(R.id.radioButtonFemale))
				.setChecked(TITLE_FEMALE.equals(oldAddress.title));
		firstName.setText(oldAddress.firstname);
		lastName.setText(oldAddress.lastname);
		addressAddition.setText(oldAddress.appartment);
		postalCode.setText(oldAddress.postalcode);
		city.setText(oldAddress.city);

		phone.setText(oldAddress.phone);
		email1.setText(oldAddress.email);

		defaultPaymentAddress.setChecked(oldAddress.defaultPaymentAddress);
		defaultDeliveryAddress.setChecked(oldAddress.defaultDeliveryAddress);

	}

	/**
	 * Initialize the fragments view.
	 * 
	 * @param view
	 *            The fragments root view.
	 */
	public void initView(View view) {

		streetLayout = (LinearLayout) view.findViewById(R.id.linearLayoutStreet);

		packstationLayout = (LinearLayout) view
				.findViewById(R.id.linearLayoutPackStation);
		packstationLayout.setVisibility(View.GONE);

		postofficeLayout = (LinearLayout) view
				.findViewById(R.id.linearLayoutPostoffice);
		postofficeLayout.setVisibility(View.GONE);

		maleRB = (RadioButton) view.findViewById(R.id.radioButtonMale);
		spinner = (Spinner) view.findViewById(R.id.spinnerPrescription);

		setUpSpinner();

		spinner.setOnItemSelectedListener(this);

		firstName = (EditText) view.findViewById(R.id.editTextFirstName);
		lastName = (EditText) view.findViewById(R.id.editTextLastName);

		postNumber = (EditText) view.findViewById(R.id.editTextPostNumber);
		postNumber.setVisibility(View.GONE);

		company = (EditText) view.findViewById(R.id.editTextCompany);
		company.setVisibility(View.GONE);
		
		addressAddition = (EditText) view
				.findViewById(R.id.editTextAdressAddition);

		street = (EditText) view.findViewById(R.id.editTextStreet);

		streetNumber = (EditText) view.findViewById(R.id.editTextStreetNumber);

		packstationNumber = (EditText) view
				.findViewById(R.id.editTextPackstationNumber);

		postofficeNumber = (EditText) view
				.findViewById(R.id.editTextPostofficeNumber);

		postalCode = (EditText) view.findViewById(R.id.editTextPostalCode);

		city = (EditText) view.findViewById(R.id.editTextCity);

		phone = (EditText) view.findViewById(R.id.editTextPhone);
		email1 = (EditText) view.findViewById(R.id.editTextEMailAdress1);

		defaultPaymentAddress = (CheckBox) view.findViewById(R.id.checkBox1);
		defaultDeliveryAddress = (CheckBox) view.findViewById(R.id.checkBox2);

		saveAddress = (Button) view.findViewById(R.id.buttonSaveAddress);
		saveAddress.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleSaveAddress();
			}
		});
	}

	/**
	 * Handles the click on the input confirmation button. Checks, if all
	 * required fields are filled and shows error messages if not.
	 */
	public void handleSaveAddress() {
		// check whether every important field contains some text
		if (checkNotEmpty()) {
			// create an address object
			saveAddress();
		}
	}

	/**
	 * Show the progress and saves the address.
	 */
	private void saveAddress() {
		// The form stays hidden until a BackendFailureEvent or a non-OK CreateOrUpdateAddressEvent
		// shows it again. An OK response closes the activity instead.
		showProgress(true);

		if (isNewAddress) {
			newAddress = new Address();
		} else {
			// In edit mode the form values are written into oldAddress itself. Fields not set
			// below, such as country, keep their earlier values.
			newAddress = oldAddress;
		}

		// set the title according to the male radio button state
		if (maleRB.isChecked()) {
			newAddress.title = TITLE_MALE;
		} else {
			newAddress.title = TITLE_FEMALE;
		}

		newAddress.firstname = firstName.getText().toString();
		newAddress.lastname = lastName.getText().toString();

		newAddress.appartment = addressAddition.getText().toString();

		// handle addrType specific data
		if (ADDRESSTYPE_PRIVATE.equals(addressType)) {
			newAddress.addressType = ADDRESSTYPE_PRIVATE;
			newAddress.company = null;
			newAddress.street = street.getText().toString();
			newAddress.streetnumber = streetNumber.getText().toString();

		} else if (ADDRESSTYPE_COMPANY.equals(addressType)) {
			newAddress.addressType = ADDRESSTYPE_COMPANY;
			newAddress.company = company.getText().toString();
			newAddress.street = street.getText().toString();
			newAddress.streetnumber = streetNumber.getText().toString();

		} else if (ADDRESSTYPE_PACKSTATION.equals(addressType)) {
			newAddress.addressType = ADDRESSTYPE_PACKSTATION;
			newAddress.company = postNumber.getText().toString();
			// Packstation and Postoffice addresses carry a fixed street text instead of user
			// input.
			newAddress.street = "Packstation";
			newAddress.streetnumber = packstationNumber.getText().toString();

		} else if (ADDRESSTYPE_POSTOFFICE.equals(addressType)) {
			newAddress.addressType = ADDRESSTYPE_POSTOFFICE;
			newAddress.company = postNumber.getText().toString();
			newAddress.street = "Postoffice";
			newAddress.streetnumber = postofficeNumber.getText().toString();
		}

		newAddress.postalcode = postalCode.getText().toString();
		newAddress.city = city.getText().toString();

		// set the country to Germany
		if (newAddress.country == null) {
			newAddress.country = "de";
		}

		newAddress.phone = phone.getText().toString();
		newAddress.email = email1.getText().toString();

		newAddress.defaultPaymentAddress = defaultPaymentAddress.isChecked();
		newAddress.defaultDeliveryAddress = defaultDeliveryAddress.isChecked();

		// request asynchronously the creation of the new address
		App.get().getRequestManager().requestAsyncCreateOrUpdateAddress(newAddress);

	}

	/**
	 * Check whether all relevant fields are valid
	 * 
	 * @return True, when all relevant fields are valid.
	 */
	public boolean checkNotEmpty() {
		// All failing fields are collected first and then shown together in one toast, not stopped
		// at the first error.
		boolean result = false;

		StringBuilder stringBuilder = new StringBuilder();

		// check first name and regular expression
		if ("".equals(firstName.getText().toString())) {
			stringBuilder.append(firstName.getHint() + emptyField + "\n");
		} else if (!firstName.getText().toString()
				.matches("[\\w \"*+-.,:;/]{1,50}")) {
			stringBuilder.append(firstName.getHint() + invalidField + "\n");
		}

		// check last name and regular expression
		if ("".equals(lastName.getText().toString())) {
			stringBuilder.append(lastName.getHint() + emptyField + "\n");
		} else if (!lastName.getText().toString()
				.matches("[\\w \"*+-.,:;/]{1,50}")) {
			stringBuilder.append(lastName.getHint() + invalidField + "\n");
		}

		// check company and regular expression
		if (ADDRESSTYPE_COMPANY.equals(addressType)
				&& "".equals(company.getText().toString())) {
			stringBuilder.append(company.getHint() + emptyField + "\n");

		} else if (ADDRESSTYPE_COMPANY.equals(addressType)
				&& !company.getText().toString()
						.matches("^[\\w \"'*+-.,:;/&amp;()]{1,100}")) {
			stringBuilder.append(company.getHint() + invalidField + "\n");
		}

		// check post number / package station number
		if (ADDRESSTYPE_PACKSTATION.equals(addressType)
				|| ADDRESSTYPE_POSTOFFICE.equals(addressType)) {
			if ("".equals(postNumber.getText().toString())) {
				stringBuilder.append(postNumber.getHint() + emptyField + "\n");
			} else if (!postNumber.getText().toString()
					.matches("^[0-9]{1,50}$")) {
				stringBuilder.append(postNumber.getHint() + invalidField + "\n");
			}

			if (ADDRESSTYPE_PACKSTATION.equals(addressType)) {
				if ("".equals(packstationNumber.getText().toString())) {
					// The selected spinner label is prefixed so the station number message names
					// the address type it belongs to.
					stringBuilder.append(spinner.getSelectedItem().toString()
							+ " " + packstationNumber.getHint() + emptyField
							+ "\n");
				} else if (!packstationNumber.getText().toString()
						.matches("^[0-9]{1,50}$")) {
					stringBuilder.append(spinner.getSelectedItem().toString()
							+ " " + packstationNumber.getHint() + invalidField
							+ "\n");
				}
			} else {
				if ("".equals(postofficeNumber.getText().toString())) {
					stringBuilder.append(spinner.getSelectedItem().toString()
							+ " " + postofficeNumber.getHint() + emptyField
							+ "\n");
				} else if (!postofficeNumber.getText().toString()
						.matches("^[0-9]{1,50}$")) {
					stringBuilder.append(spinner.getSelectedItem().toString()
							+ " " + postofficeNumber.getHint() + invalidField
							+ "\n");
				}
			}
		} else {

			// check street and regular expression
			if ("".equals(street.getText().toString())) {
				stringBuilder.append(street.getHint() + emptyField + "\n");
			} else if (!street.getText().toString()
					.matches("^[\\w \"'*+-.,:;/&amp;()]{1,50}")) {
				stringBuilder.append(street.getHint() + invalidField + "\n");
			}

			// check street number and regular expression
			if ("".equals(streetNumber.getText().toString())) {
				stringBuilder.append(streetNumber.getHint() + emptyField + "\n");
			} else if (!streetNumber.getText().toString()
					.matches("^[\\w \"'*+-.,:;/&amp;()]{1,10}")) {
				stringBuilder.append(streetNumber.getHint() + invalidField
						+ "\n");
			}
		}

		// check postal code
		if ("".equals(postalCode.getText().toString())) {
			stringBuilder.append(postalCode.getHint() + emptyField + "\n");
		} else if (postalCode.getText().toString().length() != 5) {
			// The length check comes before the digit check, so "1234" gets the dedicated postal
			// code message while "12a45" gets the generic invalid-field message.
			stringBuilder.append(wrongPostalCode + "\n");
		} else if (!postalCode.getText().toString()
				.matches("^[0-9]{5}")) {
			stringBuilder.append(postalCode.getHint() + invalidField + "\n");
		}

		// check city and regular expression
		if ("".equals(city.getText().toString())) {
			stringBuilder.append(city.getHint() + emptyField + "\n");
		} else if (!city.getText().toString()
				.matches("^[\\w \"'*+-.,:;/&amp;()]{1,100}")) {
			stringBuilder.append(city.getHint() + invalidField + "\n");
		}

		// check phone and regular expression
		if ("".equals(phone.getText().toString())) {
			stringBuilder.append(phone.getHint() + emptyField + "\n");
		} else if (!phone.getText().toString().matches("^[\\w \"'*+-.,:;/&amp;()]{1,100}")) {
			stringBuilder.append(phone.getHint() + invalidField + "\n");
		}

		// check email and regular expression
		if ("".equals(email1.getText().toString())) {
			stringBuilder.append(email1.getHint() + emptyField + "\n");
		} else if (!email1.getText().toString().matches(".+@.+\\..{2,}")
				|| email1.getText().toString().length() > 100) {
			stringBuilder.append(email1.getHint() + invalidField + "\n");
		}

		// An empty builder means no field produced a message.
		if ("".equals(stringBuilder.toString())) {
			result = true;
		} else {
			Toast.makeText(getActivity(), stringBuilder.toString(),
					Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	/**
	 * Hide the edittext container and show a waiting container.
	 * 
	 * @param showProgress
	 */
	public void showProgress(boolean showProgress) {
		if (showProgress) {
			containerEditTexts.setVisibility(View.GONE);
			progressContainer.setVisibility(View.VISIBLE);
		} else {
			containerEditTexts.setVisibility(View.VISIBLE);
			progressContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles the {@link Events.BackendFailureEvent}. Hides the progress indicator and
	 * shows the input form again.
	 * 
	 * @param event
	 *            The {@link Events.BackendFailureEvent}.
	 */
	public void onEventMainThread(Events.BackendFailureEvent event) {
		showProgress(false);
	}

	/**
	 * Handles the CreateOrUpdateAddressEvent. Returns to the previous screen
	 * if the address was successfully saved, otherwise hides the progress
	 * indicator and shows an error message on an address creation error.
	 * 
	 * @param event
	 *            The {@link Events.CreateOrUpdateAddressEvent} containing the server's
	 *            response
	 */
	public void onEventMainThread(Events.CreateOrUpdateAddressEvent event) {

		// check status code
		if (event.status.status.code == Status.StatusCode.OK) {
			// OK closes the activity and returns to the previous screen.
			getActivity().finish();
		} else {
			showProgress(false);

			if (event.status.status.code == Status.StatusCode.ADDRESS_CREATION_ERROR) {
				// Both lists are recreated on every creation error, so suggestions from an earlier
				// attempt never carry over.
				formattedSuggestionList = new ArrayList<String>();
				splittedSuggestionList = new ArrayList<String[]>();

				if (event.status.suggestionList != null) {
					processSuggestionList(event.status.suggestionList);
				}
				// The error dialog is shown even without suggestions. Its OK button then opens an
				// empty suggestions dialog through onErrorMessageDialogClick.
				showAddressErrorMessageDialog(event.status.status.message);
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed, so this fragment receives no response events while
		// paused.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Create and show a AddressErrorMessageDialog alert dialog containing the given
	 * error message.
	 * 
	 * @param errorMessage
	 *            The API's error message.
	 */
	public void showAddressErrorMessageDialog(String errorMessage) {

		// create the new dialog instance
		AddressErrorMessageDialog dialog = new AddressErrorMessageDialog();

		// create bundle for the error message parameter
		Bundle args = new Bundle();
		args.putString("errorMessage", errorMessage);

		// bind and show dialog
		dialog.setArguments(args);
		dialog.show(getFragmentManager(), "AddressErrorMessageDialog");
	}

	/**
	 * Handles the click of the OK button from the {@link AddressErrorMessageDialog}.
	 */
	public void onErrorMessageDialogClick() {

		// create the new dialog instance
		AddressSuggestionsDialog dialog = new AddressSuggestionsDialog();

		// check whether suggestions are available
		if (formattedSuggestionList != null && !formattedSuggestionList.isEmpty()) {
			// create the bundle argument
			Bundle args = new Bundle();
			args.putStringArrayList("suggestions",
					(ArrayList<String>) formattedSuggestionList);
			dialog.setArguments(args);
		}
		dialog.show(getFragmentManager(), "AddressSuggestionsDialog");
	}

	/**
	 * Extracts the valid address data from the suggestion list.
	 * 
	 * @param suggestionList
	 *            The list of address suggestions.
	 */
	public void processSuggestionList(List<String> suggestionList) {
		// build the according strings
		for (String addr : suggestionList) {
			// A "-" entry ends the usable suggestions, and every entry after it is ignored.
			if ("-".equals(addr)) {
				break;
			} else {
				StringBuilder suggestion = new StringBuilder();
				// Each entry is expected as "street|number|postal code|city". For example,
				// "Hauptstr|5|12345|Berlin" becomes "Hauptstr 5, 12345 Berlin". Entries that do
				// not split into exactly four parts are skipped from both lists, which keeps
				// indices aligned. Because split drops trailing empty strings, "a|b|c|" yields
				// three parts and is skipped.
				String[] splittedAddr = addr.split("\\|");
				if (splittedAddr.length == 4) {
					if (splittedSuggestionList == null) {
						splittedSuggestionList = new ArrayList<String[]>();
					}
					splittedSuggestionList.add(splittedAddr);

					suggestion.append(splittedAddr[0]).append(" ");
					suggestion.append(splittedAddr[1]).append(", ");
					suggestion.append(splittedAddr[2]).append(" ");
					suggestion.append(splittedAddr[3]);

					if (formattedSuggestionList == null) {
						formattedSuggestionList = new ArrayList<String>();
					}
					formattedSuggestionList.add(suggestion.toString());
				}
			}
		}
	}

	/**
	 * Saves the original address in case, no correct / valid address could be
	 * found.
	 */
	public void onSuggestionsDialogLeaveUncorrected() {
		// The unchanged newAddress is sent again with the flag set and without running
		// checkNotEmpty.
		newAddress.addressAlreadyChecked = true;
		App.get().getRequestManager().requestAsyncCreateOrUpdateAddress(newAddress);
	}

	/**
	 * Update address, based on the browsed suggestion items.
	 * 
	 * @param index
	 *            Position of the selected suggestion.
	 */
	public void onSuggestionsDialogCorrectAddress(int index) {
		// set the correct street, number, postal code and city values
		String[] suggestion = splittedSuggestionList.get(index);

		// Only street, number, postal code and city are replaced. Every other form value is kept
		// and read again by saveAddress, which does not run checkNotEmpty.
		street.setText(suggestion[0]);
		streetNumber.setText(suggestion[1]);
		postalCode.setText(suggestion[2]);
		city.setText(suggestion[3]);

		// save the modified address
		saveAddress();
	}

	/**
	 * Set the values for the address spinner and assigns an adapter to the spinner.
	 */
	private void setUpSpinner() {
		// create a default spinner adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item);

		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		String[] stringArray = getActivity().getResources().getStringArray(
				R.array.changeaddress_spinner_options_type);

		// add the items to show
		adapter.add(stringArray[0]);
		adapter.add(stringArray[1]);

		// packstation and postoffice are not offered for payment addresses
		if (!createPaymentAddress) {
			adapter.add(stringArray[2]);
			adapter.add(stringArray[3]);
		}

		// set the created adapter to the spinner
		spinner.setAdapter(adapter);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// Positions outside 0 to 3 leave addressType unchanged.
		switch (pos) {
		case 0:
			addressType = ADDRESSTYPE_PRIVATE;
			break;
		case 1:
			addressType = ADDRESSTYPE_COMPANY;
			break;
		case 2:
			addressType = ADDRESSTYPE_PACKSTATION;
			break;
		case 3:
			addressType = ADDRESSTYPE_POSTOFFICE;
			break;
		default:
			break;
		}

		if (addressType.equals(ADDRESSTYPE_COMPANY)) {
			company.setVisibility(View.VISIBLE);
		} else {
			company.setVisibility(View.GONE);
		}

		if (addressType.equals(ADDRESSTYPE_PACKSTATION)
				|| addressType.equals(ADDRESSTYPE_POSTOFFICE)) {
			postNumber.setVisibility(View.VISIBLE);

			streetLayout.setVisibility(View.GONE);

			// Packstations and Postoffices are not allowed to be set as default
			// payment address
			defaultPaymentAddress.setChecked(false);
			defaultPaymentAddress.setEnabled(false);

			if (addressType.equals(ADDRESSTYPE_PACKSTATION)) {
				packstationLayout.setVisibility(View.VISIBLE);
				postofficeLayout.setVisibility(View.GONE);

			} else {
				postofficeLayout.setVisibility(View.VISIBLE);
				packstationLayout.setVisibility(View.GONE);

			}
		} else {
			postNumber.setVisibility(View.GONE);

			// Private and company addresses are allowed to be set as default
			// payment address
			defaultPaymentAddress.setEnabled(true);

			streetLayout.setVisibility(View.VISIBLE);

			packstationLayout.setVisibility(View.GONE);

			postofficeLayout.setVisibility(View.GONE);

		}

	}
}
