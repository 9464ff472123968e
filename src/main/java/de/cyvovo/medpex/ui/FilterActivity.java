/*
 * Lets the user pick product filters for a search. It requests the filter groups for the query and
 * the current filter map, shows them in an expandable list, and opens groups that already hold a
 * selection. The map comes from the intent and is shared by reference with the list adapter, which
 * edits it when a child is tapped. Expanding a group fills its children only from selections
 * already in the map. Registration for filter-group events lasts from create to destroy.
 */
package de.cyvovo.medpex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.manager.CategoryManager;
import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.util.SelectedFilter;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.ErrorDialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterActivity extends MedpexCartActivity {

	public static final String CATEGORY = "Category";

	private ExpandableListView expandListView;
	private FilterListViewAdapter listViewAdapter;
	private ProgressBar progressBar;

	private LinearLayout list;

	private Map<String, String> filterMap = new HashMap();
	/**
	 * This query is used when the intent brings no searchQuery extra.
	 */
	private String searchQuery = "*";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ErrorDialogManager.attachTo(this, true);

		EventBus.getDefault().register(this, Events.FilterGroupsEvent.class);
		setContentView(R.layout.activity_filter);
		initializeActionBar(getString(R.string.filtergroup_title));

		expandListView = (ExpandableListView) findViewById(android.R.id.list);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		list = (LinearLayout) findViewById(R.id.containerList);

		Intent intent = getIntent();

		// A searchQuery extra without a filterMap extra is ignored, so the query stays "*".
		if (intent.hasExtra("filterMap") && intent.hasExtra("searchQuery")) {
			filterMap = (HashMap) intent.getSerializableExtra("filterMap");
			searchQuery = intent.getStringExtra("searchQuery");
		} else if (intent.hasExtra("filterMap")) {
			filterMap = (HashMap) intent.getSerializableExtra("filterMap");	
		}

		// The adapter receives this same map object, so its edits are visible through
		// getFilterMap.
		listViewAdapter = new FilterListViewAdapter(searchQuery, filterMap, this);

		App.get().getRequestManager().requestAsyncFilterGroups(searchQuery, filterMap);

		expandListView.setAdapter(listViewAdapter);

		expandListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {

				String groupName = listViewAdapter.getGroup(groupPosition).getName();

				// Any key that begins with Category counts; a key such as Category2 also sets the
				// flag.
				Boolean hasCategoryFilter = false;
				for (String key : filterMap.keySet()) {
					if (key.startsWith(CATEGORY)) {
						hasCategoryFilter = true;
					}
				}

				if (groupName.equals(CATEGORY) && hasCategoryFilter) {
					List<SelectedFilter> childList = new ArrayList<SelectedFilter>();

					// Each category key becomes one child, named by its stored value, with a
					// product count of 0, since counts are not known here.
					for (String key : filterMap.keySet()) {
						SelectedFilter filter = new SelectedFilter();
						if (key.startsWith(CATEGORY)) {
							filter.setName(filterMap.get(key));
							filter.setAssociatedFieldName(key);
							filter.setProductCount(0);
							childList.add(filter);
						}
					}
					listViewAdapter.addChildItems(childList);

				} else {
					// Other groups get at most one child: the value stored under the group's own
					// name.
					if (filterMap.containsKey(groupName)) {
						List<SelectedFilter> childList = new ArrayList<SelectedFilter>();
						SelectedFilter filter = new SelectedFilter();
						filter.setName(filterMap.get(groupName));
						filter.setAssociatedFieldName(groupName);
						filter.setProductCount(0);
						childList.add(filter);

						listViewAdapter.addChildItems(childList);
					}
				}
			}
		});
	}

	public Map<String, String> getFilterMap() {
		return filterMap;
	}

	/**
	 * Runs after groups are loaded. It opens each group whose name is a key in the map, and the
	 * category group when a category key is found.
	 */
	public void expandCheckedGroups() {
		for (int index = 0; index < listViewAdapter.getGroupCount(); index++) {
			String groupName = listViewAdapter.getGroup(index).getName();
			// Category selections are stored under keys that only start with the group's name.
			if (filterMap.containsKey(groupName) || (groupName.equals(CATEGORY) && !CategoryManager.determineCategoryKey(filterMap).isEmpty())) {
				expandListView.expandGroup(index);
			}
		}
	}

	public void onEventMainThread(Events.FilterGroupsEvent event) {
		progressBar.setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);
		listViewAdapter.addItems(event.filterGroups);
		expandCheckedGroups();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this, Events.FilterGroupsEvent.class);
		super.onDestroy();
	}

}
