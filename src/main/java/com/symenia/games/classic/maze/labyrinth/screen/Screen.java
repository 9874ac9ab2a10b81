package com.symenia.games.classic.maze.labyrinth.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.symenia.games.classic.maze.labyrinth.MazeGame;

/**
 * Base of every screen. It holds the world camera and the HUD sizes, routes input to the HUD
 * stage and the BACK key to backButtonPressed(), and gives the bottom offsets that keep the layout
 * clear of the banner ad and the safe area. Each screen clears the screen and acts and draws
 * game.hudStage in its own render().
 *
 * The world and the HUD both use pixel units: the HUD stage is built on the real pixel size
 * (MazeGame.create), so hudWidth is the display width and layouts scale their 1080-wide design
 * values by it.
 */
public abstract class Screen implements com.badlogic.gdx.Screen {

    /**
     * Scale of font sizes and pixel offsets against a 720-wide display: 0.7 up to 480 px (ld),
     * 1 up to 800 px (md), 1.5 up to 1280 px (hd), 2 above (xhd). Set when the class loads, which
     * is the first read in AssetManager's constructor, before any screen exists.
     */
    public static float SIZE_MULTIPLIER = sizeMultiplier(Gdx.graphics.getWidth());

    /**
     * Height of a standard banner ad, in dp.
     */
    private static final float BANNER_HEIGHT_DP = 50;

    /**
     * Gap between the bottom bar of the title screen and what lies below it, in 720-wide units.
     */
    private static final float BOTTOM_BAR_MARGIN = 20;

    public MazeGame game;

    /**
     * World camera, screenWidth x screenHeight with the origin at the bottom left. Its matrix is
     * set on game.batcher and game.shapeRenderer in show().
     */
    public OrthographicCamera camera;

    /**
     * The HUD stage's camera, so unproject and scissors give stage coordinates.
     */
    public OrthographicCamera hudCamera;

    public float screenWidth;
    public float screenHeight;
    /**
     * Height over width, e.g. 1.78 for a 720 x 1280 display.
     */
    public float screenRatio;
    public float hudWidth;
    public float hudHeight;

    /**
     * Built anew in every show() with the BACK key handler and the HUD stage; screens add their
     * own processors after super.show().
     */
    public InputMultiplexer multiplexer;

    public Screen(MazeGame game) {
        this.game = game;

        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        screenRatio = screenHeight / screenWidth;

        camera = new OrthographicCamera();
        camera.setToOrtho(false, screenWidth, screenHeight);

        hudCamera = (OrthographicCamera) game.hudStage.getCamera();
        hudWidth = game.hudStage.getViewport().getWorldWidth();
        hudHeight = game.hudStage.getViewport().getWorldHeight();
    }

    private static float sizeMultiplier(int width) {
        if (width <= 480) {
            return 0.7f;
        } else if (width <= 800) {
            return 1f;
        } else if (width <= 1280) {
            return 1.5f;
        }
        return 2f;
    }

    @Override
    public void show() {
        camera.update();
        game.batcher.setProjectionMatrix(camera.combined);
        game.shapeRenderer.setProjectionMatrix(camera.combined);

        multiplexer = new InputMultiplexer();
        // BACK comes first: an open modal window would take the key in the stage. The platform
        // sends BACK as a keyDown only (GameFragment.onBackPressed).
        multiplexer.addProcessor(new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.BACK) {
                    backButtonPressed();
                    return true;
                }
                return false;
            }
        });
        multiplexer.addProcessor(game.hudStage);
        Gdx.input.setInputProcessor(multiplexer);
    }

    /**
     * Nothing is drawn here: each screen clears the screen and draws its world and the HUD stage
     * itself.
     */
    @Override
    public void render(float delta) {
    }

    @Override
    public void resize(int width, int height) {
        game.hudStage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
    }

    /**
     * Plays the button sound. Screens override this to close their windows or go back, most of
     * them calling it first. The sound is not loaded yet on the loading screen.
     */
    public void backButtonPressed() {
        if (game.assetManager.buttonSound != null) {
            game.soundManager.playSound(game.assetManager.buttonSound);
        }
    }

    /**
     * Called when game.gameServicesManager has obtained the server time. Screens with the daily
     * reward video override it.
     */
    public void serverTimeObtained() {
    }

    /**
     * Height of the banner ad in 720-wide units, or 0 when no ads are shown. The banner lies over
     * the bottom of the game view.
     */
    public float getBannerHeight() {
        if (!game.saveDataManager.canShowAds()) {
            return 0;
        }
        return BANNER_HEIGHT_DP * Gdx.graphics.getDensity() * 720f / Gdx.graphics.getWidth();
    }

    /**
     * Lowest y, in 720-wide units, of the content above the banner and the bottom safe area
     * (bottomSafeSpace is in 1080-wide units).
     */
    public float getBottomOffset() {
        return getBannerHeight() + game.bottomSafeSpace * 720f / 1080f;
    }

    /**
     * Y of the title screen's bottom button bar, in 720-wide units.
     */
    public float getBottomBarOffset() {
        return getBottomOffset() + BOTTOM_BAR_MARGIN;
    }

    /**
     * Y, in 720-wide units, of the list below the settings top bar. Like the other lists it starts
     * above the banner and the safe area.
     */
    public float getTopOffset() {
        return getBottomOffset();
    }
}
