/*
 * Loads and shows full-screen interstitials through an optional platform interface, limiting how
 * often they appear. The constructor reads the minimum interval from remote config and builds the
 * callbacks: one records a loaded ad or schedules a retry after REQUEST_RETRY_TIME seconds on
 * error, one requests the next ad once the shown ad is closed or clicked, and a timer task runs
 * the retry. update must be called every frame so time accumulates toward that interval.
 */
package com.symenia.games.classic.maze.labyrinth.ad;

import com.badlogic.gdx.utils.Timer;
import com.symenia.ad.InterstitialInterface;
import com.symenia.ad.InterstitialListener;
import com.symenia.ad.InterstitialRequestListener;
import com.symenia.games.classic.maze.labyrinth.MazeGame;

public class InterstitialManager {

    private static final float REQUEST_RETRY_TIME = 10f;

    private InterstitialInterface interstitialInterface;

    public boolean removeAdsPurchased;

    private boolean interstitialLoaded;
    /**
     * Set by requestInterstitial and cleared only on a successful load; after an error it stays
     * true, so closed or clicked callbacks skip requesting while it is set.
     */
    private boolean requestingInterstitial;

    private int interstitialInterval;
    private float time;

    private Timer.Task requestInterstitialTask;

    private InterstitialRequestListener interstitialRequestListener;
    private InterstitialListener interstitialListener;

    public InterstitialManager(InterstitialInterface interstitialInterface, MazeGame game) {
        this.interstitialInterface = interstitialInterface;

        interstitialInterval = game.remoteConfig.getNextLevelInterstitialTimer();

        interstitialRequestListener = new InterstitialRequestListener() {
            @Override
            public void interstitialLoaded() {
                interstitialLoaded = true;
                requestingInterstitial = false;
            }

            @Override
            public void error(){
                interstitialLoaded = false;
                // The isScheduled check stops repeated errors from queuing the same retry task
                // more than once.
                if (!requestInterstitialTask.isScheduled())
                    Timer.schedule(requestInterstitialTask, REQUEST_RETRY_TIME);
            }
        };

        interstitialListener = new InterstitialListener() {
            @Override
            public void interstitialClosed() {
                interstitialLoaded = false;
                if(!requestingInterstitial)
                    requestInterstitial();
            }

            @Override
            public void interstitialClicked() {
                interstitialLoaded = false;
                if(!requestingInterstitial)
                    requestInterstitial();
            }
        };

        requestInterstitialTask = new Timer.Task() {
            @Override
            public void run() {
                requestInterstitial();
            }
        };

        if(interstitialInterface != null && !removeAdsPurchased) {
            interstitialInterface.init();
        }
    }


    public void requestInterstitial() {
        if(interstitialInterface != null && !interstitialLoaded && !removeAdsPurchased) {
            requestingInterstitial = true;
            interstitialInterface.requestInterstitial(interstitialRequestListener);
        }
    }

    public void showInterstitial(){
        if(interstitialInterface != null && !removeAdsPurchased) {
            // Example: with an interval of 60 and time at 45 nothing is shown; after update adds
            // 15 more, the ad is shown and time restarts at 0.
            if(interstitialLoaded && time >= interstitialInterval){
                interstitialInterface.showInterstitial(interstitialListener);
                time = 0;
            } else if(!interstitialLoaded && !removeAdsPurchased) {
                interstitialInterface.loadInterstitial();
            }
        }
    }

    public void update(float delta){
        time += delta;
    }
}
