package de.cyvovo.medpex.util;

/**
 * One value of a filter group. associatedFieldName is the filter key the value is sent under.
 */
public class SelectedFilter {

	private String name;
	private String associatedFieldName;
	private int productCount;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAssociatedFieldName() {
		return associatedFieldName;
	}

	public void setAssociatedFieldName(String associatedFieldName) {
		this.associatedFieldName = associatedFieldName;
	}

	public int getProductCount() {
		return productCount;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}
}
