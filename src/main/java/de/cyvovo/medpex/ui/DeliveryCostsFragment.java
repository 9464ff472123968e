/*
 * Fetches the delivery costs text from the backend and shows it as HTML in a web view, with a
 * progress header until it arrives. The fragment listens on the event bus only between resume and
 * pause. On resume it either sends the asynchronous request, whose answer arrives as a delivery
 * costs event, or redraws the cached content. A backend failure event only hides the progress
 * header.
 */
package de.cyvovo.medpex.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.util.AppUtils;
import de.cyvovo.medpex.util.Events;
import de.greenrobot.event.EventBus;

public class DeliveryCostsFragment extends Fragment {

	private WebView deliveryCostsWebView;
	private View deliveryCostsContainer;
	private LinearLayout progressBarContainer;
	/**
	 * Null until the first delivery costs event. Once set, later resumes skip the request and
	 * redraw from this value.
	 */
	private String content;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_delivery_costs, null);

		progressBarContainer = (LinearLayout) view.findViewById(R.id.progress_header_delivery_costs);
		deliveryCostsWebView = (WebView) view.findViewById(R.id.webViewDeliveryCosts);
		deliveryCostsContainer = view.findViewById(R.id.scrollViewDeliveryCosts);

		return view;
	}

	@Override
	public void onResume() {
		// Registration comes before the request, so the answer is not posted while nobody listens.
		EventBus.getDefault().register(this);
		if (content == null) {
			App.get().getRequestManager().requestAsyncDeliveryCosts();	
		} else {
			showDeliveryCosts();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Called by the event bus.
	 * 
	 * @param event
	 */
	public void onEventMainThread(Events.DeliveryCostsEvent event) {
		content = event.deliveryCosts;
		showDeliveryCosts();
	}

	public void showDeliveryCosts() {

		deliveryCostsWebView.getSettings().setDefaultFontSize(14);

		// The asset base URL makes relative references in the HTML resolve against the app's
		// assets.
		deliveryCostsWebView.loadDataWithBaseURL("file:///android_asset/", AppUtils.getHtml(content), "text/html", "UTF-8", null);
		progressBarContainer.setVisibility(View.GONE);
		deliveryCostsContainer.setVisibility(View.VISIBLE);

	}

	public void onEventMainThread(Events.BackendFailureEvent event) {
		progressBarContainer.setVisibility(View.GONE);
	}

}
