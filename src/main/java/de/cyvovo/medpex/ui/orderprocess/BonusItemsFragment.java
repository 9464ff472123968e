package de.cyvovo.medpex.ui.orderprocess;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.util.Events;
import de.greenrobot.event.EventBus;

/**
 * Displays a list of bonus items (samples, booklets or awards).
 */
public class BonusItemsFragment extends ListFragment {
    public static final String INTENT_BONUS_ITEM = "bonusItem";

    /**
     * Search terms sent to the backend, one per item case.
     */
    private static final String SEARCH_FILTER_SAMPLE = "Proben";
    private static final String SEARCH_FILTER_MAGAZINE = "Zeitschriften";
    private static final String SEARCH_FILTER_BONUS = "Prämien";

    private BonusItemsListViewAdapter listViewAdapter;
    private boolean loadingInProgress = false;
    /**
     * Incremented before each request, so the first page requested is 1.
     */
    private int pageCount = 0;
    /**
     * Starts at 1, above the 0 products received, so the first onScroll call can start the first
     * page load. The backend's total replaces it with the first result.
     */
    private int resultCount = 1;
    /**
     * Products the backend has sent so far, those of other cases included, to compare with its
     * total.
     */
    private int receivedCount = 0;
    private int bonusPoints = 0;
    private LinearLayout progressContainer, listContainer, emptyListContainer;
    private View headerView, footerView;
    private Product preselectedProduct = null;
    private String searchQuery = null;
    private ItemCase itemCase;
    private boolean productRequestFinished;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        itemCase = (ItemCase) getActivity().getIntent().
                getSerializableExtra("bonusItemsCase");
        // Bonus points matter only for awards. The answer comes back as a BonusPointsEvent.
        if(itemCase == ItemCase.AWARD)
            App.get().getRequestManager().requestAsyncBonusPoints();        

        //set the search query depending on the current item case
        switch (itemCase) {
            case SAMPLE:
                searchQuery = SEARCH_FILTER_SAMPLE;
                break;
            case BOOKLET:
                searchQuery = SEARCH_FILTER_MAGAZINE;
                break;
            case AWARD:
                searchQuery = SEARCH_FILTER_BONUS;
                break;
            default:
                break;
        }

        //if a product was already selected, keep it and return it as the result
        if(getActivity().getIntent().hasExtra(INTENT_BONUS_ITEM + itemCase)) {
            preselectedProduct = (Product) getActivity().getIntent().getSerializableExtra(
                    INTENT_BONUS_ITEM + itemCase.toString());
            Intent intent = new Intent();
            intent.putExtra(INTENT_BONUS_ITEM + itemCase.toString(), preselectedProduct);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }

