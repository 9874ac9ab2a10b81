package com.symenia.iap;

import com.badlogic.gdx.utils.Array;

public interface IAPRestoreListener {

    void restoreFailed();

    /**
     * productIds holds the ids of the owned products.
     */
    void restoreOk(Array<String> productIds);
}
