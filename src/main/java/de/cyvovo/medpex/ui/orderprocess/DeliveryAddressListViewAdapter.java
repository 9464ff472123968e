/*
 * Builds the rows of the delivery address list and runs a contextual action mode for choosing,
 * editing and deleting an address. Ticking a row's checkbox stores that address in checkedAddress,
 * rebuilds every row so at most one box shows as ticked, and starts the action mode if it is not
 * active; unticking finishes it. The action callback works on checkedAddress and calls back into
 * the owning DeliveryAddressFragment, starts ChangeAddressActivity, or sends a delete request.
 * Rows compare their Address by identity with checkedAddress and addressBeingDeleted, so both
 * fields only mark objects that are currently held in the list.
 */
package de.cyvovo.medpex.ui.orderprocess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.webservice.webshopmodel.Address;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfAddress;
import de.greenrobot.utils.ContextUtils;

public class DeliveryAddressListViewAdapter extends BaseAdapter
{
    /**
     * getItems returns this same instance, not a copy.
     */
    private final ArrayOfAddress addresses = new ArrayOfAddress();
    private final LayoutInflater mInflater;
    private final Context context;
    /**
     * Set and cleared by the action mode callback; while true, row taps do not enter an address
     * and checkbox changes do not start another action mode.
     */
    private boolean actionModeActive = false;
    private final DeliveryAddressFragment fragment;
    /**
     * The one address selected by checkbox, or null; onDestroyActionMode resets it.
     */
    private Address checkedAddress;
    private ActionMode actionMode = null;
    /**
     * Reassigned on every getView, so it refers only to the row built last.
     */
    private View progress;
	/**
	 * Address whose delete request is pending; its row shows a progress view in place of text and
	 * checkbox until clearAddressBeingDeleted resets it.
	 */
	private Address addressBeingDeleted;
	public static final String EDIT_ADDRESS_EXTRA = "editAddress";
    
    public DeliveryAddressListViewAdapter(Context context, DeliveryAddressFragment fragment) {
        mInflater = ContextUtils.getAppScopeInflater(context);
        this.context = context;
        this.fragment = fragment;
    }
    
    public void addItem(Address item) {
        addresses.add(item);
        notifyDataSetChanged();
    }
    
    public void clear() {
        addresses.clear();
        notifyDataSetChanged();
    }
    
    public void addItems(ArrayOfAddress items) {
        addresses.addAll(items);
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return addresses.size();
    }
    
    @Override
    public Address getItem(final int position) {
        return addresses.get(position);
    }
    
    @Override
    public long getItemId(final int position) {
        // Ids are list positions, so an id can point to a different address after a reload.
        return position;
    }
    
    public ArrayOfAddress getItems() {
    	return addresses;
    }
    
    private final ActionMode.Callback mCallback = new ActionMode.Callback()
    {
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {return false;}
		
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Runs when the user closes the mode and after mode.finish(); clearing the selection
			// and notifying unticks every row.
			actionModeActive = false;
			checkedAddress = null;
			notifyDataSetChanged();
		}
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.actionmode_addresses, menu);
			actionModeActive = true;
			mode.setTitle(context.getString(R.string.actionitem_deliveryAddress));
			return true;
		}
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean ret = false;
			 // The three checks are independent and each needs a selected address; the choose
			 // branch leaves the mode open.
			 if (item.getItemId() == R.id.actionmode_choose && checkedAddress != null)
			{
				 fragment.enterAddress(checkedAddress);
				 ret = true;
			}
			 
			 if (item.getItemId() == R.id.actionmode_edit && checkedAddress != null)
			 {
				 Intent intent = new Intent(context, ChangeAddressActivity.class);
				 intent.putExtra(EDIT_ADDRESS_EXTRA, checkedAddress);
				// Started through the fragment with request code 2, so the result reaches
				// DeliveryAddressFragment.onActivityResult, which reloads the list.
				fragment.startActivityForResult(intent, 2);
				mode.finish();
				ret = true;
			 }
			
			if (item.getItemId() == R.id.actionmode_delete && checkedAddress != null){
				// Marked before the request so the rebuilt row shows progress; finishing the mode
				// then clears checkedAddress but not this marker.
				addressBeingDeleted = checkedAddress;
				notifyDataSetChanged();
				App.get().getRequestManager().requestAsyncDeleteAddress(checkedAddress.id);
				mode.finish();
				ret = true;
			}
			return ret;
		}
    };
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	 // A new row is inflated on each call and convertView is not reused, so listeners and the
    	 // progress reference belong to this row only.
    	 View view = mInflater.inflate(R.layout.row_address, null);
    	 progress = view.findViewById(R.id.progress);
    	
         final Address address = addresses.get(position);
         
         // With company null the text has three lines: first and last name, street and number,
         // postal code and city; a non-null company adds a line on top. Null name or street fields
         // show as the text null through string concatenation.
         String addressString = "";
         
         if (address.company != null){
        	 addressString += address.company + "\n";
         }
         
         addressString += address.firstname + " " + address.lastname + "\n";
         addressString += address.street + " " + address.streetnumber + "\n";
         addressString += address.postalcode + " " + address.city;	
         
         final TextView addressText = (TextView) view.findViewById(R.id.textViewAddress);
         addressText.setText(addressString);
         
         if (address.defaultDeliveryAddress){
        	 addressText.setTypeface(null, Typeface.BOLD);
         }
         
         //get the default check box button background image
         int id = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
         
         final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxInteraction);
         checkBox.setButtonDrawable(id);
         // Hide the checkBox and show progressBar if the address is being deleted
         if (address == addressBeingDeleted){
        	 checkBox.setVisibility(View.GONE);
        	 addressText.setVisibility(View.GONE);
        	 progress.setVisibility(View.VISIBLE);
        }
        else if (address == checkedAddress)
        {
        	// Selection is compared by object identity, so only the exact instance in
        	// checkedAddress shows ticked.
        	checkBox.setChecked(true);
        }
        else
        {
        	checkBox.setChecked(false);
        }
         
         // The listener is attached after setChecked, so setting the initial state above does not
         // fire it.
         checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
         {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
				{
					checkedAddress = address;
				}
				else
				{
					checkedAddress = null;
				}
				
				// Rebuilding all rows unticks any box ticked earlier, keeping at most one
				// selection.
				notifyDataSetChanged();
				
				if (!actionModeActive)
				{
					// The cast needs an Activity context; the fragment passes getActivity().
					actionMode = ((Activity)context).startActionMode(mCallback);
				}
				
				// Unticking the selected box ends the mode, and onDestroyActionMode then resets
				// the flag and the selection.
				if (checkedAddress == null && actionMode != null)
				{
					actionMode.finish();
				}
			}
         });
         
         //disable packstation addresses when order contains a cold chain product
         if (fragment.containsColdChainProduct() && "Packstation".equals(address.addressType)){
        	 // The checkbox is disabled, the row's touch listener consumes its events, and no
        	 // click listener is set, so tapping the row does not enter the address.
        	 checkBox.setEnabled(false);
        	 addressText.setTextColor(Color.GRAY);
		 	 view.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return true;
							}
			});
         }else{
        	 view.setOnClickListener(new View.OnClickListener() {
     			@Override
     			public void onClick(View v) {
     				// While the action mode is open a row tap does nothing, so the selection
     				// changes only through the checkbox.
     				if (!actionModeActive)
     				{
     					fragment.enterAddress(address);
     				}
     			}
     		});
         }
         
         return view;
    }

	public void clearAddressBeingDeleted() {
		// Does not notify; the caller calls notifyDataSetChanged afterwards.
		addressBeingDeleted = null;		
	}
	
}
