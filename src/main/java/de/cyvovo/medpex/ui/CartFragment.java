/*
 * Shows the cart as a list whose header holds the total price and the empty-cart and order
 * buttons, and runs checkout as a chain of EventBus round trips. Pressing order checks the login
 * and then requests a cart check. The CheckCartEvent handler either requests application settings
 * or settles a failed check as a normal or collective order, reusing a choice saved in shared
 * preferences. The ApplicationSettingsEvent handler checks the minimum app version and then starts
 * the payment address screen with the total and the flags captured earlier. showProgressBar swaps
 * the list for a spinner while a request is pending.
 */
package de.cyvovo.medpex.ui;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.manager.LoginAssistant;
import de.cyvovo.medpex.model.CartListItem;
import de.cyvovo.medpex.ui.mymedpex.LoginActivity;
import de.cyvovo.medpex.ui.orderprocess.PaymentAddressActivity;
import de.cyvovo.medpex.ui.productdetails.DetailActivity;
import de.cyvovo.medpex.util.AppUtils;
import de.cyvovo.medpex.util.CheckCartCollectiveDialog;
import de.cyvovo.medpex.util.EmptyListDialog;
import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.util.StringFormatter;
import de.cyvovo.medpex.webservice.webshopmodel.ApplicationSetting;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfApplicationSetting;
import de.cyvovo.medpex.webservice.webshopmodel.Cart;
import de.cyvovo.medpex.webservice.webshopmodel.CartCheckResult;
import de.cyvovo.medpex.webservice.webshopmodel.CartEntry;
import de.cyvovo.medpex.webservice.webshopmodel.Status;
import de.cyvovo.medpex.webservice.webshopmodel.WS_Enums;
import de.greenrobot.event.EventBus;
import de.greenrobot.utils.VersionHelper;

import java.util.Date;

public class CartFragment extends ListFragment {

  public static final String LIST_CART = "cartlist";

  /**
   * Extra keys under which the ApplicationSettingsEvent handler passes checkout data;
   * INTENT_REDIRECT instead marks a login that was started from this cart.
   */
  public static final String INTENT_COLDCHAINPRODUCT = "coldChainProduct";
  public static final String INTENT_COLLECTIVE_ORDER = "isCollectiveOrderCart";
  public static final String INTENT_SHIPPING_LIMIT = "shippingLimitCart";
  public static final String INTENT_TOTAL_PRICE = "totalPriceCart";
  public static final String INTENT_PRESCRIPTION = "prescription";
  public static final String INTENT_REDIRECT = "redirectFromCart";

  /**
   * 24 h × 60 min × 60 s × 1000 ms = 86,400,000, the staleness window that onResume checks.
   */
  public static final int ONE_DAY_MILLISECONDS = 86400000;

  private CartListViewAdapter listViewAdapter;
  private LinearLayout progressContainer;
  private LinearLayout listContainer;

  private TextView totalPriceView;
  private Button emptyCart, orderNow;

  /**
   * The raw text of the FreeShippingLimit setting, passed on without parsing; it stays "0" if the
   * settings never contain that key.
   */
  private String freeShippingLimit = "0";
  private int currentAppVersion = 0;

  /**
   * Lets the layout listener redraw the list only on the change from open to closed, not on every
   * layout pass.
   */
  private boolean keyboardVisible;
  private View headerView;

  /**
   * Both flags are captured when the order button is pressed and read later, when the settings
   * arrive and the payment screen is started.
   */
  private boolean hasPrescription;
  private boolean containsColdChainProduct;

  /**
   * Both halves of a failed two-part check, kept so that the order-type callbacks can act on them
   * after the user has chosen.
   */
  private CartCheckResult normalCartCheckResult;
  private CartCheckResult collectiveCartCheckResult;
  /**
   * Sent with each cart check request and to the payment screen; set by the two order-type
   * callbacks.
   */
  private boolean isCollectiveOrderCart;

  private SharedPreferences sharedPreferences;

  private String errorDialogTitle;

  private int totalPrice;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    listViewAdapter = new CartListViewAdapter(this.getActivity());

    VersionHelper versionHelper = new VersionHelper(getActivity());
    // Compared with the server's minimum required version in the ApplicationSettingsEvent handler.
    currentAppVersion = versionHelper.getVersionCode();

    sharedPreferences = getActivity().getSharedPreferences("com.medpex.app", Context.MODE_PRIVATE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_cart, null);

    progressContainer = (LinearLayout) view.findViewById(R.id.progress_header_cart);
    listContainer = (LinearLayout) view.findViewById(R.id.containerList);

    headerView = inflater.inflate(R.layout.list_header_cart, null);
    totalPriceView = (TextView) headerView.findViewById(R.id.textViewTotalPrice);
    emptyCart = (Button) headerView.findViewById(R.id.buttonEmptyCart);
    orderNow = (Button) headerView.findViewById(R.id.buttonOrderNow);

