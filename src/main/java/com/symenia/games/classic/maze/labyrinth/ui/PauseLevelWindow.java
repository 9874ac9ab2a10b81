/*
 * Builds a modal pause panel with one row of buttons: home, continue and, unless the save data
 * reports a play pass, store. Each of these buttons forwards its click to the listener and plays
 * the shared button sound. init either slides the panel down to the HUD stage centre or places it
 * there at once, and end slides it below the stage and detaches it.
 */
package com.symenia.games.classic.maze.labyrinth.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.screen.Screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class PauseLevelWindow extends Window {

    TextButton noAdsButton;
    ImageButton soundButton;
    /**
     * The two styles that updateSoundButtonStyle switches soundButton between.
     */
    ImageButton.ImageButtonStyle soundOnStyle;
    ImageButton.ImageButtonStyle soundOffStyle;
    PauseLevelWindowListener listener;
    Stage stage;

    public PauseLevelWindow (final MazeGame game, PauseLevelWindowListener listener) {
        super("", game.assetManager.uiSkin, "window_pause");
        this.listener = listener;
        stage = game.hudStage;
        // Sizes scale from a 1080-wide reference; hudWidth 720 gives a 720 by 300 panel and a
        // 166.7-unit continue button.
        final float hudWidth = ((Screen)game.getScreen()).hudWidth;

        setModal(true);
        setMovable(false);
        setKeepWithinStage(false);
        setSize(1080 * hudWidth/1080f, 450 * hudWidth/1080f);

        ImageButton homeButton = new ImageButton(game.assetManager.uiSkin, "button_home");
        ImageButton continueButton = new ImageButton(game.assetManager.uiSkin, "button_next_level");
        ImageButton storeButton = new ImageButton(game.assetManager.uiSkin, "image_button_store_white");
        homeButton.setSize(150 * hudWidth/1080f, 150 * hudWidth/1080f);
        continueButton.setSize(250 * hudWidth/1080f, 250 * hudWidth/1080f);
        storeButton.setSize(150 * hudWidth/1080f, 150 * hudWidth/1080f);
        // The 25 padding here and the 50 paddings on the cells below are fixed values, not scaled
        // by hudWidth like the sizes.
        homeButton.getImageCell().size(120 * hudWidth/1080f, 100 * hudWidth/1080f).padLeft(25);
        continueButton.getImageCell().size(250 * hudWidth/1080f, 250 * hudWidth/1080f);
        storeButton.getImageCell().size(120 * hudWidth/1080f, 100 * hudWidth/1080f).padRight(25);

        // expand().uniform() shares the spare width and gives every cell the same size, so the
        // buttons spread evenly across the row.
        this.add(homeButton).size(homeButton.getWidth(), homeButton.getHeight()).padLeft(50).expand().uniform();
        this.add(continueButton).size(continueButton.getWidth(), continueButton.getHeight()).expand().uniform();
        // With a play pass the row holds only home and continue; the store button still gets
        // listeners but is never added to the window.
        if(!game.saveDataManager.isPlayPass()) {
            this.add(storeButton).size(storeButton.getWidth(), storeButton.getHeight()).padRight(50).expand().uniform();
        }
        homeButton.addListener(new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y) {
                PauseLevelWindow.this.listener.homeButtonPressed();
            }
        });
        homeButton.addListener(game.buttonSoundListener);
        continueButton.addListener(new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y) {
                PauseLevelWindow.this.listener.continueButtonPressed();
            }
        });
        continueButton.addListener(game.buttonSoundListener);
        storeButton.addListener(new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y) {
                PauseLevelWindow.this.listener.storeButtonPressed();
            }
        });
        storeButton.addListener(game.buttonSoundListener);
    }
    
    /**
     * Removes the panel after the slide-out; does nothing if it has no parent.
     */
    private void close () {
        if (this.getParent() != null) {
            this.getParent().removeActor(this);
        }
    }

    private Window getThis() {
        return this;
    }

    /**
     * Ignored while any action is running, so a call during the slide-in is dropped. Otherwise the
     * panel snaps to centre, swings to y = -height over 0.75 s and then closes.
     */
    public void end () {
        if (getActions().size == 0) {
            setPosition(stage.getWidth() / 2 - getWidth() / 2, stage.getHeight() / 2 - getHeight() / 2);
            addAction(sequence(moveTo(getX(), -getHeight(), 0.75f, Interpolation.swingIn), run(new Runnable() {
                @Override
                public void run () {
                    close();
                }
            })));
        }
    }

    /**
     * Default show path, with the slide-in animation.
     */
    public void init () {
        init(true);
    }

    /**
     * Removes the button's cell from the table's cell list as well as the actor, then invalidates
     * so the next layout closes the gap.
     */
    public void removeNoAdsButton () {
        getCells().removeValue(getCell(noAdsButton), true);
        removeActor(noAdsButton);
        invalidate();
    }

    /**
     * Picks the on or off style from the sound flag.
     */
    public void updateSoundButtonStyle(boolean sound) {
        // This window builds no sound button, so there is no style to update.
        if (soundButton == null) {
            return;
        }
        if (sound) {
            soundButton.setStyle(soundOnStyle);
        } else {
            soundButton.setStyle(soundOffStyle);
        }
    }

    /**
     * Clearing actions cancels a pending slide-out. With animate true the panel starts above the
     * stage and swings to centre in 0.75 s. With animate false it is placed at centre at once and
     * Actions.show() makes it visible.
     */
    public void init (boolean animate) {
        clearActions();
        if (animate) {
            setPosition(stage.getWidth() / 2 - getWidth() / 2, stage.getHeight() + getHeight() / 2);
            addAction(moveTo(stage.getWidth() / 2 - getWidth() / 2, stage.getHeight() / 2 - getHeight() / 2, 0.75f, Interpolation.swingOut));
        } else {
            setPosition(stage.getWidth() / 2 - getWidth() / 2, stage.getHeight() / 2 - getHeight() / 2);
            addAction(Actions.show());
        }
        stage.addActor(this);
    }

    /**
     * Only homeButtonPressed, continueButtonPressed and storeButtonPressed are triggered by the
     * buttons this window builds.
     */
    public interface PauseLevelWindowListener {
        void noAdsButtonPressed();
        void settingButtonPressed();
        void continueButtonPressed();
        void soundButtonPressed();

        void homeButtonPressed();

        void storeButtonPressed();
    }
}
