/*
 * Holds an ArrayOfOrder and draws each order as one row showing its code, status and date, using
 * the position as the item id. RecentOrdersFragment fills the adapter through clear and addItems
 * and reads the selected order back with getItem.
 */
package de.cyvovo.medpex.ui.mymedpex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.cyvovo.medpex.R;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfOrder;
import de.cyvovo.medpex.webservice.webshopmodel.Order;
import de.greenrobot.utils.ContextUtils;

public class RecentOrdersListViewAdapter extends BaseAdapter {

	//region *************************Statics and Members*************************
	private final ArrayOfOrder orderList = new ArrayOfOrder();
	private final LayoutInflater mInflater;

	//endregion

	public RecentOrdersListViewAdapter(Context context) {
		mInflater = ContextUtils.getAppScopeInflater(context);
	}

	public void addItem(Order item) {
		orderList.add(item);
		notifyDataSetChanged();
	}

	public void clear() {
		orderList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Appends the given orders; callers that want to replace the list call clear first, as
	 * RecentOrdersFragment does.
	 */
	public void addItems(ArrayOfOrder orders) {
		orderList.addAll(orders);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Order getItem(int position) {
		return orderList.get(position);
	}

	/**
	 * Returns the internal list itself, so changes made through it bypass notifyDataSetChanged.
	 */
	public ArrayOfOrder getAllItems() {
		return orderList;
	}

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates a new row on every call and ignores convertView.
		View view = mInflater.inflate(R.layout.row_recent_orderlist, null);
		Order item = getItem(position);
		

		TextView orderNumber = (TextView) view.findViewById(R.id.textViewOrderNumber);
		orderNumber.setText(item.code);

		TextView status = (TextView) view.findViewById(R.id.textViewStatus);
		status.setText(item.status);

		TextView date = (TextView) view.findViewById(R.id.textViewDate);
		date.setText(item.date);

		return view;
	}

}
