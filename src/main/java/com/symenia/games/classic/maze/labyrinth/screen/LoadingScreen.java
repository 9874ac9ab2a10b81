/*
 * Shows a splash with a logo and a maple image on a dark background while game assets load. The
 * constructor starts asset loading and the remote config fetch, then runs the age gate and consent
 * chain. render draws each frame, pumps the asset manager and adds up time. Once loading is
 * complete and at least LOAD_TIME seconds have passed, it finishes loading, builds the shared
 * button-sound listener, sets up particles and switches to TitleScreen. Ads wait on two flags, one
 * set by the consent callback and one by render, and both sides call checkAdStatus so ads can
 * start whichever event comes second.
 */
package com.symenia.games.classic.maze.labyrinth.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.symenia.email.EmailCollectionInterface;
import com.symenia.games.classic.maze.labyrinth.MazeGame;

public class LoadingScreen extends Screen {

    /**
     * Minimum seconds the splash stays up even if assets finish sooner; elapsedTime adds up render
     * deltas against it.
     */
    private static final float LOAD_TIME = 3f;
    float elapsedTime;

    /**
     * consentProcessFinished is set only by the consent callback, assetsLoaded only by render once
     * progress reaches 1, and isInitialized lets checkInitialized act a single time.
     */
    private boolean consentProcessFinished = false;
    private boolean assetsLoaded = false;
    private boolean isInitialized = false;

    TextureAtlas logoAtlas;
    TextureRegion logoRegion;
    Rectangle logoBounds;

    Color backgroundColor;

    TextureAtlas mapleAtlas;
    TextureRegion mapleRegion;
    Rectangle mapleBounds;

    Texture backgroundTexture;

    /**
     * Everything after the age gate (tracking, debug menu, ads, game services login, notification
     * and email prompts) is nested in callbacks, so none of it runs until the age gate and then
     * the consent check call back.
     */
    public LoadingScreen(MazeGame game) {
        super(game);
        // load assets asynchronously
        game.assetManager.loadAssets();

        // Fetch remote config
        game.remoteConfig.initialize(() -> {
            // Runs independently of the age gate chain; it only tells the prestitial manager that
            // the fetch is done.
            game.prestitialManager.onRemoteConfigFetched();
        });

        // show age gate
        // show consent form as needed
        game.systemUtils.showAgeGate(() -> {
            game.ivory.checkConsent(() -> {
                game.trackerManager.initialize();

                game.ivory.setupDebugMenu();

                // The flag is set before checkAdStatus so ads can start here if render has already
                // set assetsLoaded. Otherwise render's first frame picks it up.
                consentProcessFinished = true;
                checkAdStatus();

                // Login to game services
                if (game.saveDataManager.gameServicesAutoLogin) {
                    game.gameServicesManager.login();
                }

                // The email popup runs whatever the permission result is. The first app open
                // (count exactly 1) gets the onboarding popup and every other count gets the
                // session-based popup; both report dismissal to the prestitial manager.
                game.systemUtils.checkNotificationsPermission(granted -> {
                    EmailCollectionInterface.OnEmailCollectionDismissedListener prestitialListener = () -> {
                        game.prestitialManager.onEmailCollectionDismissed();
                    };
                    if (game.saveDataManager.getAppOpensCount() == 1) {
                        game.emailCollection.maybeShowOnboardingPopup(prestitialListener);
                    } else {
                        game.emailCollection.maybeShowInAppPopupTiedToSessions(prestitialListener);
                    }
                });
            });
        });

        // Initialize logo
        logoAtlas = new TextureAtlas(Gdx.files.internal("texture/logo" + game.assetManager.getResolution() + ".atlas"));
        logoRegion = logoAtlas.findRegion("logo");
        // Taller-than-1.5 screens place the logo at 70% of the height, others slightly lower at
        // 68.5%. The logo is always 90% of the width with 5% side margins and is 10% of the width
        // tall, e.g. a width of 720 gives x 36, width 648, height 72.
        if (screenRatio < 1.5f) {
            logoBounds = new Rectangle(screenWidth * 0.05f, screenHeight * 0.685f, screenWidth - screenWidth * 0.1f, screenWidth * 0.1f);
        } else {
            logoBounds = new Rectangle(screenWidth * 0.05f, screenHeight * 0.7f, screenWidth - screenWidth * 0.1f, screenWidth * 0.1f);
        }
        backgroundColor = game.assetManager.colorsMap.get("dark_blue");


        // Initialize maple
        mapleAtlas = new TextureAtlas(Gdx.files.internal("texture/maple" + game.assetManager.getResolution() + ".atlas"));
        mapleRegion = mapleAtlas.findRegion("maple");
        // The maple is drawn at its native size, centred on the camera's x, with its bottom at 20%
        // of the screen width, e.g. a 200-wide region with camera x 360 gives x 260.
        mapleBounds = new Rectangle(camera.position.x - mapleAtlas.findRegion("maple").originalWidth * 0.5f,
                screenWidth * 0.2f,
                mapleAtlas.findRegion("maple").originalWidth,
                mapleAtlas.findRegion("maple").originalHeight);
    }

