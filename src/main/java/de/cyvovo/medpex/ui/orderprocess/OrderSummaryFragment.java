/*
 * Shows the final order summary and drives the order submission. onCreate reads the payment
 * setting, addresses, mailing type and bonus items from the activity's intent or from saved state.
 * buildSummaryList turns the cart plus these choices into typed rows for
 * OrderSummaryListViewAdapter and recomputes totalPrice. Orders go through the request manager
 * asynchronously: buy() sends the order directly, while the PayPal path first gets a token via
 * paypalCheckout(), lets PayPalActivity return a payer id and only then calls buy(). Responses
 * arrive as EventBus events handled on the main thread, and a successful order ends in tracking,
 * an optional rating prompt and a cleared cart.
 */
package de.cyvovo.medpex.ui.orderprocess;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.manager.LoginAssistant;
import de.cyvovo.medpex.manager.PayPalManager;
import de.cyvovo.medpex.model.CartListItem;
import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.ui.CartActivity;
import de.cyvovo.medpex.ui.StartActivity;
import de.cyvovo.medpex.util.AppUtils;
import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.util.StringFormatter;
import de.cyvovo.medpex.webservice.webshopmodel.AdditionalParameters2stringMapEntry;
import de.cyvovo.medpex.webservice.webshopmodel.Address;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfAdditionalParameters2stringMapEntry;
import de.cyvovo.medpex.webservice.webshopmodel.Cart;
import de.cyvovo.medpex.webservice.webshopmodel.CartEntry;
import de.cyvovo.medpex.webservice.webshopmodel.MailingType;
import de.cyvovo.medpex.webservice.webshopmodel.OrderItemsResult;
import de.cyvovo.medpex.webservice.webshopmodel.PaymentSetting;
import de.cyvovo.medpex.webservice.webshopmodel.Status;
import de.cyvovo.medpex.webservice.webshopmodel.Tax;
import de.cyvovo.medpex.webservice.webshopmodel.WS_Enums;
import de.greenrobot.event.EventBus;
import de.greenrobot.utils.VersionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * The OrderSummaryFragment is the last fragment in the order process, it sums up the user's order details, i.e. the products in
 * his cart, the payment, delivery and shipping details.
 *
 */
public class OrderSummaryFragment extends ListFragment {
    /**
     * Rows handed to the adapter; the same list is cleared and refilled on every buildSummaryList
     * call instead of being replaced.
     */
    private final List<OrderSummaryListItem> listItems = new ArrayList<OrderSummaryListItem>();
    private OrderSummaryListViewAdapter listViewAdapter;
    private String[] listHeaderTitles;
    private String priceString;
    private String cartAmountPrice;
    private LinearLayout progressBar;
    /**
     * Replaced by the list passed to buildSummaryList, and rebuilds pass this same list back in.
     * buy, paypalCheckout and hasPrescription read it, so it stays empty until onActivityCreated
     * has built the summary.
     */
    private List<CartListItem> cartItems = new ArrayList<CartListItem>(); // list for all cart items
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, where each
     * result branch checks its own code.
     */
    public static final int REQUEST_BONUS = 2;
    public static final int REQUEST_VOUCHER = 3;
    /**
     * Set once an order response reports ORDERING_SUCCESSFUL; onNoticeDialogClick does nothing
     * while it is false.
     */
    private boolean orderSuccessful = false;
    private Address deliveryAddress;
    private Address paymentAddress;
    /**
     * voucherCode and voucherValue are set and cleared together in onActivityResult. Null means no
     * voucher, and buildSummaryList subtracts the value only when it is non-null.
     */
    private String voucherCode = null;
    private Double voucherValue = null;
    /**
     * Selected bonus products, null when none is chosen; they are kept in the instance state and
     * appended to the order in buy().
     */
    private Product sample = null;
    private Product booklet = null;
    private Product award = null;
    /**
     * Token from the PayPal checkout response. It is kept across recreation because it is still
     * needed after PayPalActivity returns, when it is sent together with the payer id.
     */
    private String paypalToken = null;
    private static final int REQUEST_PAYPAL = 1;
    private PaymentSetting paymentSetting;
    /**
     * Kept from a successful response so onNoticeDialogClick can report the order's code, totals,
     * tax and entries.
     */
    private OrderItemsResult orderItemsResult;
    private boolean payWithPayPal;
    /**
     * Must be non-null before buildSummaryList runs, which reads its description and costs;
     * replaced when a MailingTypeEvent carries a type with the same name.
     */
    private MailingType mailingType;
    /**
     * Set when PayPalActivity returns OK, so the onResume that follows keeps the progress header
     * visible while the order request runs; onResume resets it.
     */
    private boolean paypalResult = false;
    /**
     * Read once from the intent and forwarded with every order and checkout request.
     */
    private boolean isCollectiveOrderCart;
    /**
     * Cart items plus the free bonus lines, as last sent by buy().
     */
    private List<CartListItem> orderItems;
    /**
     * Snapshot taken in buy(), so the response handler decides about the prescription reminder
     * from the cart that was actually ordered.
     */
    private boolean hasPrescription = false;
    /**
     * Order total in the app's price unit. It is recomputed from zero on every buildSummaryList
     * and converted to shop units when buy() or paypalCheckout() sends it.
     */
    private int totalPrice;
    private SharedPreferences sharedPreferences;
    /**
     * Blocking dialog shown after a PayPal payment is accepted; the order and failure event
     * handlers dismiss it.
     */
    private ProgressDialog progressDialog;

