/*
 * Serves product data to the app from a local greenDAO cache or from the web service through
 * RequestManager, and hands most results to listeners as EventBus events rather than return
 * values. Cache reads run on the caller's thread, while network requests run on the AsyncExecutor.
 * Network results are written to the Product table. For first pages they are also written as
 * ProductListItem rows tagged with a list name, which record which products belong to the offer
 * list or to a category list. Four queries built once in the constructor are reused per call, and
 * getProducts is the shared lookup by product code that decides between cache and network.
 */
package de.cyvovo.medpex.manager;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.dao.CartListItemDao;
import de.cyvovo.medpex.dao.DaoSession;
import de.cyvovo.medpex.dao.ProductDao;
import de.cyvovo.medpex.dao.ProductListItemDao;
import de.cyvovo.medpex.model.CartListItem;
import de.cyvovo.medpex.model.MemoListItem;
import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.model.ProductListItem;
import de.cyvovo.medpex.util.AdditionalProductInformation;
import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.util.ProductSearchResult;
import de.cyvovo.medpex.webservice.webshopmodel.ArrayOfCartEntry;
import de.cyvovo.medpex.webservice.webshopmodel.CartEntry;
import de.greenrobot.dao.query.CountQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product Manager. Implements business logic for products.
 */
public class ProductManager {

    /**
     * List name stored on ProductListItem rows that make up the cached first offer page; category
     * rows carry the category key instead.
     */
    private static final String OfferList = "Offer";

    private final DaoSession daoSession;
    private final AsyncExecutor asyncExecutor;
    private final RequestManager requestManager;
    private final ProductDao productDao;
    private final ProductListItemDao productListItemDao;
    private final CartListItemDao cartListItemDao;
    private final EventBus eventBus;

    private final Query<ProductListItem> productListQuery;
    private final CountQuery<ProductListItem> productListQueryCount;
    private final Query<ProductListItem> offerQuery;
    private final Query<Product> productQuery;

    /**
     * Collaborators come from App, and the reusable queries are built once here on the
     * constructing thread.
     */
    public ProductManager() {
        daoSession = App.get().getDaoSession();
        asyncExecutor = App.get().getAsyncExecutor();
        requestManager = App.get().getRequestManager();
        productDao = daoSession.getProductDao();
        productListItemDao = daoSession.getProductListItemDao();
        cartListItemDao = daoSession.getCartListItemDao();
        eventBus = EventBus.getDefault();

        // Built with a null placeholder for ListName; callers take forCurrentThread and set
        // parameter 0 to the real key before listing.
        this.productListQuery = productListItemDao.queryBuilder()
                .where(ProductListItemDao.Properties.ListName.eq(null))
                .build();

        // Counts the rows stored under one list name, which decides whether a category's first
        // page can be served from the cache.
        productListQueryCount = productListItemDao.queryBuilder()
                .where(ProductListItemDao.Properties.ListName.eq(null)).buildCount();

        // Its list name is bound at build time, so callers list it without setting a parameter.
        offerQuery = productListItemDao.queryBuilder().where(ProductListItemDao.Properties.ListName.eq(OfferList)).build();

        // Lookup by product code; getProducts fills the parameter on every call.
        productQuery = productDao.queryBuilder().where(ProductDao.Properties.Code.eq(null)).build();

    }

    /**
     * Request for Aktions Angebote.
     */
    public void offerRequest(final int pageCount) {
        // The cache is used only for page 1 and only when exactly 12 offer rows exist. Any other
        // count, including zero, goes to the network, and so does every later page, because only
        // page 1 is stored as list rows.
        if (pageCount == 1 && offerQuery.list().size() == 12) {
            postOffersFromCache();
        } else {
            requestCacheAndPostOffers(pageCount);
        }
    }

