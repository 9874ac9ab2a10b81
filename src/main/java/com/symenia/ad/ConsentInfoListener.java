/*
 * Receives the result of a consent lookup as one of the ConsentResult int codes.
 */
package com.symenia.ad;

public interface ConsentInfoListener {

    public void consentResult(int result);

}
