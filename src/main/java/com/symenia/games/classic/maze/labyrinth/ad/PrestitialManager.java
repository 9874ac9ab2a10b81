/*
 * Decides when to emit the prestitial_triggered event to the ad SDK. Several flags, set by
 * lifecycle and SDK callbacks, must all line up before it fires. Each callback that can complete
 * that set re-runs the same check; onPause only sets a flag that blocks it.
 */
package com.symenia.games.classic.maze.labyrinth.ad;

import com.symenia.ad.IvoryInterface;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.remoteconfig.RemoteConfig;
import com.symenia.games.classic.maze.labyrinth.screen.GameScreen;

public class PrestitialManager {

    /**
     * Set only by the SDK's shown listener and never reset, so the event fires at most until the
     * first prestitial is reported shown.
     */
    private boolean displayed = false;
    private boolean emailCollectionDismissed = false;
    /**
     * Starts false, so the check stays blocked until onRemoteConfigFetched runs.
     */
    private boolean remoteConfigFetched;
    private boolean isPaused;
    private final IvoryInterface ivoryInterface;
    private final RemoteConfig remoteConfig;
    private final MazeGame game;

    public PrestitialManager(IvoryInterface ivoryInterface, MazeGame game) {
        this.ivoryInterface = ivoryInterface;
        this.game = game;
        remoteConfig = game.remoteConfig;
    }

    private void checkIfShouldDisplay() {
        // All seven conditions must hold, and the event is never sent while a GameScreen is the
        // current screen.
        if (!(game.getScreen() instanceof GameScreen)
                && !isPaused
                && remoteConfigFetched
                && remoteConfig.isPrestitialEnabled()
                && !game.saveDataManager.isAdFree()
                && !displayed
                && emailCollectionDismissed) {
            ivoryInterface.emitInterstitialEvent("prestitial_triggered", null);
        }
    }

    public void initialize() {
        // The listeners are added only if the flag is already on when initialize runs;
        // checkIfShouldDisplay reads the flag again on every call.
        if (remoteConfig.isPrestitialEnabled()) {
            // Add a listener for prestitial-ad-enabled from Ivory SDK
            ivoryInterface.onPrestitialEnabled(() -> checkIfShouldDisplay());

            // Add a listener for prestitial-ad-shown from Ivory SDK
            ivoryInterface.onPrestitialShown(() -> displayed = true);
        }
    }

    public void onEmailCollectionDismissed() {
        emailCollectionDismissed = true;
        checkIfShouldDisplay();
    }

    public void onPause() {
        isPaused = true;
    }

    public void onRemoteConfigFetched() {
        remoteConfigFetched = true;
        checkIfShouldDisplay();
    }

    public void onResume() {
        isPaused = false;
        checkIfShouldDisplay();
    }
}
