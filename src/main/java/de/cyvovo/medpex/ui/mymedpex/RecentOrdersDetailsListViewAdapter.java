/*
 * Renders OrderSummaryListItem rows, inflating a layout chosen by each item's type and filling it
 * from the item's prescription, title, amountPrice and code fields. getView inflates a fresh view
 * on every call instead of reusing convertView, so notifyDataSetChanged rebuilds every row in its
 * initial state. A single progressBarActive flag is shared by all CART rows. Clicking one of these
 * rows sets the flag, swaps the row's text for a spinner and requests the product. No further
 * clicks are accepted until deactivateProgressBar clears the flag and redraws. Rows that are not
 * meant to be clicked get a listener that consumes their touches.
 */
package de.cyvovo.medpex.ui.mymedpex;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.ui.orderprocess.OrderSummaryListItem;
import de.greenrobot.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentOrdersDetailsListViewAdapter extends BaseAdapter {

	//region *************************Statics and Members*************************
	private final List<OrderSummaryListItem> items = new ArrayList<OrderSummaryListItem>();
	/**
	 * The click lock shared by every CART row; it is true while a product request started from
	 * this adapter is pending.
	 */
	private boolean progressBarActive = false;
	/**
	 * Becomes true once a MEMOPAD row has been drawn and never resets. From then on, CART rows for
	 * items that are not saleable show the not-saleable marker.
	 */
	private boolean isMemopad = false;
	private View.OnTouchListener touchListener;
	private final LayoutInflater mInflater;
	private final Context context;
	/**
	 * Prescription labels, indexed by each item's prescription index.
	 */
	private final String[] prescriptions;
	//endregion

	public RecentOrdersDetailsListViewAdapter(Context context) {
		mInflater = ContextUtils.getAppScopeInflater(context);
		this.context = context;

		// Swallows touches so that non-clickable rows show no feedback
		touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		};

		prescriptions = context.getResources().getStringArray(R.array.details_spinner_options);
	}

	public void addItem(OrderSummaryListItem item) {
		items.add(item);
		notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Appends to the existing rows instead of replacing them; call clear first to replace the
	 * list.
	 */
	public void addItems(List<OrderSummaryListItem> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public OrderSummaryListItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are positions, so they are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final OrderSummaryListItem currentItem = items.get(position);
		View view = null;

		// Any type without a case here leaves view null.
		switch (currentItem.getType()) {
			case HEADER:
				view = mInflater.inflate(R.layout.row_summary_header, null);
				TextView title = (TextView) view.findViewById(R.id.textViewHeaderTitle);
				title.setText(currentItem.getPrescription());
				view.setOnTouchListener(touchListener);
				break;

			case CART:
				view = mInflater.inflate(R.layout.row_recent_orderdetails, null);
				final RelativeLayout container = (RelativeLayout) view.findViewById(R.id.cartItemContainer);
				final LinearLayout linearLayoutNameAndPrescription = (LinearLayout) view.findViewById(R.id.linearLayoutNameAndPrescription);

				TextView description = (TextView) view.findViewById(R.id.textViewProductName);
				description.setText(currentItem.getTitle());
				final TextView description2 = (TextView) view.findViewById(R.id.textViewAmountAndPrice);
				description2.setText(currentItem.getAmountPrice());

				title = (TextView) view.findViewById(R.id.textViewPrescriptionType);
				title.setText(getPrescription(currentItem.getPrescriptionIndex()));

				// The marker depends on a MEMOPAD row having been drawn earlier, because isMemopad
				// is set only in getView.
				if (isMemopad && ! currentItem.isSaleable())
					view.findViewById(R.id.containerNotSaleable).setVisibility(View.VISIBLE);

				// A spinner is created for every CART row, but it is attached only when that row
				// is clicked.
				final ProgressBar mSpinner = new ProgressBar(context);
				mSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				mSpinner.setIndeterminate(true);
				container.setGravity(Gravity.CENTER_HORIZONTAL);

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Once any row has started a request, taps on every CART row are ignored
						// until deactivateProgressBar runs.
						if (!progressBarActive) {
							progressBarActive = true;
							description2.setVisibility(View.GONE);
							linearLayoutNameAndPrescription.setVisibility(View.GONE);
							container.addView(mSpinner);
							// The answer comes back to RecentOrdersDetailsFragment as a
							// MemoProductEvent, which either opens the details screen or clears
							// this lock.
							App.get().getProductManager().productByCodeRequest(
									currentItem.getCode(), currentItem.getPrescriptionIndex());
						}
					}
				});
				break;

			case PAYMENT:
				view = mInflater.inflate(R.layout.row_summary_payment, null);
				title = (TextView) view.findViewById(R.id.textViewTitle);
				title.setText(currentItem.getPrescription());

				description = (TextView) view.findViewById(R.id.textViewContent);
				description.setText(currentItem.getTitle());

				view.setOnTouchListener(touchListener);
				break;

			case PAYMENT_PRICE:
				view = mInflater.inflate(R.layout.row_summary_payment, null);
				title = (TextView) view.findViewById(R.id.textViewTitle);
				title.setText(currentItem.getPrescription());

				description = (TextView) view.findViewById(R.id.textViewContent);
				description.setText(currentItem.getTitle());

				TextView amountAndPrice = (TextView) view.findViewById(R.id.textViewAmountAndPrice);
				amountAndPrice.setVisibility(View.VISIBLE);
				amountAndPrice.setText(currentItem.getAmountPrice());

				view.setOnTouchListener(touchListener);
				break;

			case BONUS:
				view = mInflater.inflate(R.layout.row_recent_orderlist, null);
				title = (TextView) view.findViewById(R.id.textViewOrderNumber);
				title.setText(currentItem.getPrescription());

				description = (TextView) view.findViewById(R.id.textViewDate);
				description.setText(currentItem.getTitle());

				amountAndPrice = (TextView) view.findViewById(R.id.textViewStatus);
				amountAndPrice.setText(currentItem.getAmountPrice());

				view.setOnTouchListener(touchListener);
				break;

			case MEMOPAD:
				// Sets the flag permanently for this adapter, which affects how CART rows drawn
				// later are shown.
				isMemopad = true;
				view = mInflater.inflate(R.layout.row_memolist_online, null);

				final TextView memopadName = (TextView) view.findViewById(R.id.textViewName);
                // MEMOPAD rows store their display name in the code field; when the name is null
                // or empty, both the name and its title label are hidden.
                String memopadNameText = currentItem.getCode();
                if(memopadNameText != null && !memopadNameText.isEmpty()) {
                    memopadName.setText(memopadNameText);
                } else {
                    view.findViewById(R.id.textViewNameTitle).setVisibility(View.GONE);
                    memopadName.setVisibility(View.GONE);
                }

				title = (TextView) view.findViewById(R.id.textViewOrderNumber);
				title.setText(currentItem.getPrescription());

				description = (TextView) view.findViewById(R.id.textViewDate);
				description.setText(currentItem.getTitle());

				view.setOnTouchListener(touchListener);
				break;
		}
		return view;
	}

	public void deactivateProgressBar() {
		// The redraw rebuilds every row, which removes any attached spinner and shows the hidden
		// texts again.
		progressBarActive = false;
		notifyDataSetChanged();
	}

	private String getPrescription(int index) {
		// The index must be between 0 and the array length minus 1, otherwise this throws
		// ArrayIndexOutOfBoundsException.
		return prescriptions[index];
	}
}
