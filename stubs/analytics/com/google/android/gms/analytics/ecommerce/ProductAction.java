package com.google.android.gms.analytics.ecommerce;

/**
 * Stand-in for the Google Analytics e-commerce product action (play-services-analytics); keeps nothing.
 */
public class ProductAction {

    public static final String ACTION_PURCHASE = "purchase";

    /**
     * Ignores the action; the library's ProductAction keeps it for the hit.
     */
    public ProductAction(String action) {
    }

    public ProductAction setTransactionId(String transactionId) {
        return this;
    }

    public ProductAction setTransactionAffiliation(String transactionAffiliation) {
        return this;
    }

    public ProductAction setTransactionRevenue(double transactionRevenue) {
        return this;
    }

    public ProductAction setTransactionTax(double transactionTax) {
        return this;
    }

    public ProductAction setTransactionShipping(double transactionShipping) {
        return this;
    }
}