    /**
     * Bundle keys that onSaveInstanceState writes and onCreate reads back; PAYPAL_URL is the extra
     * under which buyPayPal passes the URL.
     */
    public static final String SAMPLE_KEY = "sampleKey";
    public static final String BOOKLET_KEY = "bookletKey";
    public static final String AWARD_KEY = "awardItemKey";
    public static final String PAYPAL_TOKEN_KEY = "paypalTokenKey";
    public static final String MAILING_TYPE_KEY = "mailingTypeKey";
    public static final String PAYPAL_URL = "payPalUrl";

    // === ACTIVITY FUNCTIONS ===

    /**
     * Standard Android onCreate-Method
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Collects the order inputs. After recreation, sample, booklet, award and mailing type
        // come from the saved bundle, and otherwise from the intent; the PayPal token is restored
        // only from the bundle. Payment setting, both addresses and the collective-order flag are
        // read from the intent in either case, and the payment setting must be present because its
        // type is compared right away.
        super.onCreate(savedInstanceState);

        Intent intent = getActivity().getIntent();
        // restore the instance data when the fragment gets recreated by the OS
        if (savedInstanceState != null) {
            sample = (Product) savedInstanceState.getSerializable(SAMPLE_KEY);
            booklet = (Product) savedInstanceState.getSerializable(BOOKLET_KEY);
            award = (Product) savedInstanceState.getSerializable(AWARD_KEY);
            paypalToken = savedInstanceState.getString(PAYPAL_TOKEN_KEY);
            mailingType = (MailingType) savedInstanceState.getSerializable(MAILING_TYPE_KEY);
        } else {
            // Only on a fresh start are the mailing type and the bonus items taken from the intent;
            // after recreation the saved ones are kept.
            mailingType = (MailingType) intent.getSerializableExtra("mailingType");
            // store extras returned from the intent of bonus items
            if (intent.hasExtra("bonusItem" + BonusItemsFragment.ItemCase.SAMPLE.toString()))
                sample = (Product) intent.getSerializableExtra("bonusItem" + BonusItemsFragment.ItemCase.SAMPLE.toString());
            if (intent.hasExtra("bonusItem" + BonusItemsFragment.ItemCase.BOOKLET.toString()))
                booklet = (Product) intent.getSerializableExtra("bonusItem" + BonusItemsFragment.ItemCase.BOOKLET.toString());
            if (intent.hasExtra("bonusItem" + BonusItemsFragment.ItemCase.AWARD.toString()))
                award = (Product) intent.getSerializableExtra("bonusItem" + BonusItemsFragment.ItemCase.AWARD.toString());
        }
        paymentSetting = (PaymentSetting) intent.getSerializableExtra("de.cyvovo.medpex.ui.mymedpex.selectedPayment");
        deliveryAddress = (Address) intent.getSerializableExtra("deliveryAddress");
        paymentAddress = (Address) intent.getSerializableExtra("paymentAddress");

        isCollectiveOrderCart = intent.getBooleanExtra("isCollectiveOrderCart", false);

        // Removes the bonus-item case from the activity's intent, so later reads of that intent no
        // longer find it.
        if (intent.hasExtra("bonusItemsCase"))
            intent.removeExtra("bonusItemsCase");
        // paymentSetting must not be null here. Only the exact string PayPal selects the PayPal
        // path.
        payWithPayPal = paymentSetting.paymentType.equals("PayPal");
        listViewAdapter = new OrderSummaryListViewAdapter(getActivity(), this);
        // The summary_titles array needs at least four entries, because buildSummaryList reads
        // indices 0 to 3 for the section headers.
        listHeaderTitles = getResources().getStringArray(R.array.summary_titles);
        priceString = this.getString(R.string.summary_price);
        cartAmountPrice = this.getString(R.string.summary_amountAndPrice);
        // Private preferences that hold the order type, the order counter and the rating flag used
        // in onNoticeDialogClick.
        sharedPreferences = getActivity().getSharedPreferences("com.medpex.app", Context.MODE_PRIVATE);
    }


    /**
     * Standard Android onCreateView-Method
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent. The progress header starts hidden and showProgressBar toggles
        // it together with the list.
        View rootView = inflater.inflate(R.layout.fragment_order_summary, null);

        progressBar = (LinearLayout) rootView.findViewById(R.id.progress_header_order_summary);
        progressBar.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * Standard Android onActivityCreated-Method
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is attached before the first build, so buildSummaryList can fill it
        // directly; this call is also where cartItems first receives the stored cart.
        setListAdapter(listViewAdapter);
        // get all cart items from the CartManager to build the Order Summary
        buildSummaryList(App.get().getCartManager().loadCart());
    }

    /**
     * Standard Android onResume-Method
     */
    @Override
    public void onResume() {
        super.onResume();

        // After a PayPal return, onActivityResult has already run and started the order, so the
        // progress header stays up. Otherwise it is hidden and the list is shown, and clearing the
        // flag makes later resumes show the list.
        showProgressBar(paypalResult);
        paypalResult = false;
        // The event handlers below receive responses only while the fragment is resumed, between
        // this registration and the one removed in onPause.
        EventBus.getDefault().register(this);
    }

