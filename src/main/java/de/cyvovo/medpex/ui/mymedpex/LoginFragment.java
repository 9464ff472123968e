/*
 * Login screen that switches between a sign-in form and a logged-in view, depending on whether
 * LoginAssistant holds a stored login. Signing in, directly or after SignUpActivity returns
 * credentials, hides the form behind a progress view and calls requestAsyncAuth. The answer comes
 * back on the event bus: an AuthEvent either closes the activity, when it was opened with
 * redirectFromCart, or rebuilds the view, and a BackendFailureEvent restores the form.
 * Registration lasts from onCreateView to onDestroy.
 */
package de.cyvovo.medpex.ui.mymedpex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.manager.LoginAssistant;
import de.cyvovo.medpex.util.Events;
import de.greenrobot.event.EventBus;

public class LoginFragment extends Fragment {
	private TextView user, hint, welcome, passwordReset;
	private EditText email, password;
	private Button login, signUp;
	private LoginAssistant assistant;
	private View container;
	private LinearLayout progressContainer;
	/**
	 * True when the hosting intent carries redirectFromCart; it shows the hint and makes a
	 * successful login finish the activity.
	 */
	private boolean forwarded = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		forwarded = getActivity().getIntent().getBooleanExtra("redirectFromCart", false);
		View view = inflater.inflate(R.layout.fragment_login, null);
		// Only AuthEvent and BackendFailureEvent are delivered here; onDestroy releases the
		// registration.
		EventBus.getDefault().register(this, Events.AuthEvent.class, Events.BackendFailureEvent.class);
		assistant = new LoginAssistant(App.get().getPreferences());
		initView(view);
		// initView must run first, because updateView uses every field it assigns.
		updateView();
		return view;
	}
	
	public void initView(View view){
		email = (EditText)view.findViewById(R.id.editTextEMailAdress);
		password = (EditText)view.findViewById(R.id.editTextPassword);
		login =(Button)view.findViewById(R.id.buttonLogIn);
		signUp = (Button)view.findViewById(R.id.buttonNewCustomer);
		welcome = (TextView)view.findViewById(R.id.textViewLoggedIn);
		user = (TextView)view.findViewById(R.id.textViewUsersEMailAdress);
		hint = (TextView)view.findViewById(R.id.textViewLoginHint);
		passwordReset = (TextView)view.findViewById(R.id.textViewPasswordReset);
		container = view.findViewById(R.id.viewContainer);
		progressContainer = (LinearLayout)view.findViewById(R.id.progress);
	}
	
	public void updateView(){
		// The click listeners are replaced on each call, so the login button logs out in one state
		// and logs in in the other.
		if(assistant.getLogin() != null){
			hint.setVisibility(View.GONE);
			email.setVisibility(View.GONE);
			password.setVisibility(View.GONE);
			signUp.setVisibility(View.GONE);
			welcome.setVisibility(View.VISIBLE);
			user.setText(assistant.getLogin());
			user.setVisibility(View.VISIBLE);
			login.setText(R.string.login_buttonLogOut);
			login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Logging out clears the stored login and redraws at once; no backend call is
					// made.
					assistant.clearLogin();
					updateView();
				}
			});
			passwordReset.setVisibility(View.GONE);
		}else{
			// This branch only makes the hint visible, so when not forwarded the hint keeps
			// whatever visibility it already had.
			if(forwarded)
				hint.setVisibility(View.VISIBLE);
			email.setVisibility(View.VISIBLE);
			password.setVisibility(View.VISIBLE);
			signUp.setVisibility(View.VISIBLE);
			welcome.setVisibility(View.GONE);
			user.setVisibility(View.GONE);
			login.setText(R.string.login_buttonLogIn);
			login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both inputs are trimmed; empty values are not checked here and go to login
					// as they are.
					String mailText = email.getText().toString().trim();
					String pwd = password.getText().toString().trim();
					login(mailText, pwd);
				}
			});
			signUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),SignUpActivity.class);
					// onActivityResult does not check request code 1; only the result code decides
					// what happens.
					startActivityForResult(intent, 1);
				}
			});
			passwordReset.setVisibility(View.VISIBLE);
			passwordReset.setPaintFlags(passwordReset.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			passwordReset.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Uri resetPasswordPage = Uri.parse("https://www.webshop.example/passwordReminder.do");
					Intent intent = new Intent(Intent.ACTION_VIEW,resetPasswordPage);
					 // The browser opens only when some activity can handle the link; otherwise
					 // the tap does nothing.
					 if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
						 startActivity(intent);
					 }
				}
			});
		}
	}
	
	private void login(String mailText, String pwd){
		showProgress();
		assistant.requestAsyncAuth(mailText, pwd);
	}
	
	private void showProgress(){
		container.setVisibility(View.GONE);
		progressContainer.setVisibility(View.VISIBLE);
	}
	
	private void hideProgress(){
		container.setVisibility(View.VISIBLE);
		progressContainer.setVisibility(View.GONE);
	}
	
	public void showHint(){
		hint.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful sign-up logs in right away with the email and password it returned; any
		// other result restores the form.
		if(resultCode == Activity.RESULT_OK){
			login(data.getStringExtra("email"),data.getStringExtra("password"));
		}else{
			hideProgress();
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	public void onEventMainThread(Events.BackendFailureEvent event){
		hideProgress();
	}
	
	
	/**
	 * When forwarded from the cart, closing the login screen goes back to that cart.
	 * Otherwise the view switches to the logged-in state.
	 */
	public void onEventMainThread(Events.AuthEvent event){
		if(forwarded){
			getActivity().finish();
		}else{
			// showProgress hid the form, so it is shown again before updateView picks the
			// logged-in layout.
			hideProgress();
			updateView();
		}

	}
}
