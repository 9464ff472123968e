/*
 * Shows a PayPal payment page in a WebView with JavaScript enabled, loading the URL passed as the
 * "payPalUrl" extra, and ends itself when that page navigates to a return or a cancel address. A
 * return address gives RESULT_OK with the payer id under "payerId"; a cancel address gives
 * RESULT_CANCELED with no extras.
 */
package de.cyvovo.medpex.ui.orderprocess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.cyvovo.medpex.R;

public class PayPalActivity extends Activity {

	public final static String PAYER_ID = "payerId";

	private WebView webView;
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_paypal);
		getActionBar().setTitle(getString(R.string.paypal_title));
		url = getIntent().getStringExtra("payPalUrl");
		webView = (WebView) findViewById(R.id.webViewPayPal);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;
				if (url != null && url.toLowerCase().startsWith("http://returnurl")) {
					// The payer id is whatever follows the last "=", so
					// ".../?token=ab&PayerID=XY12" gives "XY12". With no "=" the index is -1, and
					// the whole URL is taken.
					int startIndex = url.lastIndexOf("=");
					String payerId = url.substring(startIndex + 1, url.length());
					Intent returnIntent = new Intent();
					returnIntent.putExtra("payerId", payerId);
					setResult(Activity.RESULT_OK, returnIntent);
					finish();
					ret = true;
				}
				if (url != null && url.toLowerCase().startsWith("http://cancelurl")) {
					Intent returnIntent = new Intent();
					setResult(Activity.RESULT_CANCELED, returnIntent);
					finish();
				}
				return ret;
			}
		});

		webView.loadUrl(url);
		webView.requestFocus(View.FOCUS_DOWN);
	}
}
