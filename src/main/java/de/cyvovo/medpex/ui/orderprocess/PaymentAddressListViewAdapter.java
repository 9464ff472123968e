/*
 * Feeds the payment address list and runs the contextual action mode for it. Each row shows the
 * address as text, in bold for the default payment address, plus a checkbox. Checking a box
 * records that one address and starts the action mode, whose choose, edit and delete items act on
 * it; unchecking ends the mode. Tapping a row opens the address through the fragment only while no
 * action mode is active. Selection and deletion state live in adapter fields and are applied
 * whenever getView redraws the rows.
 */
package de.cyvovo.medpex.ui.orderprocess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

public class PaymentAddressListViewAdapter extends BaseAdapter {

	/**
	 * The adapter owns this list, and getItems hands out this same list rather than a copy.
	 */
	private final ArrayOfAddress addresses = new ArrayOfAddress();
	public static final String EDIT_ADDRESS_EXTRA = "editAddress";
	private final LayoutInflater mInflater;
	private View progress;
	private final Context context;
	private final PaymentAddressFragment fragment;
	private boolean actionModeActive = false;
	/**
	 * Holds at most one address. Rows match it by reference, so an object from a later reload
	 * never counts as checked.
	 */
	private Address checkedAddress;
	/**
	 * The row for this address shows a spinner until the list is reloaded or
	 * clearAddressBeingDeleted runs. It is also matched by reference.
	 */
	private Address addressBeingDeleted;
	private ActionMode actionMode = null;

	private final ActionMode.Callback mCallback = new ActionMode.Callback() {

		public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.actionmode_addresses, menu);
			actionModeActive = true;
			mode.setTitle(context.getString(R.string.actionitem_paymentAddress));
			return true;
		}

		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}

		public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
			boolean ret = false;

			// Choose leaves the action mode open, while edit and delete finish it.
			if (item.getItemId() == R.id.actionmode_choose && checkedAddress != null) {
				fragment.enterAddress(checkedAddress);
				ret = true;
			}

			if (item.getItemId() == R.id.actionmode_edit && checkedAddress != null) {
				Intent intent = new Intent(context, ChangeAddressActivity.class);
				intent.putExtra(EDIT_ADDRESS_EXTRA, checkedAddress);
				// Started from the fragment so that its onActivityResult, which reloads the list,
				// receives the result.
				fragment.startActivityForResult(intent, 2);
				mode.finish();
				ret = true;
			}
			if (item.getItemId() == R.id.actionmode_delete && checkedAddress != null) {
				// The marker is set and the rows redrawn before the request, so the spinner shows
				// at once. checkedAddress is read before mode.finish, because finishing calls
				// onDestroyActionMode, which sets it to null.
				addressBeingDeleted = checkedAddress;
				notifyDataSetChanged();
				App.get().getRequestManager().requestAsyncDeleteAddress(checkedAddress.id);
				mode.finish();
				ret = true;
			}

			return ret;
		}

		public void onDestroyActionMode(final ActionMode mode) {
			actionModeActive = false;
			// Clearing the selection and redrawing unchecks every row when the mode ends.
			checkedAddress = null;
			notifyDataSetChanged();
		}
	};

	public PaymentAddressListViewAdapter(Context context, PaymentAddressFragment fragment) {
		// cache LayoutInflater for later use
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
	public Address getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ArrayOfAddress getItems() {
		return addresses;
	}

	// create a new View for each item referenced by the Adapter
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view = mInflater.inflate(R.layout.row_address, null);
		progress = view.findViewById(R.id.progress);
		final Address address = addresses.get(position);
		String addressString = "";
		// Company is an optional first line. Without it the text has three lines, for example
		// "first last\nstreet 5\n12345 city".
		if (address.company != null) {
			addressString += address.company + "\n";
		}
		addressString += address.firstname + " " + address.lastname + "\n";
		addressString += address.street + " " + address.streetnumber + "\n";
		addressString += address.postalcode + " " + address.city;

		TextView addressText = (TextView) view.findViewById(R.id.textViewAddress);
		addressText.setText(addressString);
		if (address.defaultPaymentAddress) {
			addressText.setTypeface(null, Typeface.BOLD);
		}
		// The checkbox drawable is looked up by name among the framework resources; getIdentifier
		// returns 0 if no such name exists.
		int id = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxInteraction);
		checkBox.setButtonDrawable(id);

		if (address == addressBeingDeleted) {
			checkBox.setVisibility(View.GONE);
			addressText.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
		} else if (address == checkedAddress) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}

		// The listener is attached after the checked state is set, so drawing a row never fires
		// it.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkedAddress = address;
				} else {
					checkedAddress = null;
				}
				notifyDataSetChanged();

				// Only one action mode is started: actionModeActive turns true in
				// onCreateActionMode and back to false in onDestroyActionMode.
				if (!actionModeActive) {
					actionMode = ((Activity) context).startActionMode(mCallback);
				}
				// Unchecking the selected row ends the mode.
				if (checkedAddress == null && actionMode != null) {
					actionMode.finish();
				}
			}
		});
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!actionModeActive) {
					fragment.enterAddress(address);
				}
			}

		});
		return view;
	}

	public void clearAddressBeingDeleted() {
		// No redraw happens here; the caller notifies the adapter.
		addressBeingDeleted = null;
	}
}
