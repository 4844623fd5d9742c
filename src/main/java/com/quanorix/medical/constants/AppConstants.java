package com.quanorix.medical.constants;

import java.util.HashMap;
import java.util.Map;

public final class AppConstants {

    /**
     * Set from the billing library once it is initialised (MainActivity).
     */
    public static boolean USER_HAS_SUBSCRIPTION = false;

    /**
     * Prices that must be bought in the store, with their price tier product.
     */
    public static final Map<Integer, String> SKU_MAP = new HashMap<>();

    /**
     * Subscription products by period; 2 is the yearly subscription.
     */
    public static final Map<Integer, String> SUBSCRIPTION_MAP = new HashMap<>();

    static {
        SKU_MAP.put(1, "price_tier_1");
        SKU_MAP.put(2, "price_tier_2");
        SKU_MAP.put(3, "price_tier_3");
        SUBSCRIPTION_MAP.put(2, "subsc_annual3");
    }
}
