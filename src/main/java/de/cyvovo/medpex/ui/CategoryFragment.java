package de.cyvovo.medpex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.manager.CategoryManager;
import de.cyvovo.medpex.model.Category;
import de.cyvovo.medpex.util.Events;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists one level of categories. categoryCount is the depth: 0 means nothing was handed in, so the
 * top level is requested. A pick requests the subcategories and then opens a deeper
 * CategoryActivity, or the product list when there are none. Example: at the top level, arriving
 * results raise the count to 1. A pick raises it to 2, stores "Category1" mapped to the chosen
 * name, passes 2 on, and drops back to 1.
 */
public class CategoryFragment extends ListFragment {

    public static final String CategoryList = "categoryList";
    public static final String CategoryCount = "categoryCount";
    public static final String FilterMap = "filterMap";
    public static final String ProductList = "productList";
    /**
     * Name and code sent for the top-level request.
     */
    private static final String code = "produkte";
    private static final String name = "Produkte";
    /**
     * Key prefix for category entries in filterMap; CategoryListProductFragment treats keys with
     * another prefix as extra filters.
     */
    private static final String Category = "Category";
    private List<Category> categoryList;
    private CategoryListViewAdapter listViewAdapter;
    private int selectedPosition;
    private Map<String, String> filterMap = new HashMap<String, String>();
    private int categoryCount = 0;
    private boolean itemSelected = false;
    private ProgressBar progressBar;
    private LinearLayout list;

    public static final CategoryFragment newInstance(List<Category> categoryList, int categoryCount, Map<String, String> filterMap) {
        final CategoryFragment fragment = new CategoryFragment();
        // Callers must pass an ArrayList and a HashMap, because the casts below fail for other
        // implementations.
        final Bundle bundle = new Bundle(3);
        bundle.putSerializable(CategoryList,(ArrayList<Category>) categoryList);
        bundle.putInt(CategoryCount, categoryCount);
        bundle.putSerializable(FilterMap, (HashMap<String, String>) filterMap);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Get arguments
        if (getArguments() != null) {
            categoryList = (ArrayList<Category>) getArguments().getSerializable(CategoryList);
            categoryCount = getArguments().getInt(CategoryCount, 0);
            filterMap = (HashMap<String, String>) getArguments().getSerializable(FilterMap);
        }
        View view = inflater.inflate(R.layout.fragment_category, null);

        // Reset so that a newly created view accepts a pick again.
        itemSelected = false;

        //Create CategoryListViewAdapter
        listViewAdapter = new CategoryListViewAdapter(getActivity());
        // Initialize Progressbar
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Initialize ListView
        list = (LinearLayout) view.findViewById(R.id.containerList);
        setListAdapter(listViewAdapter);

        // Update products (not previously downloaded)
        if (categoryCount == 0) {
            // Both event handlers and onDestroy unregister, so the registration lasts only until
            // this request succeeds or fails, or the screen goes.
            EventBus.getDefault().register(CategoryFragment.this);
            App.get().getCategoryManager().subcategoriesRequest(name, code);
        }
        else {
            progressBar.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            listViewAdapter.addItems(categoryList);
        }

        // Only levels below the top take their title from filterMap.
        if (categoryCount > 1) {
            setActionBarTitle();
        }

        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // We wait until the request was finished ...
        if (!itemSelected) {
            // At depth 0 the fragment is still registered from the top-level request, so it does
            // not register again.
            if (categoryCount > 0)
                EventBus.getDefault().register(CategoryFragment.this);
            // Blocks further picks until the success or failure handler clears the flag.
            itemSelected = true;
            selectedPosition = position;
            App.get().getCategoryManager().subcategoriesRequest(listViewAdapter.getItem(position).getName(), listViewAdapter.getItem(position).getCode());

            // Show progressbar
            list.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void setFilterMap() {
        String categoryName = listViewAdapter.getItem(selectedPosition).getName();
        // Uses categoryCount - 1 because the success handler has already raised the count, e.g.
        // count 2 writes "Category1".
        filterMap.put(Category + String.valueOf(categoryCount - 1), categoryName);
    }

    // React to failure event
    public void onEventMainThread(Events.BackendFailureEvent event) {
        // After a failure the list is shown again and the user may pick again.
        progressBar.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        itemSelected = false;
        EventBus.getDefault().unregister(CategoryFragment.this);
    }

    // CallbackHandler
    public void onEventMainThread(Events.SubcategoriesEvent event) {
        // Unregistering first means later events only reach this fragment after a new pick
        // registers it again.
        EventBus.getDefault().unregister(CategoryFragment.this);
        categoryCount++;
        itemSelected = false;
        if (event.subcategories != null) {
            // Fresh start the view was actually visible before load (no subcategories for "all products")
            if (categoryCount == 1) {
                progressBar.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                listViewAdapter.addItems(event.subcategories);
            }
            // Search results contain categories (so new fragment is needed)
            else if (categoryCount > 1 && event.subcategories.size() > 0) {
                // Save the filter for the desired category
                // ensuring not to produce more then one filter for the same category
                if (filterMap.containsKey(Category + categoryCount)) {
                    filterMap.remove(Category + categoryCount);
                }
                setFilterMap();

                // Create new Fragment
                Intent intent = new Intent(getActivity(), CategoryActivity.class);
                intent.putExtra(CategoryFragment.CategoryList, (Serializable) event.subcategories);
                intent.putExtra(CategoryFragment.CategoryCount, categoryCount);
                intent.putExtra(CategoryFragment.FilterMap, (HashMap<String, String>) filterMap);
                // Lowered after the deeper value has been put into the intent, so this screen
                // keeps its own depth when the user returns to it.
                categoryCount--;
                startActivity(intent);
            }
            // Search results don't contain categories (so the new product fragment is needed)
            else if (categoryCount > 1 && event.subcategories.size() == 0) {
                // Save the filter for the desired category
                // ensuring not to produce more then one filter for the same category
                if (filterMap.containsKey(Category + categoryCount)) {
                    filterMap.remove(Category + categoryCount);
                }
                setFilterMap();
                // Lowered after setFilterMap has used the raised count, so the key is the same as
                // on the branch above.
                categoryCount--;

                // Create new CategoryProductFragment
                Intent intent = new Intent(getActivity(), CategoryProductActivity.class);
                intent.putExtra(CategoryFragment.FilterMap, (HashMap<String, String>) filterMap);
                startActivity(intent);
            }
        }
    }

    public void setActionBarTitle() {
        // Generate the title by using the filterMap
        String categoryTitle = CategoryManager.determineCategoryKey(filterMap);
        this.getActivity().getActionBar().setTitle(categoryTitle);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from a deeper screen would otherwise still show the progress bar that was
        // turned on by the pick. While the top level is still loading, its progress bar stays.
        if (categoryCount > 0) {
            list.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(CategoryFragment.this);
        super.onDestroy();
    }
}
