package de.cyvovo.medpex.util;

import de.cyvovo.medpex.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of products and the total number of hits of the search.
 */
public class ProductSearchResult {

	private final List<Product> productList = new ArrayList<Product>();
	private int resultCount;

	public List<Product> getProductList() {
		return productList;
	}

	public int getResultCount() {
		return resultCount;
	}

	public void setResultCount(int resultCount) {
		this.resultCount = resultCount;
	}
}
