/*
 * Shows the stored memo list with a header of two buttons (empty the list, put all items in the
 * cart) and a custom action bar with home and cart buttons. Work is driven by EventBus events,
 * which arrive only between onResume and onPause because registration is tied to those two calls.
 * Each resume clears the adapter, shows the progress view, loads the memo items into memoListItems
 * and asks the product manager for their products. The LoadCartItemsEvent handler then checks
 * versions against that same list, hides the progress view and fills the adapter. Row taps are
 * turned into product requests by the adapter, and the MemoProductEvent handler opens the detail
 * screen.
 */
package de.cyvovo.medpex.ui.mymedpex;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.model.MemoListItem;
import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.ui.CartActivity;
import de.cyvovo.medpex.ui.StartActivity;
import de.cyvovo.medpex.ui.productdetails.DetailActivity;
import de.cyvovo.medpex.util.AppUtils;
import de.cyvovo.medpex.util.EmptyListDialog;
import de.cyvovo.medpex.util.Events;
import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

/**
 * Phone memo list screen. On each resume it loads the stored memo items, fetches current product
 * data for them and warns when a product's version differs from the one stored with the item.
 */
public class PhoneMemoListFragment extends ListFragment {

    /**
     * Stored under the "listType" argument of the EmptyListDialog that showEmptyListDialog opens.
     */
    public static final String LIST_MEMO = "memoList";

    private PhoneMemoListViewAdapter listViewAdapter;
    private View headerView;
    private TextView cartIcon;

    private Button emptyListButton;
    private Button allToCartButton;
    /**
     * Made visible on each resume and hidden again by the LoadCartItemsEvent handler.
     */
    public View progress;

    /**
     * Null until the first onResume. It is assigned there and read by the LoadCartItemsEvent
     * handler, so that event must not be handled before a resume.
     */
    private List<MemoListItem> memoListItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_memolist_phone, null);
        progress = view.findViewById(R.id.progressWithHeader);
        // The adapter later casts this context to Activity to start its action mode, so it must be
        // the hosting activity.
        listViewAdapter = new PhoneMemoListViewAdapter(getActivity());
        // Only inflated here. It is attached to the ListView in onActivityCreated, once
        // getListView can return the list.
        headerView = inflater.inflate(R.layout.list_header_two_buttons, null);
        emptyListButton = (Button) headerView.findViewById(R.id.buttonHeaderActionLeft);
        emptyListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEmptyListDialog();
            }
        });
        allToCartButton = (Button) headerView.findViewById(R.id.buttonHeaderActionRight);
        allToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends every item in the adapter, not only the checked ones. finishActionMode
                // does nothing unless the selection mode is active.
                App.get().getCartManager().addMemoItemsToCart(listViewAdapter.getAllItems());
                listViewAdapter.finishActionMode();
            }
        });
        initializeFakeActionBar();
        return view;
    }

    /**
     * Forwards the event's product, prescription and amount to the cart manager.
     */
    public void onEventMainThread(Events.AddToCartEvent event) {
        App.get().getCartManager().addItemToCart(event.product, event.prescription, event.amount);
    }

    private void initializeFakeActionBar() {
        ActionBar actionBar = getActivity().getActionBar();
        // Passing DISPLAY_SHOW_CUSTOM alone clears the other display flags, such as the title. The
        // following calls add the custom view and turn home-as-up back on.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actionbarView = getActivity().getLayoutInflater().inflate(R.layout.actionbar_memolist_phone, null);
        actionBar.setCustomView(actionbarView);
        actionBar.setDisplayHomeAsUpEnabled(true);

        ImageView homeButton = (ImageView) actionbarView.findViewById(R.id.imageViewHomeButton);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), StartActivity.class);
                // With CLEAR_TOP, an existing StartActivity in the task is brought back and the
                // activities above it are finished, rather than a new copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Its text is replaced with the cart count whenever a CartChangedEvent arrives.
        cartIcon = (TextView) actionbarView.findViewById(R.id.includeActionLayoutCart);
        cartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CartActivity.class);
                startActivity(intent);
            }
        });
    }

    private void showEmptyListDialog() {
        EmptyListDialog emptyList = new EmptyListDialog();
        Bundle b = new Bundle();
        b.putString("listType", LIST_MEMO);
        emptyList.setArguments(b);
        emptyList.show(getFragmentManager(), "EmptyListDialog");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView listView = getListView();
        // A non-selectable header that sits at ListView position 0. It is added before
        // setListAdapter, as older platform versions require.
        listView.addHeaderView(headerView, null, false);
        setListAdapter(listViewAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers before the requests below, so their answer events are delivered to this
        // fragment.
        EventBus.getDefault().register(this);
        App.get().getCartManager().updateItemCount();
        // Clearing first keeps a resume from appending the loaded items to those shown by the
        // previous visit.
        listViewAdapter.clear();
        progress.setVisibility(View.VISIBLE);
        // Loaded on each resume, so items deleted on this screen are not requested and shown again.
        memoListItems = App.get().getMemoManager().loadMemoList();
        // memoListItems must be set before this call, because the LoadCartItemsEvent handler walks
        // that list.
        App.get().getProductManager().getMemoProducts(memoListItems);
    }

    @Override
    public void onPause() {
        // After unregistering, late events are not delivered, so a load that finishes while paused
        // does not touch the list.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Row taps in the adapter issue productByCodeRequest. This handler opens the detail screen
     * with the product passed as the "product" extra.
     */
    public void onEventMainThread(Events.MemoProductEvent event) {
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("product", event.product);
        startActivity(intent);
    }

    /**
     * Deletes the stored items and clears the rows. It also ends any active selection mode, which
     * empties the adapter's checked items.
     */
    public void onDialogPositiveClick(DialogFragment dialog) {
        App.get().getMemoManager().deleteAllMemoListItems();
        listViewAdapter.clear();
        listViewAdapter.finishActionMode();
    }

    @SuppressLint("NewApi")
    public void onEventMainThread(Events.CartChangedEvent event) {
        // For example, itemsInCart 3 shows "3" on the cart icon.
        cartIcon.setText(Long.toString(event.itemsInCart));
    }

    /**
     * Example: an item stored with version 2 whose product comes back with version 3 shows the
     * notice with the product name and is set to 3. A code missing from the map gives null, so no
     * notice is shown.
     */
    public void onEventMainThread(Events.LoadCartItemsEvent event) {
        Map<String, Product> products = event.products;
        // Items whose code is absent from the map are still listed, unchanged. The version is set
        // on the loaded objects, which the session hands back again to the loads of later resumes,
        // so a given change is announced once per view.
        for (MemoListItem memoListItem : memoListItems) {
            Product product = products.get(memoListItem.getCode());
            if (product != null && memoListItem.getVersion() != product.getVersion()) {
                //product has changed inform user
                AppUtils.showNoticeDialog(getFragmentManager(), getString(R.string.cart_productChangedTopic),
                        String.format(getString(R.string.cart_productChanged), product.getProductName()));
                memoListItem.setVersion(product.getVersion());
            }
        }
        // Items are added only after the loop, so the rows are built from the updated versions.
        progress.setVisibility(View.GONE);
        listViewAdapter.addItems(memoListItems);
    }

    /**
     * Reports whether the adapter's multi-select action mode is currently open.
     */
    public boolean isActionModeActive() {
        return listViewAdapter.actionModeActive;
    }
}
