/*
 * Turns a flat list of OrderSummaryListItem objects into the rows of the order summary, inflating
 * a separate layout for each item type. Informational rows (header, cart and payment lines) share
 * a touch listener that consumes every event, so tapping them has no effect. Bonus rows open the
 * matching bonus screen or the voucher screen through the fragment, the terms row makes its links
 * tappable, and the buttons row wires buy and cancel back to the fragment. Buying goes through
 * handleBuyClick, which picks the regular or the PayPal checkout from the fragment's state.
 */
package de.cyvovo.medpex.ui.orderprocess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.cyvovo.medpex.R;

import java.util.ArrayList;
import java.util.List;

public class OrderSummaryListViewAdapter extends BaseAdapter {
	
	/**
	 * Assigned when a BUTTONS row is built, holding the button of the row inflated last; null
	 * before that.
	 */
	private Button buy;
	private final Context context;
    private final OrderSummaryFragment fragment;
    private final LayoutInflater mInflater;
	/**
	 * Prescription labels read once in the constructor; a CART item's prescriptionIndex selects
	 * one of them.
	 */
	private final String[] prescriptions;
	/**
	 * Returning true consumes the touch, so taps on the informational rows it is set on are not
	 * passed on to the list.
	 */
	private View.OnTouchListener touchListener;
    public static final String BONUS_ITEMS_CASE = "bonusItemsCase";
    private final List<OrderSummaryListItem> items = new ArrayList<OrderSummaryListItem>();
    