        // The bonusPoints value is still 0 here. The adapter gets the real value through
        // setBonusPoints in the BonusPointsEvent handler.
        listViewAdapter = new BonusItemsListViewAdapter(getActivity(), preselectedProduct, itemCase, bonusPoints);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_orderlist, null);
        progressContainer = (LinearLayout) view.findViewById(R.id.progress_header_normal);
        listContainer = (LinearLayout) view.findViewById(R.id.containerList);

        //add header
        headerView = inflater.inflate(R.layout.list_header_advice, null);
        TextView advice = (TextView) headerView.findViewById(R.id.textViewAdvice);
        if (itemCase == ItemCase.AWARD) {
            advice.setText(getString(R.string.awards_advice));
        } else if(itemCase == ItemCase.BOOKLET) {
            advice.setText(getString(R.string.booklets_advice));
        } else {
            advice.setText(getString(R.string.samples_advice));
        }

        //add footer
        footerView = inflater.inflate(R.layout.list_footer_progress, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //we do not need to handle scroll events
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the header and footer rows as well as the loaded
                // products.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if (lastInScreen == totalItemCount  // no further loading if we are at the end of the list
                        && !loadingInProgress		// no further loading if a loading is still in progress
                        && (receivedCount < resultCount)) { // no further loading if we retrieved all data
                    loadingInProgress = true;
                    pageCount++;
                    App.get().getRequestManager().requestAsyncBonusItems(searchQuery, pageCount);
                }
            }
        });

        emptyListContainer = (LinearLayout) getListView().getEmptyView();

        //set dynamic text for empty list view
        TextView emptyTitle = (TextView) emptyListContainer.findViewById(R.id.textViewEmptyListTitle);
        TextView emptyAdvice = (TextView) emptyListContainer.findViewById(R.id.textViewEmptyListAdvice);
        if (itemCase == ItemCase.AWARD) {
            emptyTitle.setText(getString(R.string.awards_emptyListTitle));
            emptyAdvice.setText(getString(R.string.awards_emptyListAdvice));
        } else if (itemCase == ItemCase.BOOKLET) {
            emptyTitle.setText(getString(R.string.booklets_emptyListTitle));
            emptyAdvice.setText(getString(R.string.booklets_emptyListAdvice));
        } else {
            emptyTitle.setText(getString(R.string.samples_emptyListTitle));
            emptyAdvice.setText(getString(R.string.samples_emptyListAdvice));
        }

        // Header and footer are added before setListAdapter, as older ListView versions require.
        // The header is passed as not selectable.
        getListView().addHeaderView(headerView, null, false);
        getListView().addFooterView(footerView);
        setListAdapter(listViewAdapter);

        //hide the empty list view until results have been loaded
        emptyListContainer.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * resultCount is the backend's total, while the adapter holds only the products that match the
     * current case; receivedCount counts them all.
     */
    public void onEventMainThread(Events.ProductSearchResultEvent event) {
        resultCount = event.searchResult.getResultCount();
        receivedCount += event.searchResult.getProductList().size();
        if(resultCount == 0) {
            getListView().removeFooterView(footerView);
        } else {
            for (Product product : event.searchResult.getProductList()) {
                switch (itemCase) {
                    case SAMPLE:
                        if (product.isTypeSample()) {
                            listViewAdapter.addItem(product);
                        }
                        break;
                    case BOOKLET:
                        if (product.isTypeBooklet()) {
                            listViewAdapter.addItem(product);
                        }
                        break;
                    case AWARD:
                        if (product.isTypeAward()) {
                            listViewAdapter.addItem(product);
                        }
                        break;
                    default:
                        break;
                }
            }
            listViewAdapter.notifyDataSetChanged();
        }
        loadingInProgress=false;

        //remove footer view if no or all products are retrieved
        boolean noResultsForQuery = resultCount == 0;
        boolean allLoaded = receivedCount == resultCount;
        if (noResultsForQuery || allLoaded) {
            getListView().removeFooterView(footerView);
        }

        //show list, set progressbar to invisible
        progressContainer.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);

        productRequestFinished = true;
    }

    public void onEventMainThread(Events.BonusPointsEvent event) {
        //set the title for the current point number
        if (itemCase == ItemCase.AWARD) {
            bonusPoints = event.bonusPoints;
            // Replaces the title that BonusItemsActivity set with 0 points.
            getActivity().getActionBar().setTitle(String.format(
                        getString(R.string.awards_title), bonusPoints));
            listViewAdapter.setBonusPoints(bonusPoints);
            //notify listview adapter if products are loaded, otherwise the adapter is notified when
            //the products are loaded
            if (productRequestFinished) {
                listViewAdapter.notifyDataSetChanged();
            }
        }
    }

    //called when a backend request failed, so we reset the loading status
    public void onEventMainThread(Events.BackendFailureEvent event) {
        // Only while a page load is in progress can the failure be that page's.
        if (!loadingInProgress)
            return;
        loadingInProgress = false;
        //reduce the page count so the same page is requested again on the next scroll
        pageCount--;
    }

    /**
     * Each value is written as its ordinal and read back by index into values(). Reordering or
     * inserting constants therefore changes what a parceled value maps to, and an index outside
     * the range throws ArrayIndexOutOfBoundsException.
     */
    public enum ItemCase implements Parcelable {
        SAMPLE,
        BOOKLET,
        AWARD;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }

        public static final Parcelable.Creator<ItemCase> CREATOR = new Parcelable.Creator<ItemCase>() {
			@Override
			public ItemCase createFromParcel(Parcel source) {
				return ItemCase.values()[source.readInt()];
			}

			@Override
			public ItemCase[] newArray(int size) {
				return new ItemCase[size];
			}
		};
    }
}
