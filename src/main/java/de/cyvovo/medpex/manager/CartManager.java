/*
 * Keeps the locally stored shopping cart in step with products, memo list entries and server cart
 * entries. Cart rows are found by product code and prescription number through one prepared query,
 * then optionally narrowed by a type bit. Every write goes through insertOrReplace, which sums all
 * stored amounts and posts a CartChangedEvent on the default EventBus, so listeners see the new
 * total after each change. When merging memo or server entries, items not already in the cart are
 * requested from the product manager instead of being built here. The batch operations run inside
 * a DAO transaction.
 */
package de.cyvovo.medpex.manager;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.dao.CartListItemDao;
import de.cyvovo.medpex.dao.DaoSession;
import de.cyvovo.medpex.model.CartListItem;
import de.cyvovo.medpex.model.MemoListItem;
import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.util.AppUtils;
import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.util.PrescriptionConverter;
import de.cyvovo.medpex.webservice.WebShopWebService;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfCartEntry;
import de.cyvovo.medpex.webservice.webshopmodel.Cart;
import de.cyvovo.medpex.webservice.webshopmodel.CartEntry;
import de.greenrobot.dao.query.Query;
import de.greenrobot.event.EventBus;

import java.util.List;

public class CartManager {

    private final EventBus eventBus = EventBus.getDefault();
    private final DaoSession daoSession = App.get().getDaoSession();
    private final CartListItemDao cartListItemDao = daoSession.getCartListItemDao();
    /**
     * Prepared query with two placeholders, index 0 for the code and index 1 for the prescription
     * number; callers bind them on a thread-local copy.
     */
    private final Query<CartListItem> cartItemByCodeAndPrescription = cartListItemDao.queryBuilder().where(CartListItemDao.Properties.Code.eq(null),
            CartListItemDao.Properties.Prescription.eq(null)).build();
    private final PrescriptionConverter prescriptionConverter = new PrescriptionConverter();

    /**
     * Copies each server amount onto the matching stored row, matching on code and on the
     * prescription in text form. Server entries with no stored row are ignored. A stored row with
     * no match or with two matches throws IllegalStateException inside runInTx, so the transaction
     * is not committed. Each match saves through insertOrReplace and therefore posts one event per
     * row.
     */
    public void adjustCartItemAmounts(final Cart cart) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                List<CartListItem> cartListItems = cartListItemDao.loadAll();

