package de.cyvovo.medpex.ui;

import android.content.Intent;
import android.os.Bundle;

import de.cyvovo.medpex.R;
import scanner.BarcodeScanner;

/**
 * Camera scanner: a scanned code is searched as if typed into the search bar. Opened from the
 * results screen, the new results take that screen's place.
 */
public class ScanditBarcodeActivity extends MedpexBaseActivity implements BarcodeScanner.OnScanListener {

	public static final String STARTED_FROM_SEARCH_RESULT_PAGE = "startedFromSearchResultPage";

	private BarcodeScanner scanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scanner = new BarcodeScanner(this, this);
		setContentView(scanner.getView());
		initializeActionBar(getString(R.string.scanner_title));
	}

	@Override
	protected void onResume() {
		super.onResume();
		scanner.startScanning();
	}

	@Override
	protected void onPause() {
		scanner.stopScanning();
		super.onPause();
	}

	@Override
	public void onScan(String code) {
		scanner.stopScanning();
		Intent intent = new Intent(this, SearchResultActivity.class);
		intent.putExtra(SearchResultActivity.SEARCH_QUERY, code.trim());
		if (getIntent().getBooleanExtra(STARTED_FROM_SEARCH_RESULT_PAGE, false)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(intent);
		finish();
	}
}
