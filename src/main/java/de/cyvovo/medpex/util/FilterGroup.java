package de.cyvovo.medpex.util;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter of the search service, e.g. "CompanyName", with its values for the current result.
 */
public class FilterGroup {

	private String name;
	@SerializedName("elements")
	private List<SelectedFilter> selectedItems = new ArrayList<SelectedFilter>();

	public String getName() {
		return name;
	}

	public List<SelectedFilter> getSelectedItems() {
		return selectedItems;
	}

	public void setSelectedItems(List<SelectedFilter> selectedItems) {
		this.selectedItems = selectedItems;
	}
}
