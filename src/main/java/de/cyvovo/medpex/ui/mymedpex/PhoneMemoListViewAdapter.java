/*
 * Holds the memo rows in an in-memory list, plus a second list of checked items. Each row shows
 * name, prescription type, price and a not-saleable marker, along with a checkbox. The first check
 * starts a contextual action mode through the hosting activity. Its callback either deletes the
 * checked items from storage and the list or adds them to the cart. When the mode ends, the checks
 * are cleared and every row is redrawn. The checkbox listener and the callback share actionMode,
 * actionModeActive and checkedItems. Tapping a row requests that product by its code.
 */
package de.cyvovo.medpex.ui.mymedpex;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.model.MemoListItem;
import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.util.PrescriptionConverter;
import de.cyvovo.medpex.util.StringFormatter;
import de.greenrobot.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class PhoneMemoListViewAdapter extends BaseAdapter {

    /**
     * getAllItems returns this same list, so a caller's changes to it show up in the rows.
     */
    private final List<MemoListItem> memoList;
    private final LayoutInflater mInflater;
    /**
     * A format string with one placeholder, filled in getView with the formatted item price.
     */
    private final String productPrice;
    private final PrescriptionConverter prescriptionConverter = new PrescriptionConverter();
    /**
     * Items are matched with contains and remove, so duplicates are kept out. The list is emptied
     * whenever the action mode is destroyed.
     */
    private final List<MemoListItem> checkedItems;
    private ActionMode actionMode;
    /**
     * Set to true in onCreateActionMode and false in onDestroyActionMode. The fragment reads it
     * through isActionModeActive.
     */
    public boolean actionModeActive;
    private final Context context;

    private final ActionMode.Callback mCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.actionmode_memolist, menu);
            actionModeActive = true;
            // The mode is started by the first checked box, so the count in the title begins at 1.
            mode.setTitle("1 "+context.getResources().getString(R.string.actionmode_title));
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was left unchanged.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean ret = false;
            if (item.getItemId() == R.id.actionmode_deleteitems){
                    if (checkedItems.size()>0) {
                        App.get().getMemoManager().deleteMemoListItems(checkedItems);
                        // No notify call is made here. mode.finish below leads to
                        // onDestroyActionMode, which clears the checks and redraws the rows.
                        memoList.removeAll(checkedItems);
                    }
                    mode.finish();
                    ret = true;
            } else if(item.getItemId() == R.id.actionmode_cart) {
                // The checked items are cleared afterwards, when finish ends the mode.
                App.get().getCartManager().addMemoItemsToCart(checkedItems);
                mode.finish();
                ret = true;
            }
            // False for any other menu id, so the click counts as unhandled.
            return ret;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionModeActive = false;
            checkedItems.clear();
            // Redrawing rebuilds every row, and with checkedItems now empty, every checkbox comes
            // back unchecked.
            notifyDataSetChanged();
        }
    };

    public PhoneMemoListViewAdapter(Context context) {
        memoList = new ArrayList<>();
        checkedItems = new ArrayList<>();
        productPrice = context.getString(R.string.memolist_productPrice);
        // context is kept for string lookups and for the Activity cast that starts the action
        // mode.
        mInflater = ContextUtils.getAppScopeInflater(context);
        this.context = context;
    }

    public void addItem(MemoListItem item) {
        memoList.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        memoList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the current rows rather than replacing them. The fragment calls clear first.
     */
    public void addItems(List<MemoListItem> memoList) {
        this.memoList.addAll(memoList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return memoList.size();
    }

    @Override
    public MemoListItem getItem(int position) {
        return memoList.get(position);
    }

    public List<MemoListItem> getAllItems() {
        return memoList;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is ignored, so no state or listener
        // carries over from another position.
        View view = mInflater.inflate(R.layout.row_memolist_phone, null);

        final MemoListItem item = getItem(position);

        TextView productName = (TextView) view.findViewById(R.id.textViewProductName);
        productName.setText(item.getProductName());

        TextView prescriptionRequirement = (TextView) view.findViewById(R.id.textViewPrescriptionType);
        prescriptionRequirement.setText(prescriptionConverter.getPrescription(item.getPrescription()));

        TextView productPriceView = (TextView) view.findViewById(R.id.textViewProductPrice);
        productPriceView.setText(String.format(productPrice,
                StringFormatter.formatCurrency(item.getPrice())));

        // Looks up a platform drawable by name. getIdentifier returns 0 when no such resource
        // exists.
        int id = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");

        if (!item.getSaleable()){
            view.findViewById(R.id.containerNotSaleable).setVisibility(View.VISIBLE);
        }

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxInteraction);
        checkBox.setButtonDrawable(id);
        checkBox.setFocusable(true);

        // The checked state is restored before the listener is attached, so this setChecked does
        // not start a second action mode.
        if (checkedItems.contains(item)){
            checkBox.setChecked(true);
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked && !checkedItems.contains(item)){
                    checkedItems.add(item);
                }
                if (!isChecked && checkedItems.contains(item)){
                    checkedItems.remove(item);
                }
                // The first check starts the mode. Later changes only retitle it, for example "3 "
                // plus the title text when three items are checked.
                if (!actionModeActive) {
                    actionMode = ((Activity) context).startActionMode(mCallback);
                }
                else {
                    actionMode.setTitle(checkedItems.size() + " "+context.getResources().getString(R.string.actionmode_title));
                }

                // Unchecking the last item ends the mode. Example: with one item checked,
                // unchecking it empties the list, the title briefly reads "0 …", and then finish
                // runs.
                if (checkedItems.isEmpty() && actionMode !=null) {
                    actionMode.finish();
                }
            }
        });

        // click Listener
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The item is read at click time through the captured position.
                App.get().getProductManager().productByCodeRequest(getItem(position).getCode(), getItem(position).getPrescription());
            }
        });
        return view;
    }

    public void finishActionMode() {
        if (this.actionModeActive) {
            // The guard means actionMode has been set, because the flag only becomes true once a
            // mode was started.
            this.actionMode.finish();
        }
    }

    public void onEventMainThread(Events.AddToCartEvent event) {
        App.get().getCartManager().addItemToCart(event.product, event.prescription, event.amount);
    }
}
