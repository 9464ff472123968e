package de.cyvovo.medpex.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;

import de.cyvovo.medpex.R;

/**
 * Base list fragment that requests the next page when the list is scrolled to its end. Subclasses
 * supply the request in onScrolledToBottom and the loaded row count in getAdapterCount.
 */
public abstract class PagingFragment extends ListFragment {

    // Page variables
    // Number of the next page to request, starting with 1.
    protected int pageCount = 1;
    // Total count of available results for this query.
    protected int resultCount = -1;
    /**
     * True while a request is in flight. onScroll asks for no further page until handleFooter or
     * removeFooter clears it.
     */
    protected boolean loadingInProgress = false;
    /**
     * True from a tap on this screen's filter button or menu item until its UpdateFilterEvent
     * arrives or the screen is back in front, so only the screen that opened the filter screen
     * takes that event.
     */
    protected boolean filterOpened = false;

    // Other variables
    private boolean scrolledToBottom;
    private boolean haveMoreResults;
    private boolean noRequestPending;
    protected View footerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        filterOpened = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize footer
        footerView = getActivity().getLayoutInflater().inflate(R.layout.list_footer_progress, getListView(), false);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // ignore scroll events
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Set variables, which are used to get the fragment a new page of results,
                // if the user scrolled down to the bottom.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // totalItemCount includes the footer view, so this is true only when the very last
                // row, footer included, is on screen.
                scrolledToBottom = (lastInScreen == totalItemCount);
                // resultCount starts at -1, so no page is requested until the first response has
                // set it.
                haveMoreResults = getAdapterCount() < getResultCount();
                noRequestPending = !loadingInProgress;

                // If the user scrolled to the bottom and we have more results and we don't have a current request,
                // then get the next page results for the current search query.
                if (scrolledToBottom && haveMoreResults && noRequestPending) {
                    onScrolledToBottom();
                }
            }
        });
        // The subclass sets its adapter only after this method returns, so the footer is already
        // attached by then. A view made again once all results are in gets none.
        if (loadingInProgress || getAdapterCount() < getResultCount()) {
            getListView().addFooterView(footerView);
        }
    }

    /**
     * Call once per response, after its items are in the adapter. For example, with 45 results and
     * 45 rows loaded, the footer is removed.
     */
    protected void handleFooter(int eventResultCount) {
        // Result count is used to check if we have more results,
        // which is necessary to handle the footer correctly.
        resultCount = eventResultCount;
        loadingInProgress = false;
        // Remove footer again, if either the result count is 0 or the result count of the adapter
        // is equal to the result count of the search query
        boolean noResultsForQuery = resultCount == 0;
        boolean adapterFull = (getAdapterCount() == resultCount);
        // Without a view (e.g. a pager page out of reach) there is no footer to remove.
        if((noResultsForQuery || adapterFull) && getView() != null) {
            getListView().removeFooterView(footerView);
        }
    }

    /**
     * The footer is removed before it is added, so it is never attached twice. The paging state is
     * reset for a new query.
     */
    protected void handleFooterOnUpdate() {
        // Add footer, so the user can understand, that something is loading
        getListView().removeFooterView(footerView);
        pageCount = 1;
        resultCount = -1;
        loadingInProgress = true;
        getListView().addFooterView(footerView);
    }

    protected void removeFooter() {
        if (getView() != null) {
            getListView().removeFooterView(footerView);
        }
        loadingInProgress = false;
    }

    protected int getResultCount() {
        return resultCount;
    }

    protected abstract void onScrolledToBottom();

    protected abstract int getAdapterCount();

}
