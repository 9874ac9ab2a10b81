package com.symenia.iap;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Keeps the product ids of the purchases the store last reported as owned, for the support
 * e-mail.
 */
public class PurchasesHelper {

    private static final String PREFS_NAME = "iap_purchases";
    private static final String KEY_PRODUCT_IDS = "product_ids";

    /**
     * Empty until the store has reported the owned purchases once.
     */
    public static List<String> getPurchases(Context context) {
        return new ArrayList<>(prefs(context).getStringSet(KEY_PRODUCT_IDS, Collections.<String>emptySet()));
    }

    static void setPurchases(Context context, Collection<String> productIds) {
        prefs(context).edit().putStringSet(KEY_PRODUCT_IDS, new HashSet<>(productIds)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
