/*
 * Start screen with a collapsible search bar, a tabbed page pager and an optional barcode scanner
 * entry. Typing in the search field feeds SuggestionTextWatcher, whose results come back as
 * SuggestQueriesResultEvent and refill the dropdown adapter. Choosing a suggestion or pressing the
 * keyboard search action both go through the search button into onSearchButtonClick, which opens
 * SearchResultActivity with the trimmed query. Event bus registration lasts from onResume to
 * onPause. onResume also asks the backend for application settings once per App instance, and
 * these are checked against the installed version code when they arrive.
 */
package de.cyvovo.medpex.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.util.AppUtils;
import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.util.NoticeDialog;
import de.cyvovo.medpex.util.SuggestionTextWatcher;
import de.cyvovo.medpex.webservice.webshopmodel.ApplicationSetting;
import de.cyvovo.medpex.webservice.webshopmodel.WS_Enums;
import de.greenrobot.MyLog;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.ErrorDialogManager;
import de.greenrobot.utils.VersionHelper;

import java.util.ArrayList;

public class StartActivity extends MedpexCartActivity implements NoticeDialog.NoticeDialogListener {
	/**
	 * Preference key for a flag that defaults to true and decides whether the first-start notice
	 * is shown.
	 */
	private static final String FIRST_START="firstStart";
	/**
	 * Request code matched in onRequestPermissionsResult to pick out the answer to the camera
	 * permission request.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 3;
	private AutoCompleteTextView searchInputField;
	private Button startSearchBarButton, searchButton;
	private View containerStartSearchBarActive;
	private ArrayAdapter<String> adapter;

	/**
	 * Guards against opening SearchResultActivity twice from repeated clicks; it is set when a
	 * search starts and cleared in onResume when the user returns.
	 */
	private boolean searchClicked = false;

	ViewPager viewPager;
	PageAdapter pageAdapter;