    /**
     * Standard Android onPause-Method
     */
    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    // === EVENT HANDLING ===

    /**
     * Event for updating the list of mailing types and costs for the new additional order items
     * Currently, this is only used to update the mailing type due to the selected award
     * @param event MailingTypeEvent
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(Events.MailingTypeEvent event) {
        // Keeps the current mailing type's name but takes the matching entry with its new costs;
        // with no current type, the first entry is taken. If no name matches, the old type stays.
        // The list is then rebuilt so the total includes the new costs.
        for (MailingType mailingType: event.mailingTypes) {
            if (this.mailingType == null || mailingType.name.equals(this.mailingType.name)) {
                this.mailingType = mailingType;
                break;
            }
        }
        buildSummaryList(cartItems);
    }

    /**
     * Event for acting on a response to a request for checking out, valid for the PayPal way
     * @param event PaypalCheckoutEvent
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(Events.PaypalCheckoutEvent event) {
        // Second step of the PayPal path: the checkout result becomes the token that buyPayPal
        // turns into the PayPal URL.
        paypalToken = event.result;
        buyPayPal();
    }

    // === UI ===

    /**
     * Show the progress bar header if this is necessary
     * @param show boolean
     */
    public void showProgressBar(boolean show) {
        // List and progress header are shown mutually exclusively. This needs onCreateView to have
        // run, because progressBar is set there.
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            getListView().setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);

        }
    }

    // === BUY & CHECKOUT FUNCTIONS ===

    /**
     * Create a cart list item for free bonus item
     */
    private CartListItem createFreeCartListItem(Product product, int types) {
        // Builds a line for a bonus product with the given type code and zero in the third and
        // fourth constructor arguments; buy() uses it for each chosen bonus product.
        return new CartListItem(product, 1, 0, 0,
                false, types, 1, false);
    }

    /**
     * Start buying the selected and entered details via the WebServices
     */
    public void buy() {
        // Sends the final order. The request gets a new list copied from the cart with the chosen
        // free items appended, so cartItems itself holds no bonus lines and the summary can still
        // be rebuilt from it. The result arrives as OrderItemsEvent or BackendFailureEvent, and
        // the progress header stays up until then.
        showProgressBar(true);
        orderItems = new ArrayList<CartListItem>(cartItems);
        // create the free cart list item first
        if (sample != null) {
            orderItems.add(createFreeCartListItem(sample, CartListItem.Types.SAMPLE));
        }
        if (booklet != null) {
            orderItems.add(createFreeCartListItem(booklet, CartListItem.Types.BOOKLET));
        }
        if (award != null) {
            orderItems.add(createFreeCartListItem(award, CartListItem.Types.AWARD));
        }
        // Computed from cartItems, which holds no bonus lines, and kept for the response handler.
        hasPrescription = hasPrescription();
        VersionHelper versionHelper = new VersionHelper(getActivity());
        // The shop price is derived from the totalPrice of the last build, so buildSummaryList
        // must have run with the current selection. The voucher code is sent, while the voucher
        // value only affected that total.
        App.get().getRequestManager().requestAsyncOrderItems(
                orderItems,
                isCollectiveOrderCart,
                voucherCode,
                AppUtils.convertFromAppPriceToShopPrice(totalPrice),
                paymentSetting, deliveryAddress.createSimpleAddress(),
                paymentAddress.createSimpleAddress(),
                mailingType, versionHelper.getVersionCode(), "");
    }

    /**
     * Request a PayPal checkout for the cart via the WebServices
     */
    public void paypalCheckout() {
        // First step of the PayPal path: only the cart items and the total are sent, without bonus
        // products. A successful reply arrives as PaypalCheckoutEvent, which opens PayPalActivity,
        // and buy() sends the order itself later.
        showProgressBar(true);
        App.get().getRequestManager().requestAsyncPaypalCheckout(cartItems,
                isCollectiveOrderCart,
                AppUtils.convertFromAppPriceToShopPrice(totalPrice),
                deliveryAddress.createSimpleAddress(),
                paymentAddress.createSimpleAddress());
    }

    // === BUILD SUMMARY LIST ===

    /**
     *
     * Fill the list for the OrderSummaryListViewAdapter
     * Add the following elements to the list:
     * - Order summary cart products
     * - Chosen payment, shipping and delivery details
     * - Prices
     * - Bonus items
     * - Terms & Conditions checkbox
     * - Order button & cancel button
     *
     * @param cartList List of CartListItems
     */
    private void buildSummaryList(List<CartListItem> cartList) {
        // Clears both the adapter and listItems before refilling, so rows never duplicate across
        // rebuilds. Rows are then added in a fixed order: cart header and products; payment
        // header, payment type, invoice and shipping address, payment, shipping and total price;
        // bonus header with sample, booklet, award and voucher; terms header, terms and buttons.
        listViewAdapter.clear();
        listItems.clear();
        // The passed list becomes the field, so later rebuilds and orders use exactly the list
        // shown here.
        cartItems = cartList;
        // Reset so that repeated rebuilds do not add up earlier totals.
        totalPrice = 0;

        // The following code builds the summary list
        // cart products

        // CART HEADER
        OrderSummaryListItem headerCart = new OrderSummaryListItem();
        headerCart.setType(OrderSummaryListItem.ListItemType.HEADER);
        // For headers and detail rows, setPrescription receives the visible label text.
        headerCart.setPrescription(listHeaderTitles[0]);
        listItems.add(headerCart);

        // An empty cart gives only the header here, and a total made of payment and mailing costs,
        // plus any paid award, minus any voucher.
        for (CartListItem cartItem : cartList) {
            // update the total price
            totalPrice += cartItem.getAmount() * cartItem.getPrice();
            // CART PRODUCT ITEMS
            OrderSummaryListItem item = new OrderSummaryListItem();
            item.setType(OrderSummaryListItem.ListItemType.CART);
            item.setTitle(cartItem.getProductName());
            // The cart line's prescription index is passed on; a nonzero value marks a
            // prescription item, which is the test hasPrescription uses.
            item.setPrescriptionIndex(cartItem.getPrescription());
            item.setColdChain(cartItem.getColdChain());
            item.setAmountPrice(String.format(cartAmountPrice,
                    cartItem.getAmount(),
                    StringFormatter.formatCurrency(cartItem.getPrice())));
            listItems.add(item);
        }

        // other user details which were entered

        // PAYMENT HEADER
        OrderSummaryListItem paymentHeader = new OrderSummaryListItem();
        paymentHeader.setType(OrderSummaryListItem.ListItemType.HEADER);
        paymentHeader.setPrescription(listHeaderTitles[1]);
        listItems.add(paymentHeader);

        // PAYMENT TYPE
        OrderSummaryListItem paymentItem = new OrderSummaryListItem();
        paymentItem.setType(OrderSummaryListItem.ListItemType.PAYMENT);
        paymentItem.setPrescription(this.getString(R.string.summary_paymentType) + " " + paymentSetting.owner);
        paymentItem.setTitle(paymentSetting.description);
        // Shop amounts are rounded to whole cents: 9.95 * 100.0 is just below 995.
        totalPrice += AppUtils.convertFromShopPriceToAppPrice(paymentSetting.costs);
        listItems.add(paymentItem);

        // INVOICE ADDRESS
        OrderSummaryListItem invoiceAddressItem = new OrderSummaryListItem();
        invoiceAddressItem.setType(OrderSummaryListItem.ListItemType.PAYMENT);
        invoiceAddressItem.setPrescription(this.getString(R.string.summary_invoiceAddress));
        // The invoice row uses paymentAddress and the shipping row uses deliveryAddress; both must
        // be non-null.
        invoiceAddressItem.setTitle(buildAddressString(paymentAddress));
        listItems.add(invoiceAddressItem);

        // SHIPPING ADDRESS
        OrderSummaryListItem shippingAddressItem = new OrderSummaryListItem();
        shippingAddressItem.setType(OrderSummaryListItem.ListItemType.PAYMENT);
        shippingAddressItem.setPrescription(this.getString(R.string.summary_shippingAddress));
        shippingAddressItem.setTitle(buildAddressString(deliveryAddress));
        listItems.add(shippingAddressItem);

        // PAYMENT PRICE
        OrderSummaryListItem paymentPriceItem = new OrderSummaryListItem();
        paymentPriceItem.setType(OrderSummaryListItem.ListItemType.PAYMENT_PRICE);
        paymentPriceItem.setPrescription(this.getString(R.string.summary_paymentCosts));
        paymentPriceItem.setTitle(paymentSetting.description); // description is reused
        // Shows the same converted payment costs that were added to the total above, so the row
        // matches the sum.
        paymentPriceItem.setAmountPrice(String.format(priceString,
                StringFormatter.formatCurrency(AppUtils.convertFromShopPriceToAppPrice(paymentSetting.costs))));
        listItems.add(paymentPriceItem);

        // MAILING TYPE & PRICE
        OrderSummaryListItem mailingTypeItem = new OrderSummaryListItem();
        mailingTypeItem.setType(OrderSummaryListItem.ListItemType.PAYMENT_PRICE);
        mailingTypeItem.setPrescription(this.getString(R.string.summary_shippingCosts));
        // mailingType must be non-null here; a MailingTypeEvent may replace it before a rebuild.
        mailingTypeItem.setTitle(mailingType.description);
        mailingTypeItem.setAmountPrice(String.format(priceString,
                StringFormatter.formatCurrency(AppUtils.convertFromShopPriceToAppPrice(mailingType.costs))));
        listItems.add(mailingTypeItem);

        // TOTAL PRICE
        OrderSummaryListItem totalPriceItem = new OrderSummaryListItem();
        totalPriceItem.setType(OrderSummaryListItem.ListItemType.PAYMENT_PRICE);
        totalPriceItem.setPrescription(this.getString(R.string.summary_totalPrice));
        totalPriceItem.setTitle(this.getString(R.string.summary_totalPriceDescription));
        // Mailing costs enter the total here, after their row was built.
        totalPrice += AppUtils.convertFromShopPriceToAppPrice(mailingType.costs);
        // also adjust the total price if an expensive award was chosen
        if(award != null && award.getPrice() > 0) {
        	   totalPrice += award.getPrice();
        }
        if (voucherValue != null) {
            // voucherValue is a shop-unit amount, so it is converted like the costs.
            totalPrice -= AppUtils.convertFromShopPriceToAppPrice(voucherValue);
        }
        // Example: one line with amount 2 and price 450 gives 900; payment costs converting to 0,
        // mailing costs converting to 395, a paid award priced 100 and a voucher converting to 200
        // give 900 + 0 + 395 + 100 - 200 = 1195.
        totalPriceItem.setAmountPrice(String.format(priceString, StringFormatter.formatCurrency(totalPrice)));
        listItems.add(totalPriceItem);

        // further DETAILS

        // BONUS ITEMS HEADER
        OrderSummaryListItem headerBonus = new OrderSummaryListItem();
        headerBonus.setType(OrderSummaryListItem.ListItemType.HEADER);
        headerBonus.setPrescription(listHeaderTitles[2]);
        listItems.add(headerBonus);

        // SAMPLE
        OrderSummaryListItem sampleItem = new OrderSummaryListItem();
        sampleItem.setType(OrderSummaryListItem.ListItemType.BONUS);
        sampleItem.setPrescription(this.getString(R.string.summary_samples));
        if (sample == null)
            sampleItem.setTitle(this.getString(R.string.summary_freeDefaultText));
        else
            sampleItem.setTitle(sample.getProductName());
        // The bonus rows are numbered 0 to 3 in display order: sample, booklet, award, voucher.
        sampleItem.setNumber(0);
        listItems.add(sampleItem);

        // BOOKLET
        OrderSummaryListItem bookletItem = new OrderSummaryListItem();
        bookletItem.setType(OrderSummaryListItem.ListItemType.BONUS);
        bookletItem.setPrescription(this.getString(R.string.summary_booklets));
        if (booklet == null)
            bookletItem.setTitle(this.getString(R.string.summary_freeDefaultText));
        else
            bookletItem.setTitle(booklet.getProductName());
        bookletItem.setNumber(1);
        listItems.add(bookletItem);

        // AWARD
        OrderSummaryListItem awardItem = new OrderSummaryListItem();
        awardItem.setType(OrderSummaryListItem.ListItemType.BONUS);
        awardItem.setPrescription(this.getString(R.string.summary_bonusProgram));
        if (award == null)
            awardItem.setTitle(this.getString(R.string.summary_freeDefaultText));
        else {
            // A priced award shows its name and price through the extra-payment text, matching the
            // amount added to the total above.
            if (award.getPrice() > 0) {
                awardItem.setTitle(String.format(getString(R.string.summary_extraPaymentDescription),
                        award.getProductName(),
                        StringFormatter.formatCurrency(award.getPrice())));
            } else {
            	   awardItem.setTitle(award.getProductName());
            }
        }
        awardItem.setNumber(2);
        listItems.add(awardItem);

        // VOUCHER
        OrderSummaryListItem voucherItem = new OrderSummaryListItem();
        voucherItem.setType(OrderSummaryListItem.ListItemType.BONUS);
        voucherItem.setPrescription(this.getString(R.string.summary_redeemCoupon));
        // voucherValue is set together with voucherCode, so it is non-null whenever this branch
        // formats it.
        if (voucherCode == null)
            voucherItem.setTitle(this.getString(R.string.summary_redeemDefaultText));
        else
            voucherItem.setTitle(String.format(this.getString(R.string.summary_couponDescription),
                    voucherCode, StringFormatter.formatCurrency(AppUtils.convertFromShopPriceToAppPrice(voucherValue))));
        voucherItem.setNumber(3);
        listItems.add(voucherItem);

        // TERMS & CONDITIONS
        OrderSummaryListItem headerTerms = new OrderSummaryListItem();
        headerTerms.setType(OrderSummaryListItem.ListItemType.HEADER);
        headerTerms.setPrescription(listHeaderTitles[3]);
        listItems.add(headerTerms);

        // Terms and button rows carry only their type and no text.
        OrderSummaryListItem terms = new OrderSummaryListItem();
        terms.setType(OrderSummaryListItem.ListItemType.TERMS);
        listItems.add(terms);

        // ORDER BUTTON & CANCEL BUTTON
        OrderSummaryListItem buttons = new OrderSummaryListItem();
        buttons.setType(OrderSummaryListItem.ListItemType.BUTTONS);
        listItems.add(buttons);

        // All rows are added in one call and the list is redrawn once.
        listViewAdapter.addItems(listItems);
        listViewAdapter.notifyDataSetChanged();
    }
    
    /**
     * Builds a three-line block of name, street with number, and postal code with city; a non-null
     * company adds a fourth line on top. Other null fields appear as the text null, because string
     * concatenation converts them.
     */
    private String buildAddressString(Address address) {
        StringBuilder addressString = new StringBuilder();
        if (address.company != null)
            addressString.append(address.company + "\n");
        addressString.append(address.firstname + " " + address.lastname + "\n");
        addressString.append(address.street + " " + address.streetnumber + "\n");
        addressString.append(address.postalcode + " " + address.city);
        return addressString.toString();
    }

    //=== Prescription checking ===

    /**
     * Check if the cart has prescription lists
     *
     * @return true if cart contains prescription lists
     */
    public boolean hasPrescription() {
        // A cart line counts as a prescription item when its prescription index is nonzero. The
        // loop returns at the first such line and gives false for an empty cart.
        for (CartListItem c : cartItems) {
            if (c.getPrescription() != 0) {
                return true;
            }
        }
        return false;
    }
    //=== Network section ===

    /**
     * Standard Event Handling Method called whenever the OrderItemsRequest received a response
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(Events.OrderItemsEvent event) {
        // Clears both progress indicators first, whichever one the chosen payment path used.
        showProgressBar(false);
        if (progressDialog != null)
            progressDialog.dismiss();
        if (event.orderItemsResult.status.code == Status.StatusCode.ORDERING_SUCCESSFUL) {
            orderItemsResult = event.orderItemsResult;

            // With prescriptions, the reminder appears first and the confirmation only after its
            // button is pressed. orderSuccessful is set right away, not when either dialog is
            // closed.
            if (hasPrescription) {
                // make the user aware that he should send the prescription (originals) to us
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.summary_prescriptionReminderTitle))
                        .setMessage(getString(R.string.summary_prescriptionReminderText))
                        .setPositiveButton(getString(R.string.addressErrorMessageDialog_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showNoticeDialog(getString(R.string.summary_orderConfirmation),
                                        orderItemsResult.status.message);
                            }
                        }).show();
            } else {
                showNoticeDialog(getString(R.string.summary_orderConfirmation), orderItemsResult.status.message);
            }
            orderSuccessful = true;

        } else {
            App.get().getDaoSession().getProductDao();

            boolean showError = false;

            // On failure, the server's order entries are matched against cartItems by product
            // code. A match updates the version (when one is sent) and the name; if the shop price
            // differs, it also updates the stored price and asks for a product refresh. Any match
            // triggers a rebuild, so the summary and the total show the server's data.
            for (CartEntry cartEntry : event.orderItemsResult.order.orderEntries) {
                for (CartListItem cartListItem : cartItems) {
                    if (cartEntry.product.code.equals(cartListItem.getCode())) {
                        showError = true;

                        if (cartEntry.version != null) {
                            cartListItem.setVersion(cartEntry.version);
                        }

                        cartListItem.setProductName(cartEntry.product.name);

                        // The old app price is converted back to shop units and compared with
                        // AppUtils.isEqual.
                        double oldPrice = AppUtils.convertFromAppPriceToShopPrice(cartListItem.getPrice());

                        if (! AppUtils.isEqual(oldPrice,cartEntry.price)) {
                            cartListItem.setPrice(AppUtils.convertFromShopPriceToAppPrice(cartEntry .price));

                            // refresh product data based on retrieved new information
                            App.get().getProductManager().refreshProductData(cartListItem.getCode());
                        }
                    }
                }
                
            }

            if (showError) {
                buildSummaryList(cartItems);
            }

            // The error dialog is shown whether or not any line was updated.
            showNoticeDialog(getString(R.string.error_generalTitle), event.orderItemsResult.status.message);
        }
    }

    /**
     * Standard Event Handling Method called whenever the OrderItemsRequest received an error
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(Events.BackendFailureEvent event) {
        // Only resets the progress UI; this handler shows no message.
        if (progressDialog != null)
            progressDialog.dismiss();
        showProgressBar(false);
    }

    /**
     * Shows various messages depending on the response
     */
    public void showNoticeDialog(String headline, String message) {
        AppUtils.showNoticeDialog(getFragmentManager(), headline, message);
    }

    /**
     * Shows a CancelDialog for the button
     */
    public void showCancelDialog() {
        // The negative button only closes the dialog. The positive one starts CartActivity with
        // CLEAR_TOP, which removes the activities above it when it is already in the task.
        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.summary_cancelDialogTitle))
                .setMessage(getString(R.string.summary_cancelDialogMessage))
                .setNegativeButton(getString(R.string.checkCartCollectiveDialog_button2), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setPositiveButton(getString(R.string.checkCartCollectiveDialog_button1), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(getActivity(), CartActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().startActivity(intent);
                    }
                }).show();
    }

    /**
     * Runs the post-order steps only after a successful order: reset the stored order type, send
     * the purchase to analytics, send the Adjust event with the login, count the order and
     * possibly ask for a rating, then clear the cart and go to the start screen.
     */
    public void onNoticeDialogClick() {
        if (orderSuccessful) {
            // set order type to 'unknown'
            sharedPreferences
                    .edit()
                    .putInt("com.medpex.app.cart.ordertype", Cart.OrderType.UNKNOWN.getValue())
                    .commit();

            // track order acknowledge
            try {
                // Sums the applied values of all order taxes into the transaction tax. Any
                // exception during tracking is caught and ignored, so the remaining steps still
                // run.
                double totalTax = 0.0;
                for (Tax taxAmount : orderItemsResult.order.totalTax) {
                    totalTax += taxAmount.appliedValue;
                }

                ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                        .setTransactionId(orderItemsResult.order.code)
                        .setTransactionAffiliation("Android App")
                        .setTransactionRevenue(orderItemsResult.order.totalPrice)
                        .setTransactionTax(totalTax)
                        .setTransactionShipping(orderItemsResult.order.mailingType.costs);

                HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
                screenViewBuilder.setProductAction(productAction);

                // Adds one analytics product per order entry, with its code, name, price and
                // amount.
                for (CartEntry cartEntry: orderItemsResult.order.orderEntries) {
                    com.google.android.gms.analytics.ecommerce.Product mProduct = new com.google.android.gms.analytics.ecommerce.Product();
                    mProduct.setId(cartEntry.product.code)
                            .setName(cartEntry.product.name)
                            .setPrice(cartEntry.price)
                            .setQuantity(cartEntry.amount);

                    screenViewBuilder.addProduct(mProduct);
                }

                Tracker tracker = App.get().getTracker();
                tracker.setScreenName("transaction");
                // Sets the currency field of the hit to euro.
                tracker.set("&cu", "EUR");
                tracker.send(screenViewBuilder.build());
            } catch (Exception e) {}

            LoginAssistant loginAssistant = new LoginAssistant(App.get().getPreferences());
            Map<String, String> eventParams = new HashMap<String, String>();
            eventParams.put("login", loginAssistant.getLogin());
            Adjust.trackEvent("2iekg0", eventParams);

            // Counter of completed orders; it is incremented and written back before the rating
            // prompt is decided.
            int numberOfOrders = sharedPreferences
                    .getInt("com.medpex.app.number.of.orders", 0);
            numberOfOrders = numberOfOrders + 1;
            sharedPreferences
                    .edit()
                    .putInt("com.medpex.app.number.of.orders", numberOfOrders)
                    .commit();

            boolean showedAppRatingDialog = sharedPreferences
                    .getBoolean("com.medpex.app.showed.rating.dialog", false);

            // Prompts on the first order and on every fifth one: counts 1, 5, 10 and 15 ask, while
            // 2 to 4 and 6 to 9 do not. Only the yes button stores the flag, so after no the
            // prompt comes back at the next matching count.
            if (!showedAppRatingDialog && (numberOfOrders == 1 || (numberOfOrders % 5) == 0)) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.summary_rateOurAppTitle))
                        .setMessage(getString(R.string.summary_rateOurAppMessage))
                        .setPositiveButton(getString(R.string.summary_rateOurAppYes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sharedPreferences
                                        .edit()
                                        .putBoolean("com.medpex.app.showed.rating.dialog", true)
                                        .commit();

                                dialog.dismiss();
                                // The cart is cleared and the start screen opened before the store
                                // page, so yes and no both end the order flow the same way.
                                clearOrderAcknowledge();

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=de.cyvovo.medpex"));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(getString(R.string.summary_rateOurAppNo), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                clearOrderAcknowledge();
                            }
                        })
                        .show();

                // Returns without clearing the cart, because both dialog buttons call
                // clearOrderAcknowledge themselves.
                return;
            }

            clearOrderAcknowledge();
        }
    }

    private void clearOrderAcknowledge() {
        // clear all data and lead the user back to the first fragment
        App.get().getCartManager().deleteCart();
        Intent intent = new Intent(getActivity(), StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
    }

    // === PayPal ===

    /**
     * Start the PayPalActivity for a result
     */
    public void buyPayPal() {
        // Passes the URL built from paypalToken; the result comes back to onActivityResult under
        // REQUEST_PAYPAL.
        Intent intent = new Intent(getActivity(), PayPalActivity.class);
        intent.putExtra(PAYPAL_URL, PayPalManager.getPayPalUrl(paypalToken));
        startActivityForResult(intent, REQUEST_PAYPAL);
    }

    /**
     * Getter for the payWithPayPal boolean
     *
     * @return payWithPayPal boolean
     */
    public boolean isPayWithPayPal() {
        return payWithPayPal;
    }

    // === MISC ===

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the bonus items, the PayPal token and the mailing type, which onCreate reads back
        // when savedInstanceState is non-null.
        outState.putSerializable(SAMPLE_KEY, sample);
        outState.putSerializable(BOOKLET_KEY, booklet);
        outState.putSerializable(AWARD_KEY, award);
        outState.putString(PAYPAL_TOKEN_KEY, paypalToken);
        outState.putSerializable(MAILING_TYPE_KEY, mailingType);

        super.onSaveInstanceState(outState);
    }
    /**
     * Start the BonusItemActivity to select a bonus item
     *
     * @param itemCase the kind of bonus item to select
     */
    public void startBonusItemActivity(BonusItemsFragment.ItemCase itemCase) {
        Intent intent = new Intent(getActivity(), BonusItemsActivity.class);
        // The current choice for the requested kind is passed under the same bonusItem key that
        // the result is read from.
        intent.putExtra("bonusItemsCase", (Parcelable) itemCase);
        if (itemCase == BonusItemsFragment.ItemCase.SAMPLE && sample != null)
            intent.putExtra("bonusItem" + itemCase.toString(), sample);
        if (itemCase == BonusItemsFragment.ItemCase.BOOKLET && booklet != null)
            intent.putExtra("bonusItem" + itemCase.toString(), booklet);
        if (itemCase == BonusItemsFragment.ItemCase.AWARD && award != null)
            intent.putExtra("bonusItem" + itemCase.toString(), award);
        startActivityForResult(intent, REQUEST_BONUS);
    }

    /**
     * Handles three request codes independently. A changed sample or booklet rebuilds the list at
     * once. A changed award instead requests mailing types for the cart plus the award at its
     * price, and the list is rebuilt when the MailingTypeEvent arrives; a null award sends the
     * cart alone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // bonus items from the BonusItemsActivity
        if (requestCode == REQUEST_BONUS && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("bonusItem" + BonusItemsFragment.ItemCase.SAMPLE.toString())) {
                Product newSample = (Product) data.getSerializableExtra("bonusItem" + BonusItemsFragment.ItemCase.SAMPLE.toString());
                // Compares references; when both are null, nothing is rebuilt.
                if (newSample != sample) {
                    // new selected bonus item -> rebuild the summary list
                    sample = newSample;
                    buildSummaryList(cartItems);
                }
            }
            if (data.hasExtra("bonusItem" + BonusItemsFragment.ItemCase.BOOKLET.toString())) {
                Product newBooklet = (Product) data.getSerializableExtra("bonusItem" + BonusItemsFragment.ItemCase.BOOKLET.toString());
                if (newBooklet != booklet) {
                    // new selected bonus item -> rebuild the summary list
                    booklet = newBooklet;
                    buildSummaryList(cartItems);
                }
            }
            if (data.hasExtra("bonusItem" + BonusItemsFragment.ItemCase.AWARD.toString())) {
                Product newAward = (Product) data.getSerializableExtra("bonusItem" + BonusItemsFragment.ItemCase.AWARD.toString());
                if (newAward != award) {
                    // new selected award -> request the mailing types for the changed order items
                    award = newAward;
                    List<CartListItem> tempCartItems = new ArrayList<CartListItem>(cartItems);
                    if (award != null) {
                        tempCartItems.add(new CartListItem(
                                      award,
                                      1,
                                      0,
                                      award.getPrice(),
                                      false,
                                      CartListItem.Types.AWARD,
                                      1,
                                      false));
                    }
                    App.get().getRequestManager().requestAsyncMailingTypes(tempCartItems);
                }
            }
        }

        // returning from PayPalActivity
        if (requestCode == REQUEST_PAYPAL) {
            // On OK, the token and the payer id go into payment setting property 0 as two
            // key-value entries. buy() then sends the order, and a non-cancelable progress dialog
            // covers the screen until a response or failure event. Cancel and any other code leave
            // everything unchanged.
            switch (resultCode) {
                // paying with PayPal response has been accepted
                case Activity.RESULT_OK:
                    // now send the open data to server side with the OrderItemsRequest
                    String payerID = data.getStringExtra("payerId");
                    ArrayOfAdditionalParameters2stringMapEntry properties = new ArrayOfAdditionalParameters2stringMapEntry();
                    // paypal token
                    AdditionalParameters2stringMapEntry dictionaryEntry = new AdditionalParameters2stringMapEntry();
                    dictionaryEntry.key = WS_Enums.AdditionalParameter.fromString("PaypalPaymentToken");
                    dictionaryEntry.value = paypalToken;
                    properties.add(dictionaryEntry);
                    // payer id
                    dictionaryEntry = new AdditionalParameters2stringMapEntry();
                    dictionaryEntry.key = WS_Enums.AdditionalParameter.fromString("PaypalPaymentPayerId");
                    dictionaryEntry.value = payerID;
                    properties.add(dictionaryEntry);
                    paymentSetting.setProperty(0, properties);
                    // Makes the onResume that follows keep the progress header visible instead of
                    // showing the list.
                    paypalResult = true;
                    // start the final request for buying process
                    buy();
                    progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.summary_sendingOrder), true, false);
                    break;
                // Cancel from the PayPalActivity
                case Activity.RESULT_CANCELED:
                default:
                    break;
            }
        }
        
        // returning from the voucher redemption
        if (requestCode == REQUEST_VOUCHER) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (data.hasExtra("voucherCode")) {
                        voucherCode = data.getStringExtra("voucherCode");
                        // A missing value defaults to 0.0, and the voucher then leaves the total
                        // unchanged.
                        voucherValue = data.getDoubleExtra("voucherValue", 0.0);
                        // new selected bonus item -> rebuild the summary list
                        buildSummaryList(cartItems);
                        Toast.makeText(getActivity(), R.string.summary_couponAccepted, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // remove the redeemed coupon if there is one
                case VoucherActivity.RESULT_VOUCHER_REMOVED:
                    // A removal result without an active voucher only shows a notice.
                    if (voucherValue == null) {
                        Toast.makeText(getActivity(), R.string.summary_couponNotExists, Toast.LENGTH_SHORT).show();
                    } else {
                        voucherCode = null;
                        voucherValue = null;
                        // new selected bonus item -> rebuild the summary list
                        buildSummaryList(cartItems);
                        Toast.makeText(getActivity(), R.string.summary_couponRemoved, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case Activity.RESULT_CANCELED:
                default:
                    break;
            }
        }
    }
}
