// Stand-in for com.google.android.gms.analytics.CampaignTrackingReceiver (Google Analytics v4 for
// Android, play-services-analytics: retired and not served by any package registry). The real
// receiver reads the install referrer from the INSTALL_REFERRER broadcast for campaign tracking;
// here the broadcast is only kept, as there is no Analytics backend.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    private static volatile Intent lastIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        lastIntent = intent;
    }

    /**
     * Test hook: the broadcast last received by any instance, or null.
     */
    public static Intent getLastIntent() {
        return lastIntent;
    }
}