	PageIndicator pageIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		// setupSearchBar must run before setupSearchAutoCompletion, which uses the
		// searchInputField and searchButton assigned there.
		setupSearchBar();
		setupSearchAutoCompletion();
		getActionBar().setDisplayShowTitleEnabled(false);
		pageAdapter = new PageAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pageAdapter);
		pageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		pageIndicator.setViewPager(viewPager);
		ErrorDialogManager.attachTo(this);
		showDialogOnFirstStart();
	}
	
	private void showDialogOnFirstStart() {
		// The dialog appears on each creation until the user dismisses it, because only the cancel
		// and OK handlers clear the flag.
		if(App.get().getPreferences().getBoolean(FIRST_START, true)){
			new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_firstStartNoticeTitle)
			    .setMessage(R.string.dialog_firstStartNoticeMessage)
			    .setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						App.get().getPreferences().edit().putBoolean(FIRST_START, false).commit();
					}
				})
			    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
			            App.get().getPreferences().edit().putBoolean(FIRST_START, false).commit();
			        }
			     })
			    .show();
		}
	}
	
	private void setupSearchBar() {
		startSearchBarButton = (Button) findViewById(R.id.buttonStartSearchBarDefault);
		containerStartSearchBarActive = findViewById(R.id.containerStartSearchBarActive);
		searchInputField = (AutoCompleteTextView) findViewById(R.id.editTextStart);
		searchInputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is consumed; returning false for other actions
				// lets the default handling run. searchButton is assigned further down, which
				// works because this listener only fires later.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchButton.performClick();
					handled = true;
				}
				return handled;
			}
		});
		searchButton = (Button) findViewById(R.id.buttonStartSearchRequest);
		// camera may not be there
		PackageManager pm = getPackageManager();
		// The scanner button is hidden when the device lacks the rear camera feature, or when it
		// has a front camera and only one camera in total, which must then be the front one.
		if(!pm.hasSystemFeature(
				PackageManager.FEATURE_CAMERA) || 
				pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) && Camera.getNumberOfCameras()==1) {
			findViewById(R.id.buttonStartBarcodeScanner).setVisibility(View.GONE);
		}
	}

	/**
	 * Initialize the AutoCompleteTextView for search completions
	 */
	private void setupSearchAutoCompletion() {
		// Initialize the adapter for AutoCompleteTextView
		adapter = new ArrayAdapter<String>(this, R.layout.row_dropdown, new ArrayList<String>());
		searchInputField.setAdapter(adapter);
		searchInputField.setThreshold(1); // Search after first letter
		// Request completions from backend
		searchInputField.addTextChangedListener(new SuggestionTextWatcher(searchInputField));
		// Picking a suggestion fills the field and then reuses the search button path, so the same
		// empty-query and double-start checks apply.
		searchInputField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				searchButton.performClick();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared here so that a search can start again after coming back from the results screen.
		searchClicked = false;
		EventBus.getDefault().register(this, Events.SuggestQueriesResultEvent.class, Events.ApplicationSettingsEvent.class);
		App app = App.get();
		// The flag is set right after the request is sent, so later resumes, including those of
		// other instances of this screen, skip the request while the App object lives.
		if (!app.isAlreadyCheckedAppVersion()) {
			app.getRequestManager().requestAsyncApplicationSettings();
			app.setAlreadyCheckedAppVersion(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this, Events.SuggestQueriesResultEvent.class, Events.ApplicationSettingsEvent.class);
	}

	public void onEventMainThread(Events.SuggestQueriesResultEvent event) {
		// Replaces the suggestions rather than appending them, then reruns the adapter filter on
		// the current text with the field as listener, so the dropdown refreshes to the new list.
		adapter.clear();
		for (String sug : event.suggestions) {
			adapter.add(sug);
		}
		adapter.getFilter().filter(searchInputField.getText(), searchInputField);
	}
	
	public void onStartSearchBarButtonClick(View view) {
		startSearchBarButton.setVisibility(View.GONE);
		containerStartSearchBarActive.setVisibility(View.VISIBLE);
		searchInputField.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchInputField, InputMethodManager.SHOW_IMPLICIT);
	}

	public void onSearchButtonClick(View view) {
		// Prevents starting SearchResultActivity twice
		if (!searchClicked && searchInputField != null && searchInputField.getText() != null) {
			String searchQuery = searchInputField.getText().toString().trim();
			if (!searchQuery.isEmpty()) {
				searchClicked = true;
				Intent intent = new Intent(this, SearchResultActivity.class);
				intent.putExtra("searchQuery", searchQuery);
				startActivity(intent);
			}
		}
	}
	
	public void onBarcodeScannerButtonClick(View view){
		// Without the camera permission the system prompt is shown, and the scanner starts from
		// onRequestPermissionsResult only if the permission is granted; with the permission the
		// scanner opens directly.
		if (ContextCompat.checkSelfPermission(this,
	            Manifest.permission.CAMERA)
	            != PackageManager.PERMISSION_GRANTED) {

	        ActivityCompat.requestPermissions(this,
	                new String[]{Manifest.permission.CAMERA},
	                MY_PERMISSIONS_REQUEST_CAMERA
	                );
	    } else {
	    	startBarcodeScannerActivity();
	    }
	}
	
	  @Override
	    public void onRequestPermissionsResult(int requestCode,
	            String permissions[], int[] grantResults) {
	        switch (requestCode) {
	            case MY_PERMISSIONS_REQUEST_CAMERA: {
	                // If request is cancelled, the result arrays are empty.
	                if (grantResults.length > 0
	                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                    startBarcodeScannerActivity();
	                }
	                return;
	            }
	        }
	    }
	
	private void startBarcodeScannerActivity(){
		Intent intent = new Intent(this, ScanditBarcodeActivity.class);
		startActivity(intent);
	}
	

	@Override
	public void onNoticeDialogClick(DialogFragment dialog) {
	}
	
	public void onEventMainThread(Events.ApplicationSettingsEvent event) {
		int minRequiredVersionAndroid = 0;
		int freeShippingLimit = 0;

		// Scans every property for the two known keys and ignores other keys; a value that is not
		// a decimal integer makes Integer.parseInt throw NumberFormatException.
		for(int i = 0; i < event.applicationSetting.getPropertyCount(); i++) {
			ApplicationSetting prop = event.applicationSetting.getProperty(i);
			if (null != prop.key && prop.key.equals(WS_Enums.ApplicationParameter.MinRequiredVersionAndroid)) {
				minRequiredVersionAndroid = Integer.parseInt(prop.value);
			} else if (null != prop.key && prop.key.equals(WS_Enums.ApplicationParameter.FreeShippingLimit)) {
				// The free shipping limit is written only while the preference still holds its -1
				// default, so the first value received is kept and later server values are not
				// stored.
				if(App.get().getPreferences().getInt(AppUtils.FREE_SHIPPING_LIMIT, -1)==-1){
					freeShippingLimit = Integer.parseInt(prop.value);
					App.get().getPreferences().edit().putInt(AppUtils.FREE_SHIPPING_LIMIT, freeShippingLimit).commit();
				}
			}
		}

		// Zero also means "not received", so in that case the later comparison with the version
		// code never shows the update dialog.
		if (0 == minRequiredVersionAndroid) {
			MyLog.e("No min Android App Version received from server");
		}

		VersionHelper versionHelper = new VersionHelper(this);
		int currentAppVersion = versionHelper.getVersionCode();
		// Example: installed version code 12 and a minimum of 15 show the update notice; the OK
		// button only closes it, so the app stays usable.
		if (currentAppVersion < minRequiredVersionAndroid) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_appNeedsUpdateTitle)
			.setMessage(R.string.dialog_appNeedsUpdateMessage)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				    // Just go ahead...
				}
			})

			.show();
		}
	}
}
