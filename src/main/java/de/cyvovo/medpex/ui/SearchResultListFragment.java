package de.cyvovo.medpex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ui.productdetails.DetailActivity;
import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.util.SuggestionTextWatcher;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Search result list with a search bar, auto-completion and filter access. Results and suggestions
 * arrive as EventBus events on the main thread.
 */
public class SearchResultListFragment extends PagingFragment {

    // Prepared pattern to check for long numeric queries
    private static final Pattern LONG_NUMERIC_PATTERN = Pattern.compile("^[0-9]{4,}");

    // UI elements
    private LinearLayout list;
    private ProgressBar progressBar;
    private Button startSearchBarButton;
    private Button searchButton;
    private ImageButton filterButton;
    private View simpleStartSearchBar;
    private AutoCompleteTextView searchInputField;

    // Other variables
    private String searchQuery;
    private ArrayAdapter<String> adapter;
    private ProductListViewAdapter listViewAdapter;
    private Map<String, String> filterMap = new HashMap<>();


    /**
     * Returns a new instance of {@link SearchResultListFragment}.
     */
    public static final SearchResultListFragment newInstance(String searchQuery) {
        SearchResultListFragment fragment = new SearchResultListFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString(SearchResultActivity.SEARCH_QUERY, searchQuery);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered from onCreate until onDestroy. The onEventMainThread methods below are the
        // subscribers.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Get and prepare the returned view
        View view = inflater.inflate(R.layout.fragment_search_result, null);
        // This must run before setupSearchAutoCompletion, which uses searchInputField and
        // searchButton set up here.
        setupSearchBar(view);
        setupSearchAutoCompletion();
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        list = (LinearLayout) view.findViewById(R.id.containerList);

        // Get received search query
        searchQuery = getArguments().getString(SearchResultActivity.SEARCH_QUERY);
        searchInputField.setText(searchQuery);
        // Create list view adapter
        listViewAdapter = new ProductListViewAdapter(getActivity());
        // Mark request as pending
        loadingInProgress = true;
        // Remove leading zeros of product number
        searchQuery = cleanUpSearchQuery(searchQuery);
        // Fire off search request
        App.get().getRequestManager().requestAsyncFilterResults(searchQuery, filterMap, pageCount++);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set list view adapter
        setListAdapter(listViewAdapter);

        // Add listener to update search and filter buttons in search bar accordingly
        searchInputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Show search button and hide filter button
                searchButton.setVisibility(View.VISIBLE);
                // The filter button stays hidden until the next result event shows it again.
                filterButton.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * Event fired when a filter call was performed successfully.
     */
    public void onEventMainThread(Events.FilterSearchResultEvent event) {
        // Other result screens post the same event: only the answer to a requested page counts.
        if (!loadingInProgress) {
            return;
        }
        // Remove ProgressBar
        progressBar.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);

        // Write product amount to title bar
        getActivity().getActionBar().setTitle(event.searchResult.getResultCount()+getString(R.string.actionBar_title));

        // Items must be added before handleFooter, which compares the adapter count with the
        // result count.
        listViewAdapter.addItems(event.searchResult.getProductList());
        handleFooter(event.searchResult.getResultCount());

        // Enable button visibility
        searchButton.setVisibility(View.INVISIBLE);
        // The active filter icon is shown while any filter entry is set.
        if(filterMap != null && !filterMap.isEmpty()) {
            filterButton.setImageResource(R.drawable.ic_menu_filter_active);
        }  else {
            filterButton.setImageResource(R.drawable.ic_menu_filter);
        }
        filterButton.setVisibility(View.VISIBLE);
    }

    /**
     * Event fired when a suggest queries call was performed successfully.
     */
    public void onEventMainThread(Events.SuggestQueriesResultEvent event) {
        // Each suggestion event replaces the previous suggestions completely.
        adapter.clear();
        // Copy suggestions to adapter
        for(String sug : event.suggestions) {
            adapter.add(sug);
        }
        adapter.getFilter().filter(searchInputField.getText(), searchInputField);
    }

    /**
     * Event used to send filter conformation and restart the search request.
     */
    public void onEventMainThread(Events.UpdateFilterEvent event) {
        if (!filterOpened) {
            return;
        }
        filterOpened = false;
        // Update searchbar
        searchInputField.setText(event.searchQuery);

        // Set ProgressBar visible, remove list and clear adapter
        progressBar.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        getListView().smoothScrollToPosition(0);
        listViewAdapter.clear();
        // This resets pageCount to 1, so the request below asks for page 1.
        handleFooterOnUpdate();

        // Set filter map, clear focus and perform new search query
        filterMap = event.filterMap;
        searchInputField.clearFocus();
        App.get().getRequestManager().requestAsyncFilterResults(event.searchQuery, event.filterMap, pageCount++);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A position equal to the adapter count is the footer row. Only product rows, position
        // below the count, open details.
        if(position <= listViewAdapter.getCount() && listViewAdapter.getCount() != position) {
            // Start DetailActivity when clicked on row
            Intent intent = new Intent(getActivity(), DetailActivity.class);
            intent.putExtra("product", listViewAdapter.getItem(position));
            startActivity(intent);
        }
    }


