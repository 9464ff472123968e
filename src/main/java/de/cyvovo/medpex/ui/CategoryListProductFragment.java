package de.cyvovo.medpex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.manager.CategoryManager;
import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.ui.productdetails.DetailActivity;
import de.cyvovo.medpex.util.Events;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Paged product list for the category path in filterMap. Pages come from productByCategoryRequest
 * until an UpdateFilterEvent arrives; after that, all pages come from requestAsyncFilterResults.
 */
public class CategoryListProductFragment extends PagingFragment {

    private static final String FilterMap = "filterMap";
    private LinearLayout list;
    private ProductListViewAdapter listViewAdapter;
    private Map<String, String> filterMap = new HashMap<String, String>();
    private ProgressBar progressBar;
    private final List<Product> productList = new ArrayList<Product>();
    private MenuItem filterItem;
    private boolean filterOn = false;

    public static final CategoryListProductFragment newInstance(Map<String, String> filterMap) {
        final CategoryListProductFragment fragment = new CategoryListProductFragment();
        final Bundle bundle = new Bundle(1);
        bundle.putSerializable(FilterMap,(HashMap<String, String>) filterMap);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Subscription to events
        EventBus.getDefault().register(CategoryListProductFragment.this);

        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unsubscription to events
        EventBus.getDefault().unregister(CategoryListProductFragment.this);
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_by_category, null);

        // Get the filter map from the arguments
        filterMap = (HashMap<String, String>) getArguments().getSerializable(FilterMap);

        //Create ProductListViewAdapter
        listViewAdapter = new ProductListViewAdapter(getActivity());
        // Initialize Progressbar
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Initialize ListView
        list = (LinearLayout) view.findViewById(R.id.containerList);

        // While this is true, onCreateOptionsMenu hides the filter item.
        loadingInProgress = true;

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first title has no count; it is set again with the count when results arrive.
        setActionBarTitle();
        setListAdapter(listViewAdapter);

        listViewAdapter.addItems(productList);

        // Update products
        App.get().getProductManager().productByCategoryRequest(filterMap, pageCount++);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Action bar filter item
            case R.id.menu_filter:
                Intent intent = new Intent(getActivity(),FilterActivity.class);
                intent.putExtra(FilterMap, (HashMap<String,String>)filterMap);
                filterOpened = true;
                startActivity(intent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setActionBarTitle() {
        setActionBarTitle(null);
    }

    /**
     * With a count the title reads like "name (42)". setNoSubcategoriesFlag receives the displayed
     * title, including that suffix.
     */
    public void setActionBarTitle(final Integer resultCount) {
        // Generate the title by using the filterValue, if (resultCount) is not null, append it to the title
        String productTitle = CategoryManager.determineCategoryKey(filterMap);
        if (resultCount != null) {
            productTitle = productTitle + " (" + resultCount + ")";
        }
        this.getActivity().getActionBar().setTitle(productTitle);

        // Flag this category as having no subcategories
        App.get().getCategoryManager().setNoSubcategoriesFlag(productTitle);
    }


    // CallbackHandler
    public void onEventMainThread(Events.ProductSearchResultEvent event) {
        // Offers, bonus items and other lists post the same event: only the answer to a requested
        // page counts.
        if (!loadingInProgress) {
            return;
        }
        // Hide progressbar
        progressBar.setVisibility(View.GONE);
        // Show ListView
        list.setVisibility(View.VISIBLE);

        // Add new items to listViewAdapter
        listViewAdapter.addItems(event.searchResult.getProductList());

        // Use this resultCount and fill the given template in the ActionBar
        final int resultCount = event.searchResult.getResultCount();
        handleFooter(resultCount);

        setActionBarTitle(resultCount);
        // Runs onCreateOptionsMenu again, so the filter item's visibility and icon follow the new
        // state.
        getActivity().invalidateOptionsMenu();
    }

    // CallbackHandler
    public void onEventMainThread(Events.UpdateFilterEvent event) {
        if (!filterOpened) {
            return;
        }
        filterOpened = false;
        // Show progressbar
        progressBar.setVisibility(View.VISIBLE);
        // Hide ListView
        list.setVisibility(View.GONE);
        //Clearing ListView
        listViewAdapter.clear();
        handleFooterOnUpdate();

        // Activate async filtering mode
        filterOn = true;

        // Set the filter map and send async request to server (filtering)
        filterMap = event.filterMap;
        // filterOn is never reset here, so from now on onScrolledToBottom also pages through
        // requestAsyncFilterResults with this map.
        App.get().getRequestManager().requestAsyncFilterResults(filterMap, pageCount++);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Only positions below the product count open details, e.g. with 20 products, rows 0 to 19
        // open the detail screen and row 20 is ignored.
        if (position <= listViewAdapter.getCount() && listViewAdapter.getCount() != position) {
            Intent intent = new Intent(getActivity(),DetailActivity.class);
            intent.putExtra("product",listViewAdapter.getItem(position));

            startActivity(intent);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        filterItem = menu.findItem(R.id.menu_filter);
        // While "loading" the filterItem must be blocked
        filterItem.setVisible(!loadingInProgress);
        // Setting the filter item icon
        // Boolean containing only true if there is more than the category filter in the filterMap
        boolean containsExtraFilter = false;
        if (filterMap != null) {
            for (Map.Entry<String, String> filterMapEntry : filterMap.entrySet()) {
                // If the current key has something else than "Category" in it
                if(!filterMapEntry.getKey().startsWith("Category")) {
                    containsExtraFilter = true;
                    break;
                }
            }
        }
        // If the filterMap does not contain any extra filters
        if (!containsExtraFilter)
            filterItem.setIcon(R.drawable.ic_menu_filter);
        else {
            filterItem.setIcon(R.drawable.ic_menu_filter_active);
        }
    }

    @Override
    protected void onScrolledToBottom() {
        // Marks a page as requested before asking for it; pageCount advances with every request on
        // either path.
        loadingInProgress = true;
        // If we use the standard request mechanism
        if (!filterOn)
            App.get().getProductManager().productByCategoryRequest(filterMap, pageCount++);
        // If we use the async filter requests
        else
            App.get().getRequestManager().requestAsyncFilterResults(filterMap, pageCount++);
    }

    @Override
    protected int getAdapterCount() {
        return listViewAdapter.getCount();
    }
}
