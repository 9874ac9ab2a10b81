/*
 * Contract for reporting the user's ad consent through a listener and for recording a new choice
 * as a ConsentResult code.
 */
package com.symenia.ad;

public interface ConsentInfoInterface {
    public void requestConsentInfo(ConsentInfoListener consentInfoListener);
    public void updateConsent(int consentResult);
}