    private void checkAdStatus() {
        // Does nothing until both consent and asset loading are done.
        if (consentProcessFinished && assetsLoaded) {
            // If ads are not allowed, only the ad status is refreshed to false and ads are never
            // initialised; otherwise the prestitial manager is initialised after the ads finish
            // initialising.
            if (game.saveDataManager.canShowAds()) {
                game.ivory.initializeAds(() -> {
                    game.prestitialManager.initialize();
                });
                game.systemUtils.refreshAdStatus(true);
            } else {
                game.systemUtils.refreshAdStatus(false);
            }
        }
    }

    /**
     * Called from render only on the frame that switches screens.
     */
    private void checkInitialized() {
        // Ensure we activate the assets only once and at the right time
        if (assetsLoaded && !isInitialized) {
            isInitialized = true;
            game.systemUtils.assetsInitialized();
        }
    }

    @Override
    public void hide() {
        super.hide();
        // logoRegion and mapleRegion point into these atlases, so the regions are no longer valid
        // for drawing after hide.
        if (logoAtlas != null) {
            logoAtlas.dispose();
        }
        if (mapleAtlas != null) {
            mapleAtlas.dispose();
        }
        if (backgroundTexture != null) {
            backgroundTexture.dispose();
        }
    }

    @Override
    public void render(float delta) {
        Gdx.graphics.getGL20().glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, 1f);
        Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        game.batcher.begin();
        game.batcher.draw(logoRegion, logoBounds.x, logoBounds.y, logoBounds.width, logoBounds.height);
        game.batcher.draw(mapleRegion, mapleBounds.x, mapleBounds.y, mapleBounds.width, mapleBounds.height);
        game.batcher.end();
        // Both gates must pass, e.g. assets done at 1.2 s still wait until 3 s, and a 3 s timer
        // still waits for loading to finish.
        boolean canGoNextScreen = (game.assetManager.getProgress() >= 1f && elapsedTime >= LOAD_TIME);
        if (!canGoNextScreen) {
            // The asset manager is pumped only while incomplete, but the timer always advances, so
            // the two gates progress side by side.
            if (game.assetManager.getProgress() < 1f) {
                game.assetManager.update();
            }
            elapsedTime += delta;
        } else {
            game.assetManager.finishLoadingAssets();
            // Plays the button sound on every touch down and then defers to ClickListener so
            // normal click tracking still happens.
            game.buttonSoundListener = new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    game.soundManager.playSound(game.assetManager.buttonSound);
                    return super.touchDown(event, x, y, pointer, button);
                }
            };
            game.particlesManager.init(game.assetManager.uiSkin.getAtlas());
            game.setScreen(new TitleScreen(game, true));
        }
        // Ads start once: on the first frame after the assets loaded, or from the consent callback
        // if that comes later.
        if (!assetsLoaded && game.assetManager.getProgress() >= 1f) {
            assetsLoaded = true;
            checkAdStatus();
        }
        if (canGoNextScreen) {
            checkInitialized();
        }
    }

}
