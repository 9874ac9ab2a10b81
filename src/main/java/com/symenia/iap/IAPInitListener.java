/*
 * Told whether the store connection is ready or has been lost.
 */
package com.symenia.iap;

public interface IAPInitListener {

    void connected();

    void disconnected();
}
