package de.cyvovo.medpex.ui.mymedpex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.util.Events;
import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen where the customer can enter some data in order to create a new
 * account. Expects no input parameters.
 * Returns to the calling screen RESULT_OK and two extras of type
 * String if the sign up request succeeded, or result code 2 if the
 * sign up request failed.
 */
public class SignUpFragment extends Fragment {
	/**
	 * Extra keys under which the entered email and password are returned to the caller with
	 * RESULT_OK.
	 */
	public static final String E_Mail = "email";
	public static final String Pwd = "password";
	
	private LinearLayout containerEditTexts;
	private TextView birthDate;
	private CheckBox healthTip;
	private TextView terms;
	private Button signUp;
	private RadioButton male, female;
	private EditText firstName, lastName, email1, email2, pwd1, pwd2;  
	private String invalidField, emptyField;
	private LinearLayout progressContainer;
	// To pass email and password to signin action after signup request succeeded.
	String email = "";
	String password = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_newaccount, null);
		progressContainer = (LinearLayout) view.findViewById(R.id.progress_header_normal);
		containerEditTexts = (LinearLayout) view.findViewById(R.id.containerEditTexts);
		
		initView(view);
		
		// The leading space separates these texts from the field name they are appended to in
		// checkInputValid.
		invalidField = " " + getString(R.string.newaccount_invalidField);
		emptyField = " " + getString(R.string.newaccount_emptyField);
		
		return view;
	}
	
	public void initView(View view) {
		male = (RadioButton)view.findViewById(R.id.radioButtonMale);
		female = (RadioButton)view.findViewById(R.id.radioButtonFemale);
		firstName = (EditText)view.findViewById(R.id.editTextFirstName);
		lastName = (EditText)view.findViewById(R.id.editTextLastName);
		email1 = (EditText)view.findViewById(R.id.editTextEMailAdress1);
		email2 = (EditText)view.findViewById(R.id.editTextEMailAdress2);
		pwd1 = (EditText)view.findViewById(R.id.editTextPassword1);
		pwd2 = (EditText)view.findViewById(R.id.editTextPassword2);
	
		healthTip = (CheckBox)view.findViewById(R.id.checkBoxHealthTip);
		
		signUp = (Button)view.findViewById(R.id.buttonCreateAccount);
		signUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleSignUp();
			}
		});
		
		terms = (TextView)view.findViewById(R.id.textViewNewAccountTerm);
		terms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TermsAndConditionsActivity.class);
				startActivity(intent);				
			}
		});	
		
		// advanced user feedback: date picker
		birthDate = (TextView)view.findViewById(R.id.editTextDateOfBirth);
				
		birthDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BirthdayPickerFragment fragment = new BirthdayPickerFragment();
				fragment.show(getActivity().getFragmentManager(), "datePicker");
			}
		});
	}
	
	private void handleSignUp() {
		//check if the input is valid and check email addresses and passwords
		if (checkInputValid() && checkEmail() && checkPassword()) {
			// The form stays hidden until a RegisterEvent with an error or a BackendFailureEvent
			// brings it back.
			showProgress(true);
			signUp();
		}
	}
		
	public void signUp() {
		// Gender is true only for male. With neither button checked it stays false, the same as
		// female.
		boolean gender = false;
		boolean newsletter = false;
		String firstname = firstName.getText().toString().trim();
		String lastname = lastName.getText().toString().trim();
		// Stored in the fields rather than locals so that onEventMainThread can return them to the
		// caller once the reply arrives.
		email = email1.getText().toString().trim();
		password = pwd1.getText().toString().trim();
		String birthdate = birthDate.getText().toString().trim();
		
		//check which radio button is checked and set gender
		if (male.isChecked()) gender = true;		
		
		//set newsletter
		if (healthTip.isChecked()) newsletter = true;
		
		App.get().getRequestManager().requestAsyncRegisterCustomer(gender, firstname, lastname,
				birthdate, email, password, newsletter, true, "");
	}

	//checks if the all needed fields were filled and filled in correctly
	//names contain 1 to 50 word characters, spaces or some punctuation
	//dates have the format d.m.yy with one or two digit day and month
	//email address has a valid format
	//password has 6 to 30 signs
	public boolean checkInputValid() {
		// Every failing field adds its own line, so one toast lists all problems at once. The
		// second email and password fields are only tested for emptiness here; whether they match
		// is checked in checkEmail and checkPassword.
		boolean fit = true;
		
		StringBuilder error = new StringBuilder();
		
		if (firstName.getText().toString().equals("")) {
			error.append(firstName.getHint() + emptyField + "\n");
		}
		else if (!firstName.getText().toString().matches("[\\w \"*+-.,:;/]{1,50}")) {
			error.append(firstName.getHint() + invalidField + "\n");
		}
		
		if (lastName.getText().toString().equals("")) {
			error.append(lastName.getHint() + emptyField + "\n");
		}
		else if (!lastName.getText().toString().matches("[\\w \"*+-.,:;/]{1,50}")) {
			error.append(lastName.getHint() + invalidField + "\n");
		}
		
		// This is a local variable. It shadows the email field and leaves that field untouched.
		String email = email1.getText().toString();
		if (email.equals("")) {
			error.append(getString(R.string.newaccount_hintEMailAdress1) + emptyField + "\n");
		}
		else if (!email.matches("[a-zA-Z0-9_.+-]+@[a-zA-Z0-9_.+-]+\\.\\w{2,}")) {
			error.append(getString(R.string.newaccount_invalidEmailAdress) + "\n");
		}
		else if (email.length() > 100) {
			error.append(getString(R.string.newaccount_emptyEMailAdress1) + "\n");
		}
		
		if (email2.getText().toString().equals("")) {
			error.append(getString(R.string.newaccount_hintEMailAdress2) + emptyField + "\n");
		}
		
		if (pwd1.getText().toString().equals("")) {
			error.append(getString(R.string.login_hintTextPassword) + emptyField + "\n");
		}
		else if (!pwd1.getText().toString().matches("[^€]{6,30}")) {
			error.append(getString(R.string.login_hintTextPassword) + invalidField + "\n");
		}
		
		if (pwd2.getText().toString().equals("")) {
			error.append(getString(R.string.newaccount_hintPassword2) + emptyField + "\n");
		}
		
		if (birthDate.getText().toString().equals("")) {
			error.append(getString(R.string.newaccount_dateOfBirth) + emptyField + "\n");
		}
		else if (!birthDate.getText().toString().matches("\\d{1,2}\\.\\d{1,2}\\.\\d{2,4}")) {
			error.append(getString(R.string.newaccount_invalidDateOfBirth) + "\n");
		}
		
		if (!error.toString().equals("")) {
			Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
			fit = false;
		}
		
		return fit;
	}
	
	public boolean checkPassword(){
		boolean retBool=false;
		if(!pwd1.getText().toString().equals(pwd2.getText().toString())){
			
			//The two fields for entering the password are not the same. 
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.newaccount_passwordNotEqual), Toast.LENGTH_SHORT).show();		
		}
		else {
			retBool = true;
		}
		
		return retBool;
	}
	
	
	public boolean checkEmail() {
		boolean retBool=false;
		if(!email1.getText().toString().equals(email2.getText().toString())){
			//The two email fields when entering are not the same. 
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.newaccount_emailNotEqual), Toast.LENGTH_SHORT).show();
		}
		else {
			retBool = true;
		}
		
		return retBool;
	}
	
	/**
	 * Swaps the form and the progress header so that exactly one of them is visible.
	 */
	public void showProgress(boolean show) {
		if(show) {
			containerEditTexts.setVisibility(View.GONE);
			progressContainer.setVisibility(View.VISIBLE);
		}
		else {
			containerEditTexts.setVisibility(View.VISIBLE);
			progressContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Called when the sign up request has been answered.
	 *
	 * @param event contains the error message if the sign up failed, otherwise the error is null.
	 */
	public void onEventMainThread(Events.RegisterEvent event){
		// On failure the activity stays open with result 2 and the form is shown again so the user
		// can resend. On success it finishes with RESULT_OK and the credentials.
		Intent returnIntent =  new Intent();
		
		if(event.error != null){
			showProgress(false);
			getActivity().setResult(2, returnIntent);
			Toast.makeText(App.get().getApplicationContext(), event.error, Toast.LENGTH_LONG).show();
		}
		else{
			returnIntent.putExtra(E_Mail, email);
			returnIntent.putExtra(Pwd, password);
			
			// adjust add (sign up)
			Map<String, String> params = new HashMap<String, String>();
			// Reports the sign-up to Adjust with the entered email as the login parameter.
			params.put("login", email);
			Adjust.trackEvent("55wkwi", params);
			
			getActivity().setResult(Activity.RESULT_OK, returnIntent);
			getActivity().finish();
		}		
	}
	
	/**
	 * A backend failure brings the form back so the request can be sent again.
	 */
	public void onEventMainThread(Events.BackendFailureEvent event){
		showProgress(false);
	}
				
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered from onCreate to onDestroy, so a reply that arrives while the fragment is
		// paused still brings the form back or finishes the screen.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
