/*
 * Backs the filter screen's expandable list. Groups are the loaded filter groups, and each group's
 * children are its selected items, so a group has no rows until those are set. Tapping a child's
 * checkbox toggles that value in the shared filter map, posts an update event with the query and
 * map, and closes the hosting activity. Rows are reused through view holders. Each checkbox
 * carries its current group and child position as a tag, so the listener reads the right item.
 */
package de.cyvovo.medpex.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.util.FilterGroup;
import de.cyvovo.medpex.util.SelectedFilter;
import de.cyvovo.medpex.util.TranslateFilterGroups;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterListViewAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater mInflater;
	private final List<FilterGroup> filterGroups = new ArrayList<FilterGroup>();
	private final Context context;
	private final Map<String, String> filterMap;
	private final String searchQuery;
	private final TranslateFilterGroups translator;

	public FilterListViewAdapter(String searchQuery, final Map<String, String> filterMap, Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.searchQuery = searchQuery;
		this.filterMap = filterMap;
		this.translator = new TranslateFilterGroups(context);
	}

	public void addItem(FilterGroup filterGroup) {
		filterGroups.add(filterGroup);
		notifyDataSetChanged();
	}

	/**
	 * Groups named Category are skipped, so they are never counted or shown as groups.
	 */
	public void addItems(List<FilterGroup> filterGroups) {
		for (FilterGroup filterGroup : filterGroups) {
			if (!FilterActivity.CATEGORY.equals(filterGroup.getName())) {
				this.filterGroups.add(filterGroup);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * An empty list is ignored. Otherwise the first element's field name picks the group, with any
	 * name starting with Category mapped to the category group, and the whole list replaces that
	 * group's children. If no group matches, nothing changes.
	 */
	public void addChildItems(List<SelectedFilter> filterGroupElements) {

		if (!(filterGroupElements.size() > 0)) {
			return;
		}

		String groupName = filterGroupElements.get(0).getAssociatedFieldName();
		if (groupName.startsWith("Category")) {
			groupName = FilterActivity.CATEGORY; 
		}

		for (FilterGroup group : filterGroups) {
			if (group.getName().equals(groupName)) {
				group.setSelectedItems(filterGroupElements);
				notifyDataSetChanged();
				return;
			}
		}
	}

	public void clear() {
		filterGroups.clear();
		notifyDataSetChanged();
	}

	public SelectedFilter getChild(int groupPosition, int childPosition) {
		return filterGroups.get(groupPosition).getSelectedItems().get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return (groupPosition * 10) + childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
		View row;

		if (null == convertView) {
			row = mInflater.inflate(R.layout.row_filter_child, null);

			ViewHolder holder = new ViewHolder();
			holder.spinner = (ProgressBar) row.findViewById(R.id.progressBar);
			holder.filterChildName = (TextView) row.findViewById(R.id.textViewChildItem);
			holder.filterChildBox = (CheckBox) row.findViewById(R.id.checkBoxChildItem);
			// The tag is replaced on every reuse, because the listener made here outlives the
			// positions it was built for.
			holder.filterChildBox.setTag(new ValuePair(groupPosition, childPosition));
			holder.filterChildBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					int groupPos = ((ValuePair) v.getTag()).getGroupPosition();
					int childPos = ((ValuePair) v.getTag()).getChildPosition();

					String childName = getChild(groupPos, childPos).getName();
					// Tapping the value already stored for a field removes that field. Any other
					// value is stored and replaces the field's previous value.
					if (filtermapContains(getChild(groupPos, childPos).getAssociatedFieldName(), childName)) {
						filterMap.remove(getChild(groupPos, childPos).getAssociatedFieldName());
					} else {
						filterMap.put(getChild(groupPos, childPos).getAssociatedFieldName(), childName);
					}
					// The event carries the same map object the activity holds. The context is
					// then cast to Activity and finished, so the adapter must be built with an
					// Activity.
					EventBus.getDefault().post(new Events.UpdateFilterEvent(searchQuery, filterMap));
					((Activity) context).finish();

				}
			});

			row.setTag(holder);
		} else {
			row = convertView;
			((ViewHolder) row.getTag()).filterChildBox.setTag(new ValuePair(groupPosition, childPosition));
		}

		ViewHolder holder = (ViewHolder) row.getTag();

		String groupName = getGroup(groupPosition).getName();
		String childName = getChild(groupPosition, childPosition).getName();
		String childNameTextfield = childName;

		holder.spinner.setVisibility(View.GONE);
		holder.filterChildBox.setVisibility(View.VISIBLE);
		holder.filterChildName.setVisibility(View.VISIBLE);

		// The two raw values of this group get localized labels for display only. Matching below
		// still uses the raw childName.
		if (groupName.equals("PrescriptionRequirement")) {

			if (childName.equals("< 2.00")) {
				childNameTextfield = context.getString(R.string.filtergroup_noprescriptionrequirement);
			}
			if (childName.equals(">= 2.00")) {
				childNameTextfield = context.getString(R.string.filtergroup_prescriptionrequirement);
			}
		}

		holder.filterChildName.setText(childNameTextfield + " (" + getChild(groupPosition, childPosition).getProductCount() + ")");
		// The check is reset first because the row may be recycled from a checked child.
		holder.filterChildBox.setChecked(false);

		// A child is checked when its name equals any selected value in any group. Checked rows
		// drop the product count from their label.
		for (String filter : filterMap.values()) {
			if (filter.equals(childName)) {
				holder.filterChildBox.setChecked(true);
				holder.filterChildName.setText(childNameTextfield);
			}
		}

		return row;
	}

	public int getChildrenCount(int groupPosition) {
		return filterGroups.get(groupPosition).getSelectedItems().size();
	}

	public FilterGroup getGroup(int groupPosition) {
		return filterGroups.get(groupPosition);
	}

	public int getGroupCount() {
		return filterGroups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View row;

		if (null == convertView) {
			row = mInflater.inflate(R.layout.row_filter_group, null);
			ViewHolder holder = new ViewHolder();
			holder.filterGroupName = (TextView) row.findViewById(R.id.textViewGroupItem);
			row.setTag(holder);
		} else {
			row = convertView;
		}

		ViewHolder holder = (ViewHolder) row.getTag();

		String groupName = filterGroups.get(groupPosition).getName();

		// Only the displayed label is translated; the raw name stays the key used for matching.
		holder.filterGroupName.setText(translator.translateGerman(groupName));

		return row;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * True only when the key exists and maps to exactly this child name.
	 */
	public boolean filtermapContains(String groupName, String childName) {
		return filterMap.containsKey(groupName) && filterMap.get(groupName).equals(childName);
	}

	/**
	 * One holder type serves both row kinds: group rows fill only the group name, and child rows
	 * fill the other three fields.
	 */
	public static class ViewHolder {
		public TextView filterGroupName;
		public TextView filterChildName;
		public CheckBox filterChildBox;
		public ProgressBar spinner;
	}

	public class ValuePair {
		private final int groupPosition;
		private final int childPosition;
		public ValuePair(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}
		public int getGroupPosition(){
			return groupPosition;
		}
		public int getChildPosition(){
			return childPosition;
		}


	}

}
