package com.symenia.iap;

import java.util.List;

public interface IAPSKUQueryListener {

    void queryError();

    /**
     * Holds the products the store knows; unknown ids are left out.
     */
    void queryOk(List<ProductGO> products);
}
