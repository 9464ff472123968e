/*
 * Lists customer reviews for an article page by page. onResume requests the first page when the
 * adapter is empty, and the scroll listener requests further pages once the footer comes into
 * view. Replies arrive as CustomerReviewEvent on the main thread through EventBus. They are
 * appended to the adapter and clear loadingInProgress, which the scroll listener checks before
 * asking again. pageCount numbers the requests, and resultCount caps how many reviews are fetched.
 */
package de.cyvovo.medpex.ui.productdetails;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.util.Events;
import de.greenrobot.event.EventBus;

public class ReviewFragment extends ListFragment {
	
	private static final String ResultCount = "resultCount";
	private static final String ArticleNr = "articleNr";
	private static final String ArticleName = "articleName";
	private int resultCount;
	private String code;
	private String articleName;
	private CustomerReviewListViewAdapter listViewAdapter;
	private boolean loadingInProgress;
	private View footerView;
	/**
	 * Number of the next page to request. It starts at 1, is incremented with every request and
	 * steps back in onPause while a page is on its way.
	 */
	private int pageCount = 1;
    private LinearLayout list;
    private ProgressBar progressBar;
	
	public static final ReviewFragment newInstance(int resultCount, String articleNr, String articleName) {
		final ReviewFragment f = new ReviewFragment();
        final Bundle args = new Bundle(3);
        args.putInt(ResultCount, resultCount);
        args.putString(ArticleNr, articleNr);
        args.putString(ArticleName, articleName);
        f.setArguments(args);
        return f;		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listViewAdapter = new CustomerReviewListViewAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_rating, null);
		resultCount = getArguments().getInt(ResultCount);
		code = getArguments().getString(ArticleNr);
		articleName = getArguments().getString(ArticleName);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        list = (LinearLayout) view.findViewById(R.id.containerList);

        // The count and the string resource are joined directly, so 12 reviews give "12" followed
        // by the resource text.
        getActivity().getActionBar().setTitle(resultCount + getString(R.string.details_review));
		
		// Starting as loading keeps the scroll listener from sending a request while the first one
		// from onResume is still pending.
		loadingInProgress = true;
		return view;
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		footerView = getActivity().getLayoutInflater().inflate(R.layout.list_footer_progress, getListView(), false);
		
		// Loads the next page of reviews once the end of the list is reached
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer, so the bottom counts as reached when the
				// footer is visible. For example, 10 reviews plus the footer make 11 items. With
				// firstVisibleItem 5 and 6 visible, lastInScreen is 11, so with resultCount 25 and
				// nothing loading the next page is requested.
				final int lastInScreen = firstVisibleItem + visibleItemCount;
				
				final boolean haveMoreResults = listViewAdapter.getCount() < resultCount;
				final boolean scrolledToBottom = lastInScreen == totalItemCount;
				final boolean loadingIdle = !loadingInProgress;
				
				if (scrolledToBottom && haveMoreResults && loadingIdle) {
					loadingInProgress = true;
					App.get().getRequestManager().requestAsyncCustomerReview(code, articleName, pageCount++);
				}
			}
		});
		
		getListView().addFooterView(footerView);
		getListView().setSoundEffectsEnabled(false);
		
		setListAdapter(listViewAdapter);
	}
	
	@Override
	public void onResume() {
		EventBus.getDefault().register(this);
		
		// An empty adapter means no page has arrived yet, so a request is sent and
		// loadingInProgress stays true. Otherwise loading is cleared so scrolling can fetch again,
		// including a page that was dropped in onPause.
		if (listViewAdapter.getCount() == 0) {
			App.get().getRequestManager().requestAsyncCustomerReview(code, articleName, pageCount++);
		}
		else {
			loadingInProgress = false;
		}
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// While the fragment is paused, replies are not delivered to it. A page still on its way
		// is therefore lost, and the counter steps back so that it is requested again.
		EventBus.getDefault().unregister(this);
		// For example, requesting page 3 leaves pageCount at 4. Pausing before the reply sets it
		// back to 3, so the next scroll to the bottom asks for page 3 again.
		if (loadingInProgress) {
			pageCount--;
		}
	}
	
    public void onEventMainThread(Events.CustomerReviewEvent event){
    	progressBar.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);

    	listViewAdapter.addItems(event.reviews);
    	final boolean noResultsForQuery = event.reviews.size() == 0;
    	final boolean reachedTotal = listViewAdapter.getCount() == resultCount;

		// An empty page or reaching the announced total ends paging. resultCount is lowered to the
		// number shown, which keeps haveMoreResults false; for example, an empty page with 18 of
		// 25 shown sets it to 18. The footer spinner is then removed.
		if (noResultsForQuery || reachedTotal) {
			resultCount = listViewAdapter.getCount();
			getListView().removeFooterView(footerView);
		}
		loadingInProgress = false;
    }
    
   
}
