/*
 * Holds an optional platform consent interface plus a requestConsent flag set by callers,
 * forwarding consent requests and updates to the platform when one exists.
 */
package com.symenia.games.classic.maze.labyrinth.ad;

import com.symenia.ad.ConsentInfoInterface;
import com.symenia.ad.ConsentInfoListener;

public class ConsentInfoManager {

    ConsentInfoInterface consentInfoInterface;

    boolean requestConsent;

    public ConsentInfoManager(ConsentInfoInterface consentInfoInterface) {
        this.consentInfoInterface = consentInfoInterface;
    }

    public boolean getRequestConsent() {
        return requestConsent;
    }

    public void requestConsentInfo(ConsentInfoListener consentInfoListener){
        if(consentInfoInterface != null){
            consentInfoInterface.requestConsentInfo(consentInfoListener);
        } else {
            // Without a platform interface the listener is still answered, immediately and with
            // result 0, so the caller's consent flow continues.
            consentInfoListener.consentResult(0);
        }
    }

    public void setRequestConsent(boolean requestConsent) {
        this.requestConsent = requestConsent;
    }

    public void updateConsent(int consentResult) {
        if(consentInfoInterface != null){
            consentInfoInterface.updateConsent(consentResult);
        }
    }
}