    final View relativeLayout = view.findViewById(R.id.cartRelativeLayout);
    relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        Rect r = new Rect();
        relativeLayout.getWindowVisibleDisplayFrame(r);
        // Root height minus visible frame height is the covered area: a root of 1920 with a
        // visible frame 1080 tall gives 840, read as keyboard open; a visible frame of 1850 gives
        // 70, read as closed.
        int heightDiff = relativeLayout.getRootView().getHeight() - (r.bottom - r.top);
        if (heightDiff > 100 && !keyboardVisible) { // if more than 100 pixels, its probably a keyboard...
          keyboardVisible = true;
        }
        if (heightDiff < 100 && keyboardVisible) { // if less than 100 pixels, the keyboard has been hidden
          keyboardVisible = false;
          listViewAdapter.notifyDataSetChanged();
        }
      }
    });

    errorDialogTitle = getString(R.string.checkCartCollectiveDialog_title);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The header must be added before setListAdapter, because older Android versions throw if
    // addHeaderView comes after the adapter; passing false makes the header unselectable.
    getListView().addHeaderView(headerView, null, false);
    setListAdapter(listViewAdapter);

    checkButtons();

    emptyCart.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        showEmptyListDialog();
      }
    });
    orderNow.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The spinner stays visible until a handler below calls showProgressBar(false) or onResume
        // hides it again.
        showProgressBar(true);

        // Captured now, because the payment screen is started later from a different event
        // handler.
        hasPrescription = hasPrescription();
        containsColdChainProduct = containsColdChainProduct();

        LoginAssistant loginAssistant = new LoginAssistant(App.get().getPreferences());

        if (loginAssistant.isLoginValid()) {
          // The answer arrives as a CheckCartEvent; the current order type is sent so that the
          // check matches it.
          App.get().getRequestManager().requestAsyncCheckCart(listViewAdapter.getItems(), isCollectiveOrderCart);
        } else {
          Intent intent = new Intent(getActivity(), LoginActivity.class);
          intent.putExtra(INTENT_REDIRECT, true);
          startActivity(intent);
        }
      }
    });
  }

  /**
   * Erstellen des Confirmation-Dialogs für das Leeren des Warenkorbs
   */
  public void showEmptyListDialog() {
    EmptyListDialog dialog = new EmptyListDialog();

    Bundle args = new Bundle();
    // listType tells the shared dialog which list it empties; the confirmation comes back through
    // CartActivity to onDialogPositiveClick.
    args.putString("listType", LIST_CART);
    dialog.setArguments(args);

    dialog.show(getFragmentManager(), "EmptyListDialog");
  }

  @Override
  public void onResume() {
    super.onResume();

    // Events are delivered only while the fragment is registered, that is, between onResume and
    // onPause; results posted while it is paused do not reach it.
    EventBus.getDefault().register(this);

    updateCart(true);

    // Cart not accessed during last 24 hours?
    Long cartTime = sharedPreferences.getLong("com.medpex.app.cart.timestamp", 0);
    long time = new Date().getTime();

    // On the first run only the current time is recorded.
    if (cartTime == 0) {
      sharedPreferences.edit().putLong("com.medpex.app.cart.timestamp", time).commit();
      cartTime = Long.valueOf(time);
    } else if (cartTime != null && cartTime + ONE_DAY_MILLISECONDS < time) {
      Toast.makeText(getActivity(), getString(R.string.dialog_cartOutOfDateMessage), Toast.LENGTH_SHORT).show();
      sharedPreferences.edit().putLong("com.medpex.app.cart.timestamp", time).commit();
      App.get().getProductManager().refreshCartItems();
      // The spinner stays visible until a handler calls showProgressBar(false).
      showProgressBar(true);
    } else {
      showProgressBar(false);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);
  }

  public void updateTotalPrice() {
    // Sums price × amount over all items: a price of 250 with amount 2 plus a price of 100 with
    // amount 1 gives 600, which is then formatted by formatCurrency; an empty cart gives 0.
    totalPrice = 0;
    for (CartListItem c : listViewAdapter.getItems()) {
      totalPrice += (c.getPrice() * c.getAmount());
    }

    totalPriceView.setText(String.format(getString(R.string.cart_totalPrice),
        StringFormatter.formatCurrency(totalPrice)));
  }

  public boolean hasPrescription() {
    for (CartListItem c : listViewAdapter.getItems()) {
      // Any nonzero prescription value counts as a prescription.
      if (c.getPrescription() != 0) {
        return true;
      }
    }
    return false;
  }

  public boolean containsColdChainProduct() {
    for (CartListItem c : listViewAdapter.getItems()) {
      if (c.getColdChain()) {
        return true;
      }
    }
    return false;
  }

  public void onEventMainThread(Events.CartChangedEvent event) {
    // When event.reload is true, the list is reloaded from the cart manager; when it is false,
    // only the total and the buttons are recomputed.
    updateCart(event.reload);
    updateTotalPrice();

    showProgressBar(false);

    checkButtons();
  }

  /**
   * @param clearList
   *          wenn true, dann wird die Liste geleert und neu geladen
   */
  public void updateCart(boolean clearList) {

    if (clearList) {
      // The list is cleared first so that the loaded items replace the old rows instead of being
      // appended to them.
      listViewAdapter.clear();

      listViewAdapter.addItems(App.get().getCartManager().loadCart());
    }

    updateTotalPrice();
    checkButtons();
  }

  /**
   * Prüft, ob die Buttons freigegeben werden
   */
  public void checkButtons() {
    if (listViewAdapter.getItems().size() > 0) {
      emptyCart.setEnabled(true);
      orderNow.setEnabled(true);
    } else {
      // With an empty cart both buttons are disabled, and any open action mode is finished so that
      // no selection bar stays over an empty list.
      emptyCart.setEnabled(false);
      orderNow.setEnabled(false);

      listViewAdapter.finishActionMode();
    }
  }

  public void onEventMainThread(Events.MemoProductEvent event) {
    Intent intent = new Intent(getActivity(), DetailActivity.class);
    intent.putExtra("product", event.product);
    startActivity(intent);
  }

  /**
   * Hier landen wir nach App.get().getRequestManager().requestAsyncCheckCart(...)
   */
  public void onEventMainThread(Events.CheckCartEvent event) {
    // Two results are the normal check at index 0 and the collective check at index 1; any other
    // size is handled as a single result at index 0.
    if (event.result.size() == 2) {
      boolean checkOK = false;

      // The check passes if the normal result is OK, or if the cart is already collective and the
      // collective result is OK; a failing normal result with an OK collective result still fails
      // while isCollectiveOrderCart is false.
      if (event.result.get(0).status.firstElement().code == Status.StatusCode.OK
          || (isCollectiveOrderCart && event.result.get(1).status.firstElement().code == Status.StatusCode.OK)) {
        checkOK = true;
      }

      if (checkOK) {
        App.get().getRequestManager().requestAsyncApplicationSettings();
      } else {
        // A saved UNKNOWN opens the choice dialog with the normal check's first message; a saved
        // COLLECTIVE or NORMAL repeats that choice without asking; any other value only hides the
        // spinner.
        int collective = sharedPreferences.getInt("com.medpex.app.cart.ordertype",
            Cart.OrderType.UNKNOWN.getValue());

        // Stored before branching, because both the dialog callbacks and the direct calls below
        // read these fields.
        normalCartCheckResult = event.result.get(0);
        collectiveCartCheckResult = event.result.get(1);

        if (collective == Cart.OrderType.UNKNOWN.getValue()) {
          CheckCartCollectiveDialog dialog = new CheckCartCollectiveDialog();

          Bundle args = new Bundle();
          args.putString("errorMessage", normalCartCheckResult.status.firstElement().message);
          dialog.setArguments(args);

          dialog.show(getFragmentManager(), "CheckCartCollectiveDialog");
        } else if (collective == Cart.OrderType.COLLECTIVE.getValue()) {
          onCartCollectiveOrderPositiveClick();
        } else if (collective == Cart.OrderType.NORMAL.getValue()) {
          onCartCollectiveOrderNegativeClick();
        }

        showProgressBar(false);
      }
    } else {
      boolean entryChanged = false;

      // Each returned entry updates every cart item with the same product code, giving it the
      // server's product name and, when present, the server's version.
      for (CartEntry cartEntry : event.result.get(0).cart.cartEntryList) {
        for (CartListItem cartListItem : listViewAdapter.getItems()) {
          if (cartEntry.product.code.equals(cartListItem.getCode())) {
            entryChanged = true;
            if (cartEntry.version != null) {
              cartListItem.setVersion(cartEntry.version);
            }
            cartListItem.setProductName(cartEntry.product.name);
          }
        }
      }

      if (entryChanged) {
        listViewAdapter.notifyDataSetChanged();
      }

      // Each status message of the result is shown in its own notice dialog.
      showResultNoticeDialogs(event.result.get(0));

      showProgressBar(false);
    }
  }

  public void onEventMainThread(Events.ApplicationSettingsEvent event) {
    // Returns 0 when the minimum-version key is missing, and then any app version passes.
    int minRequiredAppVersion = processApplicationSettings(event.applicationSetting);

    // For example, with a minimum of 42, version 41 gets the update dialog and version 42
    // continues to payment.
    if (currentAppVersion >= minRequiredAppVersion) {
      Intent intent = new Intent(getActivity(), PaymentAddressActivity.class);
      intent.putExtra(INTENT_COLLECTIVE_ORDER, isCollectiveOrderCart);
      intent.putExtra(INTENT_SHIPPING_LIMIT, freeShippingLimit);
      intent.putExtra(INTENT_TOTAL_PRICE, totalPrice);
      intent.putExtra(INTENT_PRESCRIPTION, hasPrescription);
      intent.putExtra(INTENT_COLDCHAINPRODUCT, containsColdChainProduct);
      startActivity(intent);
    } else {
      finishAppDialog(R.string.dialog_appNeedsUpdateTitle, R.string.dialog_appNeedsUpdateMessage);
    }
  }

  public int processApplicationSettings(ArrayOfApplicationSetting settings) {
    int version = 0;

    // Keys other than the two handled ones are ignored and null keys are skipped; if a key appears
    // twice, the later value wins, and Integer.parseInt throws on a version value that is not a
    // number.
    for (int i = 0; i < settings.getPropertyCount(); i++) {
      ApplicationSetting prop = settings.getProperty(i);
      if (prop.key != null && prop.key.equals(WS_Enums.ApplicationParameter.MinRequiredVersionAndroid)) {
        version = Integer.parseInt(prop.value);
      } else if (prop.key != null && prop.key.equals(WS_Enums.ApplicationParameter.FreeShippingLimit)) {
        freeShippingLimit = prop.value;
      }
    }

    return version;
  }

  /**
   * Only shows an alert; its OK button hides the spinner and nothing is closed.
   */
  public void finishAppDialog(int title, int message) {

    new AlertDialog.Builder(getActivity())
        .setTitle(title)
        .setMessage(message)

        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            showProgressBar(false);
          }
        })
        .show();
  }

  public void onEventMainThread(Events.BackendFailureEvent event) {
    // After any backend failure the list is shown again so the user can retry.
    showProgressBar(false);
  }

  public void showProgressBar(boolean show) {
    // The progress header and the list are never visible together.
    if (show) {
      progressContainer.setVisibility(View.VISIBLE);
      listContainer.setVisibility(View.GONE);
    } else {
      progressContainer.setVisibility(View.GONE);
      listContainer.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Requires collectiveCartCheckResult to be set by a two-part CheckCartEvent. The choice is
   * saved, so later failed checks come straight here without the dialog; an OK collective result
   * moves on to the settings request, and any other result shows its messages and adjusts the
   * amounts to the server's cart.
   */
  public void onCartCollectiveOrderPositiveClick() {
    isCollectiveOrderCart = true;

    sharedPreferences.edit()
        .putInt("com.medpex.app.cart.ordertype", Cart.OrderType.COLLECTIVE.getValue())
        .commit();

    // TODO in einem Methodenaufruf koppeln
    if (collectiveCartCheckResult.status.firstElement().code == Status.StatusCode.OK) {
      App.get().getRequestManager().requestAsyncApplicationSettings();
    } else {
      showResultNoticeDialogs(collectiveCartCheckResult);

      App.get().getCartManager().adjustCartItemAmounts(collectiveCartCheckResult.cart);
      listViewAdapter.notifyDataSetChanged();
      updateTotalPrice();
    }
  }

  private void showResultNoticeDialogs(CartCheckResult result) {
    for (int i = 0; i < result.status.size(); i++) {
      AppUtils.showNoticeDialog(getFragmentManager(), errorDialogTitle, result.status.get(i).message);
    }
  }

  /**
   * Requires normalCartCheckResult to be set by a two-part CheckCartEvent. The choice is saved for
   * later checks; this path never moves on to settings but always shows the messages, adjusts the
   * amounts to the server's cart and redraws, so the user has to press order again.
   */
  public void onCartCollectiveOrderNegativeClick() {
    isCollectiveOrderCart = false;

    sharedPreferences.edit().putInt("com.medpex.app.cart.ordertype", Cart.OrderType.NORMAL.getValue()).commit();

    showResultNoticeDialogs(normalCartCheckResult);

    // TODO in einem Methodenaufruf koppeln
    App.get().getCartManager().adjustCartItemAmounts(normalCartCheckResult.cart);
    listViewAdapter.notifyDataSetChanged();
    updateTotalPrice();
  }

  /**
   * Called after the user confirms the empty-list dialog: the stored cart is deleted, the rows are
   * cleared, the buttons are disabled and the total drops to 0.
   */
  public void onDialogPositiveClick(DialogFragment dialog) {
    App.get().getCartManager().deleteCart();
    listViewAdapter.clear();
    checkButtons();
    updateTotalPrice();
  }
}
