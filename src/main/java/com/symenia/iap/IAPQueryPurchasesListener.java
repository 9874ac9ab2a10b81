package com.symenia.iap;

import java.util.List;

public interface IAPQueryPurchasesListener {

    /**
     * One entry per owned product.
     */
    void onPurchasesLoaded(List<PurchaseDataGO> purchases);
}
