/*
 * Runs MazeGame inside a libGDX fragment. onCreateView builds the Android-side services (game
 * services, billing, tracker, remote config, ad wrapper, email collection and insets), passes them
 * to the game, and returns the view that libGDX creates for it. Lifecycle callbacks, activity
 * results and back presses are forwarded to the game services manager, the billing manager or the
 * game's input processor. Their null checks cover calls made before onCreateView has assigned the
 * managers.
 */
package com.symenia.games.classic.maze.labyrinth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.SystemUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.symenia.ad.IvoryInterface;
import com.symenia.ad.IvoryWrapper;
import com.symenia.android.AndroidSystemUtils;
import com.symenia.email.EmailCollectionHelper;
import com.symenia.games.classic.maze.labyrinth.edgeinsetsmanager.EdgeInsetsGO;
import com.symenia.games.classic.maze.labyrinth.edgeinsetsmanager.EdgeInsetsInterface;
import com.symenia.games.classic.maze.labyrinth.remoteconfig.RemoteConfigInterface;
import com.symenia.games.gameservices.GooglePlayGameServicesManager;
import com.symenia.iap.GooglePlayIAPManager;
import com.symenia.remoteconfig.AndroidFirebaseRemoteConfig;
import com.symenia.tracker.DynamicLinkInterface;
import com.symenia.tracker.FireBaseDynamicLinkManager;
import com.symenia.tracker.IvoryTrackerManager;

public class GameFragment extends AndroidFragmentApplication {
    /**
     * Package-private so the hosting AndroidLauncher can reach it for deep links and the dismiss
     * button; it is null until onCreateView runs.
     */
    MazeGame game;
    private AppCompatActivity activity;
    private GooglePlayGameServicesManager gameServicesManager;
    private GooglePlayIAPManager iapManager;

    @Override
    public void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        if (gameServicesManager != null) {
            gameServicesManager.onActivityResult(request, response, data);
        }
    }

    /**
     * Back is delivered to the game as a BACK key press on the current input processor, after
     * focus moves to the content view; nothing happens while libGDX input or its processor is not
     * yet set.
     */
    public void onBackPressed() {
        activity.findViewById(android.R.id.content).requestFocus();
        activity.findViewById(android.R.id.content).requestFocusFromTouch();
        if (Gdx.input != null && Gdx.input.getInputProcessor() != null) {
            Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Assumes the host context is an AppCompatActivity; the cast throws otherwise.
        activity = (AppCompatActivity) getContext();

        AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
        configuration.useImmersiveMode = false;
        // Requests two samples per pixel for multisample anti-aliasing.
        configuration.numSamples = 2;
        SystemUtils systemUtils = new AndroidSystemUtils(activity);
        DynamicLinkInterface dynamicLinkInterface = new FireBaseDynamicLinkManager(activity);
        RemoteConfigInterface remoteConfigInterface = new AndroidFirebaseRemoteConfig();
        IvoryInterface ivoryInterface = new IvoryWrapper();

        gameServicesManager = new GooglePlayGameServicesManager(activity);
        iapManager = new GooglePlayIAPManager(activity);
        final IvoryTrackerManager trackerInterface = new IvoryTrackerManager(activity);
        // Each getScreenEdgeInsets call constructs a fresh EdgeInsetsGO.
        final EdgeInsetsInterface edgeInsetsInterface = EdgeInsetsGO::new;

        final EmailCollectionHelper emailCollectionInterface = new EmailCollectionHelper(activity, trackerInterface);
        emailCollectionInterface.initialize();

        // The Google Plus manager is passed as null, and the last argument becomes the game's
        // whatsNewVersion.
        game = new MazeGame(gameServicesManager, null, iapManager, trackerInterface,
                dynamicLinkInterface, edgeInsetsInterface, systemUtils, remoteConfigInterface,
                ivoryInterface, emailCollectionInterface, "2");
        return initializeForView(game, configuration);
    }

    @Override
    public void onDestroy() {
        if (iapManager != null) {
            iapManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (gameServicesManager != null) {
            gameServicesManager.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gameServicesManager != null) {
            gameServicesManager.onResume();
        }
    }

    @Override
    public void startActivity(final Intent intent) {
        // Routed through the host context instead of the fragment's own startActivity.
        getContext().startActivity(intent);
    }
}