    public void onSearchButtonClick(View view) {
        searchQuery = searchInputField.getText().toString().trim();
        // The search is ignored while a request is in flight or when the trimmed query is empty.
        if(!loadingInProgress && !searchQuery.isEmpty()) {
            // Set ProgressBar visible
            progressBar.setVisibility(View.VISIBLE);
            getListView().smoothScrollToPosition(0);
            list.setVisibility(View.GONE);

            // Clear adapter for new content
            pageCount = 1;
            resultCount = -1;
            listViewAdapter.clear();

            // Clear cursor focus and hide keyboard
            searchInputField.clearFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchInputField.getWindowToken(), 0);

            // Remove leading zeros of product number
            searchQuery = cleanUpSearchQuery(searchQuery);

            // Clear filter and fire off search request
            filterMap.clear();
            loadingInProgress = true;
            // The footer is added again because handleFooter may have removed it after the
            // previous query.
            getListView().addFooterView(footerView);

            App.get().getRequestManager().requestAsyncFilterResults(searchQuery, filterMap, pageCount++);
        }
    }

    public void onFilterButtonClick(View view) {
        Intent intent = new Intent(getActivity(), FilterActivity.class);
        intent.putExtra("searchQuery", searchQuery);
        // The cast makes the map Serializable for the extra. It holds only while filterMap is a
        // HashMap.
        intent.putExtra("filterMap", (HashMap<String, String>) filterMap);
        filterOpened = true;
        startActivity(intent);
    }


    /**
     * Prepares EditText for search queries and sets up the corresponding listener.
     */
    private void setupSearchAutoCompletion() {
        adapter = new ArrayAdapter<>(getActivity(), R.layout.row_dropdown, new ArrayList<String>());

        searchInputField.setAdapter(adapter);
        // Suggestions appear after one typed character.
        searchInputField.setThreshold(1);
        searchInputField.addTextChangedListener(new SuggestionTextWatcher(searchInputField));
        searchInputField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a suggestion runs a search exactly as the search button does.
                searchButton.performClick();
            }
        });
    }


    /**
     * Prepares search bar, therefore search is possible right away,
     * removes barcode scanner button when not available and sets up the EditText
     * which is used for user input.
     */
    private void setupSearchBar(View view) {
        // Prepare buttons and related view as well as the EditText
        startSearchBarButton = (Button) view.findViewById(R.id.buttonStartSearchBarDefault);
        filterButton = (ImageButton) view.findViewById(R.id.buttonSearchResultFilter);
        simpleStartSearchBar = view.findViewById(R.id.containerStartSearchBarActive);
        searchInputField = (AutoCompleteTextView) view.findViewById(R.id.editTextStart);
        searchInputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs the same path as the button. Returning true
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchButton.performClick();
                    return true;
                }
                return false;
            }
        });

        searchInputField.setText(searchQuery);

        // Get button and set visibility of the search bar elements
        searchButton = (Button) view.findViewById(R.id.buttonStartSearchRequest);
        simpleStartSearchBar.setVisibility(View.VISIBLE);
        startSearchBarButton.setVisibility(View.INVISIBLE);
        searchButton.setVisibility(View.INVISIBLE);
        filterButton.setVisibility(View.GONE);

        // Show keyboard
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInputField, InputMethodManager.SHOW_IMPLICIT);

        // Show or hide the barcode scanner button based on the availability of a camera
        PackageManager pm = getActivity().getBaseContext().getPackageManager();
        // && binds tighter than ||. The scanner button is hidden when there is no rear camera, or
        // when a front camera exists and it is the only camera.
        if(!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) && Camera.getNumberOfCameras() == 1) {
            ImageButton startBarcodeScannerButton = (ImageButton) view.findViewById(R.id.buttonStartBarcodeScanner);
            startBarcodeScannerButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onScrolledToBottom() {
        // Get next page results
        loadingInProgress = true;
        App.get().getRequestManager().requestAsyncFilterResults(searchQuery, filterMap, pageCount++);

    }

    @Override
    protected int getAdapterCount() {
        return listViewAdapter.getCount();
    }

    /**
     * Removes leading zeros of the query, if it looks like a product number
     * @param searchQuery The query returned from user input
     * @return The same query if it isn't a long numeric query, otherwise the query without leading zeros
     */
    private String cleanUpSearchQuery(String searchQuery) {
        // A null query passes through unchanged. For example, "00123" becomes "123", "012" stays
        // as it is (only three digits), and "0000" becomes empty.
        if(searchQuery != null && LONG_NUMERIC_PATTERN.matcher(searchQuery).matches()) {
            searchQuery = searchQuery.replaceFirst("^0+" ,"");
        }
        return searchQuery;
    }

}
