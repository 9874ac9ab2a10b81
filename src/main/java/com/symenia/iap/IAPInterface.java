package com.symenia.iap;

import java.util.List;

/**
 * The platform's in-app purchase store. Listeners are called on the game's render thread.
 */
public interface IAPInterface {

    /**
     * Connects to the store; the listener hears when the connection is ready.
     */
    void init(IAPInitListener listener);

    /**
     * Asks the store for the details of these product ids.
     */
    void querySkus(List<String> skus, IAPSKUQueryListener listener);

    /**
     * Buys a product that is consumed at once, so it can be bought again.
     */
    void purchaseConsumable(String productId, IAPPurchaseListener listener);

    void purchaseNonConsumable(String productId, IAPPurchaseListener listener);

    /**
     * Lists the purchases the user owns.
     */
    void getPurchases(IAPQueryPurchasesListener listener);

    /**
     * Consumes an owned purchase, so its product can be bought again.
     */
    void consumeProduct(PurchaseDataGO purchase, IAPConsumeListener listener);

    void restorePurchases(IAPRestoreListener listener);
}
