/*
 * Starts the app's ad SDKs from one static call that needs a live Activity. MoPub gets its network
 * queue and SDK configuration first. Amazon, HyBid, Fyber's MoPub adapter and Smaato are then
 * registered with their keys.
 */
package com.symenia.ad;

import android.app.Activity;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.MRAIDPolicy;
import com.fyber.mediation.mopub.FyberAdapterConfiguration;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.network.Networking;
import com.smaato.sdk.core.SmaatoSdk;

import net.pubnative.lite.sdk.HyBid;

public class AdsInitializer {

    private static final String SMAATO_PUBLISHER_ID = "YOUR_SMAATO_PUBLISHER_ID";
    private static final String FYBER_APP_ID = "YOUR_FYBER_APP_ID";
    private static final String PUB_NATIVE_APP_TOKEN = "YOUR_PUBNATIVE_APP_TOKEN";

    public static void initialize(Activity activity) {
        Networking.getRequestQueue(activity.getApplication());
        SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID");
        SdkConfiguration sdkConfiguration = configBuilder.build();
        // No init listener is passed, so nothing here reports when setup finishes. The banner and
        // interstitial managers instead check MoPub.isSdkInitialized before they request ads.
        MoPub.initializeSdk(activity, sdkConfiguration, null);
        Networking.useHttps(true);
        AdRegistration.getInstance("YOUR_AMAZON_APP_KEY", activity.getBaseContext());
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.MOPUB);
        HyBid.initialize(PUB_NATIVE_APP_TOKEN, activity.getApplication());
        FyberAdapterConfiguration.initializeFyberMarketplace(activity, FYBER_APP_ID, false);
        SmaatoSdk.init(activity.getApplication(), SMAATO_PUBLISHER_ID);
    }

}
