/*
 * Decides which ad-consent state to report and pushes it to the ad SDKs, using age as the gate. At
 * 18 or under nothing is asked and NON_EU is reported; over 18 the status is read from MoPub's
 * personal-info manager. A status read from MoPub is cached in consent and written to the
 * activity's private SharedPreferences under prefs_consent, so later requests return the cached
 * code without touching the SDKs. updateConsent replaces the cached code with the user's new
 * choice, and for a personalized or non-personalized choice it forwards that choice to the SDKs.
 * The SDK handles and the preferences editor are created only when age is over 18, and both
 * methods check the age before using them.
 */
package com.symenia.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.device.ads.AdRegistration;
import com.google.ads.consent.ConsentInformation;
import com.iab.cmpconsenttool.model.ConsentStringDecoder;
import com.iab.cmpconsenttool.model.SubjectToGdpr;
import com.iab.cmpconsenttool.storage.CMPStorage;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.nativeads.InMobiGDPR;
import com.onesignal.OneSignal;
import com.unity3d.ads.metadata.MetaData;

import net.pubnative.lite.sdk.HyBid;

public class ConsentInfoManager implements ConsentInfoInterface {

    Activity activity;
    int age;
    /**
     * -1 means no result yet; every ConsentResult code is 0 or more, so any stored code stops
     * further lookups in requestConsentInfo.
     */
    int consent = -1;

    ConsentInformation consentInformation;
    PersonalInfoManager personalInfoManager;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    private static final String prefs_consent = "prefs_consent";

    private static final String CONSENT_STRING = "BOgnHnXOgnH1uABABAENCS-AAAAnGABgACBOIA";

    public ConsentInfoManager(Activity activity, int age) {
        this.age = age;
        this.activity = activity;

        //If the user is over 18, we check for their consent
        if(age > 18) {
            consentInformation = ConsentInformation.getInstance(activity);
            personalInfoManager = MoPub.getPersonalInformationManager();
            // The preferences file is named after the package and kept private to the app; both
            // methods reuse this one editor to persist consent.
            preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            editor = preferences.edit();
        }
    }

    @Override
    public void requestConsentInfo(ConsentInfoListener consentInfoListener) {
        //If the user is 18 or younger, pass consent result as NON-EU
        if(age <= 18) {
            consentInfoListener.consentResult(ConsentResult.NON_EU);
        }
        //If the user is over 18, we check for their consent
        else {
            // Cached path: a code stored by an earlier lookup or by updateConsent is returned as
            // is, and NON_EU (0) also counts as known.
            if(consent > -1) {
                //We already know the consent information
                consentInfoListener.consentResult(consent);
            } else {
                //We retrieve the consent status from MoPub
                personalInfoManager = MoPub.getPersonalInformationManager();
                if(personalInfoManager == null) {
                    //Consent is unknown while MoPub's manager isn't available
                    consentInfoListener.consentResult(ConsentResult.UNKNOWN);
                    // Returning here skips the save below, so consent stays -1 and the next call
                    // asks MoPub again.
                    return;
                } else {
                    //Handle the consent status
                    ConsentStatus status = personalInfoManager.getPersonalInfoConsentStatus();
                    // Each case sends the listener its code, caches it, and mirrors the state into
                    // Google's ConsentInformation and Amazon's AdRegistration; for example,
                    // EXPLICIT_YES reports PERSONALIZED (2) and also grants HyBid consent.
                    switch(status) {
                        case UNKNOWN:
                            consentInfoListener.consentResult(ConsentResult.UNKNOWN);
                            consent = ConsentResult.UNKNOWN;
                            consentInformation.setConsentStatus(com.google.ads.consent.ConsentStatus.UNKNOWN);
                            AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.UNKNOWN);
                            break;
                        case EXPLICIT_YES:
                            consentInfoListener.consentResult(ConsentResult.PERSONALIZED);
                            consent = ConsentResult.PERSONALIZED;
                            consentInformation.setConsentStatus(com.google.ads.consent.ConsentStatus.PERSONALIZED);
                            AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_YES);
                            HyBid.getUserDataManager().grantConsent();
                            // Marks the user as subject to GDPR in the IAB CMP storage, stores the
                            // fixed consent string there, then has the decoder process that same
                            // string.
                            CMPStorage.setSubjectToGdpr(activity, SubjectToGdpr.CMPGDPREnabled);
                            CMPStorage.setConsentString(activity, CONSENT_STRING);
                            ConsentStringDecoder consentStringDecoder = new ConsentStringDecoder(activity);
                            consentStringDecoder.processConsentString(CONSENT_STRING);
                            break;
                        case EXPLICIT_NO:
                            consentInfoListener.consentResult(ConsentResult.NON_PERSONALIZED);
                            consent = ConsentResult.NON_PERSONALIZED;
                            consentInformation.setConsentStatus(com.google.ads.consent.ConsentStatus.NON_PERSONALIZED);
                            AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_NO);
                            break;
                        // Any other MoPub status is reported as NON_EU, while Google is told
                        // PERSONALIZED and Amazon is told consent is not defined.
                        default:
                            consentInfoListener.consentResult(ConsentResult.NON_EU);
                            consentInformation.setConsentStatus(com.google.ads.consent.ConsentStatus.PERSONALIZED);
                            AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.CONSENT_NOT_DEFINED);
                            consent = ConsentResult.NON_EU;
                            break;
                    }
                }
                // Every case of the switch reaches this line, so the code just chosen is saved;
                // commit writes synchronously on the calling thread.
                editor.putInt(prefs_consent, consent);
                editor.commit();
            }
        }
    }

    @Override
    public void updateConsent(int consentResult) {

        //If the user is over 18, we check for their consent
        if(age > 18) {
            // Any code is cached here, but a code matching neither branch below is only stored,
            // with no SDK updated.
            consent = consentResult;
            // Only PERSONALIZED is forwarded to MoPub, OneSignal, InMobi, Unity and HyBid;
            // NON_PERSONALIZED reaches only Google and Amazon.
            if (consentResult == ConsentResult.PERSONALIZED) {
                //Update Google
                consentInformation.setConsentStatus(com.google.ads.consent.ConsentStatus.PERSONALIZED);
                //Update MoPub
                if (personalInfoManager != null) personalInfoManager.grantConsent();
                //Update OneSignal
                OneSignal.userProvidedPrivacyConsent();
                //Update InMobi and Unity metadata
                InMobiGDPR.grantConsent();
                MetaData consentMetaData = new MetaData(activity.getBaseContext());
                consentMetaData.set("gdpr.consent", true);
                consentMetaData.commit();
                //Update Amazon
                AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_YES);
                //Update HyBid
                HyBid.getUserDataManager().grantConsent();
                CMPStorage.setSubjectToGdpr(activity, SubjectToGdpr.CMPGDPREnabled);
                CMPStorage.setConsentString(activity, CONSENT_STRING);
                ConsentStringDecoder consentStringDecoder = new ConsentStringDecoder(activity);
                consentStringDecoder.processConsentString(CONSENT_STRING);

            } else if (consentResult == ConsentResult.NON_PERSONALIZED) {
                //Update Google
                consentInformation.setConsentStatus(com.google.ads.consent.ConsentStatus.NON_PERSONALIZED);
                //Update Amazon
                AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_NO);
            }
            // The value is persisted under the same key that requestConsentInfo writes, so the
            // stored value holds the latest code set on this instance.
            editor.putInt(prefs_consent, consent);
            editor.commit();
        }
    }

}
