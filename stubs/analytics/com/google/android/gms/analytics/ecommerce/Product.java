package com.google.android.gms.analytics.ecommerce;

/**
 * Stand-in for the Google Analytics e-commerce product (play-services-analytics); keeps nothing.
 */
public class Product {

    public Product setId(String id) {
        return this;
    }

    public Product setName(String name) {
        return this;
    }

    public Product setPrice(double price) {
        return this;
    }

    public Product setQuantity(int quantity) {
        return this;
    }
}