    public OrderSummaryListViewAdapter(Context context, OrderSummaryFragment fragment) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.fragment = fragment;
        this.prescriptions = context.getResources().getStringArray(R.array.details_spinner_options);
		this.touchListener = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				return true;
			}
		};
    }
    
    public void addItem(final OrderSummaryListItem item) {
        items.add(item);
        notifyDataSetChanged();
    }
    
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
    
    public void addItems(final List<OrderSummaryListItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return items.size();
    }
    
    @Override
    public OrderSummaryListItem getItem(final int position) {
        return items.get(position);
    }
    
    @Override
    public long getItemId(final int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
    	// Each call inflates a fresh view and ignores convertView, so rows of different types
    	// never receive a recycled view of the wrong layout.
    	final OrderSummaryListItem currentItem = items.get(position);
    	View view = null;
    	TextView description = null;
    	TextView title = null;
    	TextView amountPrice = null;
    	TextView prescription = null;
		switch (currentItem.getType()) {
		case HEADER:
			view = mInflater.inflate(R.layout.row_summary_header, null);
			title = (TextView)view.findViewById(R.id.textViewHeaderTitle);
			// HEADER rows use the prescription field as their title text.
			title.setText(currentItem.getPrescription());
			view.setOnTouchListener(touchListener);
			break;
		case CART:
			view = mInflater.inflate(R.layout.row_summary_product, null);
			description = (TextView)view.findViewById(R.id.textViewProductName);
			description.setText(currentItem.getTitle());
			amountPrice = (TextView)view.findViewById(R.id.textViewAmountAndPrice);
			amountPrice.setText(currentItem.getAmountPrice());
			prescription = (TextView)view.findViewById(R.id.textViewPrescriptionType);
			
			//add the text for cold chain product
			String coldChain = "";
			// The cold chain text is appended to the label with no separator.
			if (currentItem.isColdChain()){
				coldChain = context.getString(R.string.cart_coldChainProduct);
			}
			
			// Example: index 2 gives the third array entry, a space, the prescription-required
			// text, then the cold chain text if set. An index outside the array throws
			// ArrayIndexOutOfBoundsException.
			if (currentItem.getPrescriptionIndex() == 0){
				prescription.setText(getPrescription(currentItem.getPrescriptionIndex()) + coldChain);
			}else{
				prescription.setText(getPrescription(currentItem.getPrescriptionIndex()) + " " + context.getString(R.string.cart_prescriptionRequired) + coldChain);
			}
			view.setOnTouchListener(touchListener);
			break;

		case PAYMENT:
			view = mInflater.inflate(R.layout.row_summary_payment, null);
			title = (TextView)view.findViewById(R.id.textViewTitle);
			title.setText(currentItem.getPrescription());
			description = (TextView)view.findViewById(R.id.textViewContent);
			description.setText(currentItem.getTitle());
			view.setOnTouchListener(touchListener);
			break;
			
		case PAYMENT_PRICE:
			// Same layout as PAYMENT, but the amount and price view is also made visible and
			// filled.
			view = mInflater.inflate(R.layout.row_summary_payment, null);
			title = (TextView)view.findViewById(R.id.textViewTitle);
			title.setText(currentItem.getPrescription());
			description = (TextView)view.findViewById(R.id.textViewContent);
			description.setText(currentItem.getTitle());
			amountPrice = (TextView)view.findViewById(R.id.textViewAmountAndPrice);
			amountPrice.setVisibility(View.VISIBLE);
			amountPrice.setText(currentItem.getAmountPrice());
			view.setOnTouchListener(touchListener);
			break;
			
		case BONUS:
			view = mInflater.inflate(R.layout.row_summary_payment, null);
			title = (TextView)view.findViewById(R.id.textViewTitle);
			title.setText(currentItem.getPrescription());
			description = (TextView)view.findViewById(R.id.textViewContent);
			description.setText(currentItem.getTitle());
			
			// Bonus rows get a click listener in place of the consuming touch listener, so they
			// remain tappable.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 0 opens samples, 1 booklets, 2 awards and 3 the voucher screen; any other
					// number does nothing.
					switch (currentItem.getNumber()) {
					case 0:
						fragment.startBonusItemActivity(BonusItemsFragment.ItemCase.SAMPLE);
						break;
					case 1:
						fragment.startBonusItemActivity(BonusItemsFragment.ItemCase.BOOKLET);
						break;

					case 2:
						fragment.startBonusItemActivity(BonusItemsFragment.ItemCase.AWARD);
						break;
					case 3:
						Intent intent = new Intent(context, VoucherActivity.class);
						// Copies the current activity's extras onto the voucher intent, which
						// needs an Activity context; starting through the fragment with
						// REQUEST_VOUCHER sends the result to OrderSummaryFragment.
						intent.putExtras(((Activity)context).getIntent());
						fragment.startActivityForResult(intent, OrderSummaryFragment.REQUEST_VOUCHER);
						break;
					default:
						break;
					}
				}
			});
			break;
			
		case TERMS:
			view = mInflater.inflate(R.layout.row_summary_terms, null);
			TextView terms = (TextView)view.findViewById(R.id.textViewTerms);
			// LinkMovementMethod makes links in the terms text respond to taps.
			terms.setMovementMethod(LinkMovementMethod.getInstance());
			break;
			
		case BUTTONS:
			view = mInflater.inflate(R.layout.row_summary_buttons, null);
			buy = (Button)view.findViewById(R.id.buttonBuy);
			LinearLayout buttonContainer = (LinearLayout)view.findViewById(R.id.buttonContainer);
			
			buttonContainer.setGravity(Gravity.CENTER_HORIZONTAL);

			buy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					handleBuyClick();
				}
			});

			Button cancel = (Button)view.findViewById(R.id.buttonCancel);
			cancel.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View view) {
	    			fragment.showCancelDialog();
	    		}
	    	});
			break;
		default:
			break;
		}

    	return view;
    }
    
    private String getPrescription(final int index){
    	return this.prescriptions[index];
    }
    
    /**
     * The fragment's PayPal flag decides the checkout: false calls buy(), true calls
     * paypalCheckout().
     */
    public void handleBuyClick(){
    	if (!fragment.isPayWithPayPal())
    	{
    		fragment.buy();
    	}
    	else
    	{
    		fragment.paypalCheckout();
    	}
    }
}
