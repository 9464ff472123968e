/*
 * Shows the offers list page by page. Reaching the bottom requests the next page, and each
 * search-result event appends its products and updates the footer from the total count. The
 * loadingInProgress flag, shared with the paging base class, marks an outstanding request. A
 * backend failure hides the progress, removes the footer and stops further paging for the
 * fragment's lifetime. Bus registration lasts from create to destroy.
 */
package de.cyvovo.medpex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ui.productdetails.DetailActivity;
import de.cyvovo.medpex.util.Events;
import de.greenrobot.event.EventBus;

/**
 * Offers fragment implementation.
 * 
 */
public class OfferFragment extends PagingFragment {

	/** Intent extra key for the selected product. **/
	public static final String Product = "product";

	private ProductListViewAdapter listViewAdapter;
	private ProgressBar progressBar;
	private LinearLayout list;

	private boolean backendFailure = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		listViewAdapter = new ProductListViewAdapter(getActivity());
		// Requests twelve results per page; the field is inherited from the paging base class.
		resultCount = 12;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product_list, null);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		list = (LinearLayout) view.findViewById(R.id.containerList);
		// When the adapter already holds items, for example after the view is recreated, the list
		// shows at once instead of the spinner.
		if(listViewAdapter.getCount() > 0) {
			progressBar.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setListAdapter(listViewAdapter);
	}

	/**
	 * Called by the event bus.
	 * 
	 * @param event
	 */
	public void onEventMainThread(Events.ProductSearchResultEvent event) {
		// Category lists, filters and bonus items post the same event types app-wide: only the
		// answer to a requested page of offers counts here.
		if (!loadingInProgress) {
			return;
		}
		progressBar.setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);
		listViewAdapter.addItems(event.searchResult.getProductList());
		handleFooter(event.searchResult.getResultCount());
	}

	public void onEventMainThread(Events.BackendFailureEvent event) {
		if (!loadingInProgress) {
			return;
		}
		progressBar.setVisibility(View.GONE);
		removeFooter();
		backendFailure = true;
		// The page counter steps back so the failed page is requested again later, and it never
		// drops below 0.
		loadingInProgress = false;
		if(pageCount > 0) {
			pageCount--;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// A position equal to the item count is the footer row, which opens nothing.
		if(listViewAdapter.getCount() != position) {
			Intent intent = new Intent(getActivity(),DetailActivity.class);
			intent.putExtra(Product, listViewAdapter.getItem(position));
			startActivity(intent);
		}
	}
	
	@Override
	protected void onScrolledToBottom() {
		if(!backendFailure) {
			loadingInProgress = true;
			// The current page is requested, then the counter advances, e.g. page 1 is sent and
			// pageCount becomes 2.
			App.get().getProductManager().offerRequest(pageCount++);
		}		
	}
	
	@Override
	protected int getAdapterCount() {
		return listViewAdapter.getCount();
	}
	
}
