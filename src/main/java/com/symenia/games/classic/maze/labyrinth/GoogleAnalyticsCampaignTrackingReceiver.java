/*
 * Fans each received broadcast out to both the Yandex Metrica handler and the Google Analytics
 * campaign receiver, so both analytics libraries see the same intent.
 */
package com.symenia.games.classic.maze.labyrinth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.yandex.metrica.MetricaEventHandler;

public class GoogleAnalyticsCampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive( Context context, Intent intent ) {
        // Fresh handler instances are created per broadcast; neither keeps state between calls
        // here.
        MetricaEventHandler metricaEventHandler = new MetricaEventHandler();
        metricaEventHandler.onReceive( context, intent );
        
        CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
        campaignTrackingReceiver.onReceive( context, intent );
        
    }
}
