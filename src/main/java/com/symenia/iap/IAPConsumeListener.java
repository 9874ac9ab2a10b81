package com.symenia.iap;

public interface IAPConsumeListener {

    /**
     * Called only when the purchase was consumed.
     */
    void onConsumed(PurchaseDataGO purchase);
}
