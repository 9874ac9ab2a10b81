package com.symenia.iap;

public interface IAPPurchaseListener {

    /**
     * The product was not bought: the store failed or is unavailable, or the purchase is not
     * complete or not verified.
     */
    void purchaseError();

    /**
     * The product was bought, and consumed too when it is consumable.
     */
    void purchaseOk(String productId);
}
