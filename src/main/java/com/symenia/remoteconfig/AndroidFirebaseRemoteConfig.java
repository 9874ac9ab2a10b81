/*
 * Adapts the game's remote-config interface to the Ivory SDK. `initialize` registers two one-time
 * listeners, so initialization triggers a download-and-apply, and the applied event then reaches
 * the caller's listener. The getters read values with fallbacks of false or 0.
 */
package com.symenia.remoteconfig;

import com.symenia.games.classic.maze.labyrinth.remoteconfig.RemoteConfigInterface;
import com.torverel.ivorysdk.core.Ivory_Java;

public class AndroidFirebaseRemoteConfig implements RemoteConfigInterface {
    @Override
    public void initialize(OnFetchedListener onFetchedListener) {
        Ivory_Java.Instance.Events.AddOneTimeListener(Ivory_Java.SystemEvents.REMOTE_CONFIGS_Initialized, (eventName, eventExtra) -> Ivory_Java.Instance.RemoteConfigs.DownloadAndApplyRemoteConfig());
        Ivory_Java.Instance.Events.AddOneTimeListener(Ivory_Java.SystemEvents.REMOTE_CONFIGS_Applied, (eventName, eventExtra) -> onFetchedListener.onFetched());

        Ivory_Java.Instance.RemoteConfigs.Initialize();
    }

    @Override
    public boolean getBoolean(String key) {
        return Ivory_Java.Instance.RemoteConfigs.GetBooleanValue(key, false);
    }

    @Override
    public int getInt(String key) {
        // Values outside the int range keep only their low 32 bits, and a missing key gives 0.
        return (int)Ivory_Java.Instance.RemoteConfigs.GetLongValue(key, 0);
    }

    @Override
    public long getLong(String key) {
        return Ivory_Java.Instance.RemoteConfigs.GetLongValue(key, 0);
    }
}
