/*
 * Backs the cart list: each row shows an item's name, prescription label, formatted price and an
 * editable amount, and amount edits go to the cart manager, capped at the item's maximum quantity.
 * Checking a row's checkbox records the item in checkedItems and, on the first check, starts a
 * contextual action mode whose menu deletes the checked items or copies standard ones to the memo
 * list. The action mode callback keeps actionModeActive in step, and ending the mode clears the
 * selection and redraws every row unchecked. Tapping a row requests that product by its code.
 */
package de.cyvovo.medpex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.manager.MemoManager;
import de.cyvovo.medpex.model.CartListItem;
import de.cyvovo.medpex.util.PrescriptionConverter;
import de.cyvovo.medpex.util.StringFormatter;
import de.greenrobot.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class CartListViewAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<CartListItem> cartList;
    /**
     * Format template read once and filled in getView with the currency-formatted price of each
     * row.
     */
    private final String productPrice;
    private final PrescriptionConverter prescriptionConverter;
    private ActionMode actionMode;
    private final Context context;
    /**
     * True between onCreateActionMode and onDestroyActionMode; decides whether a checkbox change
     * starts a new action mode or only retitles the running one.
     */
    private boolean actionModeActive = false;
    /**
     * Selection shared by the row listeners and the action mode callback; it outlives rebuilt
     * rows, so getView can restore each checkbox from it.
     */
    private final List<CartListItem> checkedItems;

    public CartListViewAdapter(Context context) {
        cartList = new ArrayList<CartListItem>();
        mInflater = ContextUtils.getAppScopeInflater(context);
        productPrice = context.getString(R.string.cart_productPrice);
        this.checkedItems = new ArrayList<CartListItem>();
        prescriptionConverter = new PrescriptionConverter();
        this.context = context;
    }

    public void addItem(CartListItem item) {
        cartList.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        cartList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing rows rather than replacing them.
     */
    public void addItems(List<CartListItem> cartList) {
        this.cartList.addAll(cartList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cartList.size();
    }

    @Override
    public CartListItem getItem(int position) {
        return cartList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items before a row are removed.
        return position;
    }

    public List<CartListItem> getItems() {
        // Returns the backing list itself, so callers that change it bypass notifyDataSetChanged.
        return cartList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflate the resource create new views
        convertView = mInflater.inflate(R.layout.row_cart, null);

        final CartListItem cartItem = cartList.get(position);

        // Show Product Name
        TextView productName = (TextView) convertView.findViewById(R.id.textViewProductName);
        productName.setText(cartItem.getProductName());

        // Show Prescription Type
        TextView prescriptionType = (TextView) convertView.findViewById(R.id.textViewPrescriptionType);
        // No prescription required
        if (cartItem.getPrescription() == 0) {
            prescriptionType.setText(prescriptionConverter.getPrescription(cartItem.getPrescription()));
        }
        else {
            // Any other prescription code gets the converted label followed by the "required"
            // text.
            prescriptionType.setText(prescriptionConverter.getPrescription(cartItem.getPrescription())
                            + " " + context.getString(R.string.cart_prescriptionRequired)
            );
        }

        // Show Product Price
        TextView productPriceView = (TextView) convertView.findViewById(R.id.textViewProductPrice);
        productPriceView.setText(String.format(productPrice,StringFormatter.formatCurrency(cartItem.getPrice())));

        // Show Product Amount
        EditText amount = (EditText) convertView.findViewById(R.id.editTextNumberOfProducts);
        amount.setText(String.valueOf(cartItem.getAmount()));
        // The text is set above before the watcher is attached, so filling in the current amount
        // never sends an edit.
        amount.addTextChangedListener(new AmountTextWatcher(amount, cartItem));

        // If the cartItem is not saleable, show a hint by setting the icon visible
        if (!cartItem.getSaleable()){
            convertView.findViewById(R.id.checkBoxInteraction).setVisibility(View.VISIBLE);
        }
        // Non-standard cartItems shall not be editable, so their amount is set to read only
        if (!cartItem.isTypeStandard()) {
            amount.setEnabled(false);
            amount.setFocusable(false);
        }

        // Set custom checkbox icon on the checkBox for the interactions
        final int id = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxInteraction);
        // The drawable id is looked up by name in the platform's own resources, not the app's.
        checkBox.setButtonDrawable(id);
        checkBox.setFocusable(true);

        // Maintain checked state
        if(checkedItems.contains(cartItem))
            checkBox.setChecked(true);
        else
            checkBox.setChecked(false);

        // Manage action mode (all checked items)
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is attached only after the restored check state is set, so
                // restoring never enters here; the contains checks keep each item in the selection
                // at most once.
                if(isChecked && !checkedItems.contains(cartItem))
                    checkedItems.add(cartItem);

                if(!isChecked && checkedItems.contains(cartItem))
                    checkedItems.remove(cartItem);

                // If this is the first item "actionMode" will be invoked for the item
                if(!actionModeActive)
                    actionMode = ((Activity)context).startActionMode(mCallback);
                // If not and at least one item is checked
                else if(!checkedItems.isEmpty()) {
                    // Example: with three items checked the title reads "3 " followed by the
                    // actionmode_title string.
                    if (actionMode != null)
                        actionMode.setTitle(checkedItems.size() + " " + context.getResources().getString(R.string.actionmode_title));
                }

                // If the user revokes all items, end the action mode
                if (checkedItems.isEmpty())
                    if (actionMode != null) {
                        // Finishing leads to onDestroyActionMode, which resets the flag, empties
                        // the selection and redraws the rows.
                        actionMode.finish();
                    }
            }
        });

        // Handle item click
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads code and prescription from the item at this row's position when the tap
                // happens.
                App.get().getProductManager().productByCodeRequest(getItem(position).getCode(), getItem(position).getPrescription());
            }
        });

        return convertView;
    }

    private class AmountTextWatcher implements TextWatcher {

        private final CartListItem cartItem;

        AmountTextWatcher(EditText editText, CartListItem cartItem) {
            this.cartItem = cartItem;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field is ignored, so clearing the text to retype a number sends no update.
            if (!s.toString().equals("")) {
                int newAmount = Integer.valueOf(s.toString());
                // Zero or a negative number is not sent, so the item keeps its stored amount.
                if (newAmount > 0) {
                    // Max product quantity?
                    if (cartItem.getMaximumQuantityInCart() != null && cartItem.getMaximumQuantityInCart() < newAmount) {
                        // Example: with a maximum of 5 and 8 typed, the amount becomes 5, a toast
                        // names the limit, and 5 is sent.
                        newAmount = cartItem.getMaximumQuantityInCart();
                        Toast.makeText(context, App.get().getApplicationContext()
                                        .getString(R.string.details_productMaxQuantityInCart, cartItem.getMaximumQuantityInCart().toString()),
                                Toast.LENGTH_SHORT
                        )
                                .show();
                    }
                    App.get().getCartManager().editCartItem(cartItem, newAmount);
                }
            }
        }
    }

    // Callback for interaction Menu on the CartItems (accessed by checking the checkboxes)
    private final ActionMode.Callback mCallback = new ActionMode.Callback() {
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false leaves the menu as inflated in onCreateActionMode.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionModeActive = false;
            // Clearing the selection and redrawing makes every rebuilt row unchecked, because
            // getView restores checks from checkedItems.
            checkedItems.clear();
            CartListViewAdapter.this.notifyDataSetChanged();
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.actionmode_cart, menu);
            actionModeActive = true;
            // The mode is started only by the first check, so the count always starts at 1 here.
            mode.setTitle("1 "+context.getResources().getString(R.string.actionmode_title));
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean ret = false;
            // If the delete action is clicked, delete all checked items ...
            if(item.getItemId() == R.id.actionmode_deleteitems) {
                // ... if one exists
                if(checkedItems.size() > 0) {
                    // Deleting happens before finish because finishing leads to
                    // onDestroyActionMode, which empties checkedItems.
                    cartList.removeAll(checkedItems);
                    App.get().getCartManager().deleteCartItems(checkedItems);
                }
                mode.finish();
                ret = true;
            }
            // If the send to memolist action is clicked, send all checked items into it ...
            if(item.getItemId() == R.id.actionmode_memolist) {
                MemoManager memoManager = App.get().getMemoManager();
                // Only standard items go to the memo list; each other item gets a toast with its
                // name instead.
                for (CartListItem cartListItem : checkedItems) {
                    if (cartListItem.isTypeStandard()) {
                        memoManager.addMemoListItem(cartListItem);
                    }
                    else
                        // We display a message telling the user that this item does not go to the memopad
                        Toast.makeText(context, String.format(context.getString(R.string.cart_couldnotbeaddedtomemopad),cartListItem.getProductName()), Toast.LENGTH_SHORT).show();
                }
                mode.finish();
                ret = true;
            }

            // True only for the two handled menu ids, telling the framework the click was
            // consumed.
            return ret;
        }
    };

    public void finishActionMode(){
        // Does nothing when no action mode is running, since actionMode may still be null then.
        if(actionModeActive)
            actionMode.finish();
    }
}