    public void postOffersFromCache() {
        final ProductSearchResult searchResult = new ProductSearchResult();
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                // Offer rows hold only codes, so each is resolved against the Product table; a
                // code with no product row adds nothing to the result.
                for (ProductListItem p : offerQuery.list()) {
                    searchResult.getProductList().addAll(getProducts(p.getCode()));
                }
                // TODO read proper value
                searchResult.setResultCount(100);
            }
        });
        // Posted on the calling thread after the transaction has finished.
        eventBus.post(new Events.ProductSearchResultEvent(searchResult));
    }

    public void requestCacheAndPostOffers(final int pageCount) {
        asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
            @Override
            public void run() throws Exception {
                // Runs on the executor's background thread; if this request throws, AsyncExecutor
                // takes the exception and no result event is posted.
                ProductSearchResult searchResult = requestManager.requestOffer(pageCount);
                handleOfferResult(searchResult);
            }

            private void handleOfferResult(final ProductSearchResult searchResult) {
                // Only page 1 rewrites list rows. The loop index becomes the row's position so the
                // cached order follows the response, e.g. the third product is stored with
                // position 2. Later pages only refresh product rows, so the offer list stays page
                // 1.
                if (pageCount == 1) {
                    daoSession.runInTx(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < searchResult.getProductList().size(); i++) {
                                Product product = searchResult.getProductList().get(i);
                                productDao.insertOrReplace(product);
                                ProductListItem listItem = new ProductListItem(product.getCode(), product.getTimestamp(), i, OfferList);
                                productListItemDao.insertOrReplace(listItem);
                            }
                        }
                    });
                } else {
                    // Later pages store their products in one transaction but add no list rows.
                    productDao.insertOrReplaceInTx(searchResult.getProductList());
                }
                eventBus.post(new Events.ProductSearchResultEvent(searchResult));
            }
        });
    }

    public void productByCategoryRequest(final Map<String, String> filterMap, final int pageCount) {

        final String key = CategoryManager.determineCategoryKey(filterMap);
        CountQuery<ProductListItem> queryCount = productListQueryCount.forCurrentThread();
        queryCount.setParameter(0, key);
        // Counted on the calling thread with the category key bound as the ListName parameter.
        long nProducts = queryCount.count();

        // Served from the database only for page 1, a non-empty key and 1 to 12 stored rows. For
        // example, 8 rows are read locally, while 0 or 13 rows trigger a web request.
        if (pageCount == 1 && !key.equals("") && nProducts <= 12 && nProducts != 0) {
            //load from db
            Query<ProductListItem> query = productListQuery.forCurrentThread();
            query.setParameter(0, key);
            List<ProductListItem> list = query.list();

            int resultCount = 0;

            ProductSearchResult searchResult = new ProductSearchResult();
            for (ProductListItem productListItem : list) {
                List<Product> products = getProducts(productListItem.getCode());
                searchResult.getProductList().addAll(products);
                // Rows written by requestCacheAndPostProductsByCategory store the server's total
                // result count as their position, and all rows of one key carry the same value, so
                // the last row's position is reported as the result count.
                resultCount = productListItem.getPosition();
            }
            searchResult.setResultCount(resultCount);

            eventBus.post(new Events.ProductSearchResultEvent(searchResult));
        } else {
            //load from web service and cache
            requestCacheAndPostProductsByCategory(filterMap, pageCount, key);
        }

    }

    /**
     * Defaults to prescription 0, and through the next overload to amount 0 and a memo event.
     */
    public void productByCodeRequest(String code) {
        productByCodeRequest(code, 0);
    }

    public void productByCodeRequest(String code, int prescription) {
        productByCodeRequest(code, prescription, 0, false);
    }

    /**
     * @param code           Product code
     * @param prescription   prescription type
     * @param amount         used as amount of product to add to cart
     * @param postToCartItem if true, will add to cart item instead of memo item.
     */
    public void productByCodeRequest(final String code, final int prescription, final int amount, final boolean postToCartItem) {
        // A cached product is posted at once without a network call, even if it is older than the
        // server's data.
        List<Product> list = getProducts(code);

        if (list.size() > 0) {
            if (postToCartItem) {
                eventBus.post(new Events.AddToCartEvent(list.get(0), prescription, amount));
            } else {
                eventBus.post(new Events.MemoProductEvent(list.get(0), prescription));
            }
        } else {
            asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
                @Override
                public void run() throws Exception {
                    // On a null response an empty Product is posted, so the listener still gets an
                    // event; that empty product is not stored.
                    Product product = requestManager.requestProductAllDetails(code);
                    if (product != null) {
                        productDao.insertOrReplace(product);
                    } else {
                        product = new Product();
                    }
                    if (postToCartItem) {
                        eventBus.post(new Events.AddToCartEvent(product, prescription, amount));
                    } else {
                        eventBus.post(new Events.MemoProductEvent(product, prescription));
                    }
                }
            });
        }

    }

    public void additionalProductDetailsRequest(final Product product) {
        List<Product> list = getProducts(product.getCode());

        // The cached copy is used only when its additional-details flag is set; otherwise the
        // details are fetched even if the product itself is cached.
        if (list.size() != 0 && list.get(0).getHasAdditionalDetails()) {
            eventBus.post(new Events.ProductAdditionalDetailsEvent(list.get(0)));
        } else {
            asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
                @Override
                public void run() throws Exception {
                    AdditionalProductInformation productInfo = requestManager.requestProductInformation(product);
                    // The fields are copied onto the product instance passed in, which update then
                    // writes back by its key; setting the flag lets the next request be answered
                    // from the cache.
                    setAdditionalInfo(product, productInfo);
                    productDao.update(product);
                    eventBus.post(new Events.ProductAdditionalDetailsEvent(product));
                }

                public void setAdditionalInfo(Product product, AdditionalProductInformation productInfo) {
                    product.setAnwendungshinweise(productInfo.getAnwendungshinweise());
                    product.setAufbewahrung(productInfo.getAufbewahrung());
                    product.setDosierung(productInfo.getDosierung());
                    product.setGegenanzeigen(productInfo.getGegenanzeigen());
                    product.setNebenwirkungen(productInfo.getNebenwirkungen());
                    product.setWichtigeHinweise(productInfo.getWichtigeHinweise());
                    product.setWirkungsweise(productInfo.getWirkungsweise());
                    product.setZusammensetzung(productInfo.getZusammensetzung());
                    product.setHasAdditionalDetails(true);
                }
            });
        }

    }

    /**
     * Updates the cache and posts no event; a null response leaves the existing row untouched.
     */
    public void refreshProductData(final String code) {
        asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
            @Override
            public void run() throws Exception {
                Product product = requestManager.requestProductAllDetails(code);

                if (product != null) {
                    productDao.insertOrReplace(product);
                }
            }
        });
    }

    /**
     * For each cart row it resolves the product from cache or network, recomputes the price for
     * that row's prescription type, writes both back and sums the amounts. Rows whose product
     * cannot be resolved are neither counted nor saved. For example, amounts 2 and 3 with both
     * products found give CartChangedEvent(5).
     */
    public void refreshCartItems() {
        asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
            @Override
            public void run() throws Exception {

                int count = 0;

                List<CartListItem> cartListItems = cartListItemDao.loadAll();
                for (CartListItem cartListItem : cartListItems) {
                    List<Product> list = getProducts(cartListItem.getCode());
                    Product product;
                    if (list.size() == 0) {
                        product = requestManager.requestProductAllDetails(cartListItem.getCode());
                    } else {
                        product = list.get(0);
                    }

                    if (product != null) {
                        count += cartListItem.getAmount();
                        Integer price = CartManager.getPriceForPrescriptionType(product, cartListItem.getPrescription());
                        cartListItem.setPrice(price);

                        cartListItemDao.insertOrReplace(cartListItem);
                        // Stores a product fetched from the network; a cached product is simply
                        // written again.
                        productDao.insertOrReplace(product);
                    }
                }

                eventBus.post(new Events.CartChangedEvent(count));
            }
        });
    }

    public void getCartProducts(final ArrayOfCartEntry cartEntries) {

        asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
            @Override
            public void run() throws Exception {
                // Keyed by product code, so duplicate entries collapse to one product and
                // unresolved codes are missing from the map. Products fetched here are not written
                // to the cache.
                Map<String, Product> products = new HashMap<String, Product>();
                for (CartEntry cartEntry : cartEntries) {
                    List<Product> list = getProducts(cartEntry.product.code);
                    Product product;
                    if (list.size() == 0) {
                        product = requestManager.requestProductAllDetails(cartEntry.product.code);
                    } else {
                        product = list.get(0);
                    }
                    if (product != null) {
                        products.put(product.getCode(), product);
                    }
                }
                eventBus.post(new Events.LoadCartItemsEvent(products));
            }
        });

    }

    /**
     * Resolves memo codes the same way as getCartProducts and posts the resulting map in a
     * LoadCartItemsEvent.
     */
    public void getMemoProducts(final List<MemoListItem> memoEntries) {
        asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
            @Override
            public void run() throws Exception {
                Map<String, Product> products = new HashMap<String, Product>();
                for (MemoListItem memoEntry : memoEntries) {
                    List<Product> list = getProducts(memoEntry.getCode());
                    Product product;
                    if (list.size() == 0) {
                        product = requestManager.requestProductAllDetails(memoEntry.getCode());
                    } else {
                        product = list.get(0);
                    }
                    if (product != null) {
                        products.put(product.getCode(), product);
                    }
                }
                eventBus.post(new Events.LoadCartItemsEvent(products));
            }
        });
    }

    private void requestCacheAndPostProductsByCategory(final Map<String, String> filterMap, final int pageCount, final String key) {
        asyncExecutor.execute(new AsyncExecutor.RunnableEx() {
            @Override
            public void run() throws Exception {
                final ProductSearchResult searchResult =
                        requestManager.requestProductByCategory(filterMap, pageCount);
                final List<Product> productList = searchResult.getProductList();

                // Page 1 stores each product plus a list row tagged with the category key. The
                // row's position holds the server's total result count, not an index: 12 products
                // with a result count of 57 give 12 rows, each with position 57, which
                // productByCategoryRequest reads back as the count.
                if (pageCount == 1) {
                    daoSession.runInTx(new Runnable() {
                        @Override
                        public void run() {
                            for (Product p : productList) {
                                productDao.insertOrReplace(p);
                                int resultCount = searchResult.getResultCount();
                                ProductListItem listItem = new ProductListItem(p.getCode(), p.getTimestamp(), resultCount, key);
                                productListItemDao.insertOrReplace(listItem);
                            }
                        }
                    });
                } else {
                    // Later pages only refresh product rows and leave the page-1 list rows as they
                    // are.
                    productDao.insertOrReplaceInTx(productList);
                }

                eventBus.post(new Events.ProductSearchResultEvent(searchResult));
            }
        });
    }

    private List<Product> getProducts(String code) {
        // forCurrentThread lets this shared query run on executor threads as well as the caller's
        // thread; it returns an empty list when the code is not cached, and callers take index 0.
        Query<Product> query = productQuery.forCurrentThread();
        query.setParameter(0, code);

        return query.list();
    }

}
