package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics hit builders (play-services-analytics): builds an empty hit.
 */
public class HitBuilders {

    public static class ScreenViewBuilder {

        public ScreenViewBuilder setProductAction(ProductAction action) {
            return this;
        }

        public ScreenViewBuilder addProduct(Product product) {
            return this;
        }

        /**
         * Empty here; the library's map holds the hit type and the fields set.
         */
        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