                for (CartListItem cartListItem : cartListItems) {
                    String cartListItemCode = cartListItem.getCode();
                    // The stored prescription number serves as an index into PRESCRIPTION_STATES,
                    // which gives the text the server uses for comparison.
                    String cartListItemPrescription = WebShopWebService.PRESCRIPTION_STATES[cartListItem.getPrescription()];
                    boolean matchFound = false;

                    for (CartEntry cartEntry : cart.cartEntryList) {
                        String cartEntryCode = cartEntry.product.code;
                        String cartEntryPrescription = cartEntry.prescription;

                        if (cartEntryCode.equals(cartListItemCode) && cartEntryPrescription.equals(cartListItemPrescription)) {
                            // A second match for the same row is rejected even though the first
                            // match has already been written; the exception stops the transaction.
                            if (matchFound) {
                                throw new IllegalStateException("Multiple matches found for " + cartListItemCode + ":" + cartListItemPrescription);
                            }
                            cartListItem.setAmount(cartEntry.amount);
                            insertOrReplace(cartListItem);
                            matchFound = true;
                        }
                    }

                    if (!matchFound) {
                        throw new IllegalStateException("No match found for " + cartListItemCode + ":" + cartListItemPrescription);
                    }
                }
            }
        });
    }

    public int addItemToCart(Product product, int prescription) {
        return addItemToCart(product, prescription, 1);
    }

    /**
     * Returns 0 on success, or a string resource id explaining why the amount was capped or the
     * product refused. The newsletter-present type takes precedence over the birthday-present
     * type; a product with neither is STANDARD. Example for an existing row: amount 3, adding 2,
     * maximum 4 gives 5 > 4, so the row is stored with 4 and the max-quantity message is returned.
     */
    public int addItemToCart(Product product, int prescription, int amount) {
        Integer types = CartListItem.Types.STANDARD;

        if (product.isTypeNewsletterPresent()) {
            types = CartListItem.Types.NEWSLETTERPRESENT;
        } else if (product.isTypeBirthdayPresent()) {
            types = CartListItem.Types.BIRTHDAYPRESENT;
        }

        CartListItem item = getItemFromCartIfExists(product.getCode(), prescription, types);

        if (item != null) {
            // The check uses the product's type, not the stored row's, so a non-standard product
            // can sit in the cart only once.
            if (!product.isTypeStandard()) {
                return R.string.details_productCanOnlyBeOneTimeInCart;
            } else if (product.getMaximumQuantityInCart() != null && (item.getAmount() + amount) > product.getMaximumQuantityInCart()) {
                item.setAmount(product.getMaximumQuantityInCart());
                insertOrReplace(item);
                return R.string.details_productMaxQuantityInCart;
            } else {
                // A plain increment is saved by the insertOrReplace after the if/else.
                item.setAmount(item.getAmount() + amount);
            }
        } else {
            // Any exception here yields the could-not-be-added message. This covers a non-numeric
            // code in Integer.valueOf, a null price unboxed in the comparison, and the
            // RuntimeException for an unknown prescription.
            try {
                Integer price = getPriceForPrescriptionType(product, prescription);
                int code = Integer.valueOf(product.getCode());
                boolean addToCart = true;

                // Items priced below 1 are rejected without prescription unless their code lies in the 8000000-8299999 range
                if (!product.isSaleable()) {
                    addToCart = false;
                } else if (price < 1 && (code < 8000000 || code >= 8300000) && prescription == 0) {
                    addToCart = false;
                }

                if (!addToCart) {
                    return R.string.details_productCouldNotBeAdded;
                }

                item = new CartListItem(
                        product,
                        amount,
                        prescription,
                        price,
                        product.getColdChain(),
                        types,
                        product.getMaximumQuantityInCart(),
                        product.isOptionFreeShipping()
                );

                // A new row requested above the maximum is stored at the maximum. For example,
                // amount 5 with maximum 3 saves 3 and returns the max-quantity message.
                if (product.getMaximumQuantityInCart() != null && amount > product.getMaximumQuantityInCart()) {
                    item.setAmount(product.getMaximumQuantityInCart());
                    insertOrReplace(item);

                    return R.string.details_productMaxQuantityInCart;
                }
            } catch (Exception e) {
                return R.string.details_productCouldNotBeAdded;
            }
        }

        insertOrReplace(item);

        return 0;
    }

    /**
     * For each memo entry, an existing standard row gains one unit. A row already at or above its
     * maximum is reset to the maximum. A missing or non-standard row triggers a product request
     * for amount 1.
     */
    public void addMemoItemsToCart(final List<MemoListItem> memoItems) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (MemoListItem memoItem : memoItems) {
                    CartListItem item = getItemFromCartIfExists(memoItem.getCode(), memoItem.getPrescription(), memoItem.getTypes());

                    if (item != null && item.isTypeStandard()) {
                        if (item.getMaximumQuantityInCart() != null && item.getAmount() >= item.getMaximumQuantityInCart()) {
                            item.setAmount(item.getMaximumQuantityInCart());
                        } else {
                            item.setAmount(item.getAmount() + 1);
                        }

                        insertOrReplace(item);
                    } else {
                        App.get().getProductManager().productByCodeRequest(
                                memoItem.getCode(),
                                memoItem.getPrescription(),
                                1,
                                true
                        );
                    }
                }
            }
        });
    }

    /**
     * Works like addMemoItemsToCart, but adds the server entry's amount and caps the sum. The
     * entry's prescription text is turned back into a number for the lookup and for the product
     * request.
     */
    public void addCartEntriesToCart(final ArrayOfCartEntry cartEntries) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (CartEntry cartEntry : cartEntries) {
                    CartListItem item = getItemFromCartIfExists(
                            cartEntry.product.code,
                            prescriptionConverter.getNumber(cartEntry.prescription),
                            cartEntry.types
                    );

                    if (item != null && item.isTypeStandard()) {
                        // Example: stored 2, entry 3, maximum 4 gives 5 > 4, so the row becomes 4.
                        if (item.getMaximumQuantityInCart() != null
                                && (item.getAmount() + cartEntry.amount) > item.getMaximumQuantityInCart()) {
                            item.setAmount(item.getMaximumQuantityInCart());
                        } else {
                            item.setAmount(item.getAmount() + cartEntry.amount);
                        }

                        insertOrReplace(item);
                    } else {
                        App.get().getProductManager().productByCodeRequest(
                                cartEntry.product.code,
                                prescriptionConverter.getNumber(cartEntry.prescription),
                                cartEntry.amount,
                                true
                        );
                    }
                }
            }
        });
    }

    /**
     * Sets the amount exactly as given, with no maximum check, and posts the event with reload
     * false.
     */
    public void editCartItem(CartListItem cartItem, int amount) {
        cartItem.setAmount(amount);

        insertOrReplace(cartItem, false);
    }

    /**
     * Recounts afterwards so listeners receive the reduced total with reload true.
     */
    public void deleteCartItems(List<CartListItem> items) {
        cartListItemDao.deleteInTx(items);
        updateItemCount();
    }

    public void deleteCart() {
        cartListItemDao.deleteAll();
        updateItemCount();
    }

    public List<CartListItem> loadCart() {
        return cartListItemDao.loadAll();
    }

    /**
     * Prescription numbers 0 and 1 use the normal price, 2 uses prescriptionPrice1 and 3 uses
     * prescriptionPrice2. Any other value throws. The result may be null if the product has no
     * price for that type.
     */
    public static Integer getPriceForPrescriptionType(Product product, int prescription) {
        Integer price;

        if (prescription == 0 || prescription == 1) {
            price = product.getPrice();
        } else if (prescription == 2) {
            price = product.getPrescriptionPrice1();
        } else if (prescription == 3) {
            price = product.getPrescriptionPrice2();
        } else {
            throw new RuntimeException("Invalid prescription: " + prescription);
        }

        return price;
    }

    /**
     * Returns the first row with this code and prescription whose types pass AppUtils.isBit
     * against the requested types. A null types value accepts the first row. Returns null when
     * nothing qualifies.
     */
    private CartListItem getItemFromCartIfExists(String code, Integer prescription, Integer types) {
        Query<CartListItem> query = cartItemByCodeAndPrescription.forCurrentThread();

        query.setParameter(0, code);
        query.setParameter(1, prescription);

        List<CartListItem> list = query.list();

        for (CartListItem item : list) {
            if (types == null || AppUtils.isBit(item.getTypes(), types)) {
                return item;
            }
        }

        return null;
    }

    public void insertOrReplace(CartListItem item) {
        insertOrReplace(item, true);
    }

    /**
     * The reload flag is passed into the posted CartChangedEvent unchanged.
     */
    public void insertOrReplace(CartListItem item, boolean reload) {
        cartListItemDao.insertOrReplace(item);
        updateItemCount(reload);
    }

    public void updateItemCount() {
        updateItemCount(true);
    }

    /**
     * The count is the sum of amounts, not the number of rows: rows with amounts 2 and 3 give 5.
     * The whole table is loaded on every call.
     */
    public void updateItemCount(boolean reload) {
        int count = 0;

        List<CartListItem> list = cartListItemDao.loadAll();

        for (CartListItem countMe : list) {
            count += countMe.getAmount();
        }

        eventBus.post(new Events.CartChangedEvent(count, reload));
    }
}
