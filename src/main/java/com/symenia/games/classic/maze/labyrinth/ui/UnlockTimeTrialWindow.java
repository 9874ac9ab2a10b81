/*
 * Builds a modal popup on the HUD stage that shows how many levels remain before the category at
 * index 5 of the game parameters unlocks, with a close button and a play button. The constructor
 * lays the content out once, scaled from the current screen's hudWidth. init() adds the window to
 * the stage and slides it in from above, and end() slides it out below and then detaches it.
 * Button clicks are only passed on to the supplied Listener, so the caller decides whether to call
 * end().
 */
package com.symenia.games.classic.maze.labyrinth.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.go.gameparams.CategoryGO;
import com.symenia.games.classic.maze.labyrinth.screen.Screen;

public class UnlockTimeTrialWindow extends Window {
    private Stage stage;
    private final Listener listener;

    public UnlockTimeTrialWindow(final MazeGame game, final Listener listener) {
        super("", game.assetManager.uiSkin, "window_unlock_time_trial");
        // The HUD stage is kept so init() and end() can center the window on it and attach the
        // window to it.
        this.stage = game.hudStage;
        this.listener = listener;
        final float hudWidth = ((Screen) game.getScreen()).hudWidth;
        setModal(true);
        setMovable(false);
        // Turned off because Window otherwise clamps itself inside the stage, which would stop the
        // slide animations from moving it off-screen.
        setKeepWithinStage(false);
        // All sizes scale from a 1080-wide reference, so with hudWidth 540 the window is 500 by
        // 360.
        setSize(1000 * hudWidth / 1080, 720 * hudWidth / 1080);
        Label titleLabel = new Label(game.textManager.getText("unlockTimeTrialWindow.title"), game.assetManager.uiSkin, "big_white_label");
        titleLabel.setAlignment(Align.center);
        Drawable stopwatchDrawable = game.assetManager.uiSkin.newDrawable("stopwatch");
        Image stopwatchImage = new Image(stopwatchDrawable);
        HorizontalGroup horizontalGroup = new HorizontalGroup();
        horizontalGroup.setSize(900 * hudWidth / 1080, 60 * hudWidth / 1080);
        horizontalGroup.align(Align.center);
        horizontalGroup.space(40 * hudWidth / 1080);
        horizontalGroup.addActor(titleLabel);
        horizontalGroup.addActor(stopwatchImage);
        Actor closeButton = createCloseButton(game, hudWidth);
        // The count is read once here, so the description keeps that value even if the save data
        // changes while the window exists.
        int leftLevels = getLeftLevels(game);
        Label descriptionLabel = new Label(game.textManager.getText("unlockTimeTrialWindow.description", leftLevels), game.assetManager.uiSkin, "medium_white_label");
        descriptionLabel.setAlignment(Align.center);
        ImageButton playButton = createPlayButton(game, hudWidth);
        float cellSpacing = 20 * hudWidth / 1080;
        // The Table is built as four rows: the close button pushed right, the title with the
        // stopwatch, the description, and the play button.
        add(closeButton).size(closeButton.getWidth(), closeButton.getHeight()).align(Align.right);
        row();
        add(horizontalGroup).size(horizontalGroup.getWidth(), horizontalGroup.getHeight()).padBottom(2 * cellSpacing);
        row();
        add(descriptionLabel).padBottom(2 * cellSpacing);
        row();
        add(playButton).align(Align.center).padBottom(cellSpacing);
    }

    private void close() {
        if (getParent() != null) {
            getParent().removeActor(this);
        }
    }

    private ImageButton createCloseButton(final MazeGame game, final float hudWidth) {
        ImageButton closeButton = new ImageButton(game.assetManager.uiSkin, "image_button_close_white_circled");
        closeButton.setSize(100 * hudWidth / 1080, 100 * hudWidth / 1080);
        closeButton.getImageCell().size(80 * hudWidth / 1080, 80 * hudWidth / 1080);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicking only notifies the listener and does not close the window.
                listener.closeButtonPressed();
            }
        });
        closeButton.addListener(game.buttonSoundListener);
        return closeButton;
    }

    private ImageButton createPlayButton(final MazeGame game, final float hudWidth) {
        ImageButton playButton = new ImageButton(game.assetManager.uiSkin, "play_button");
        final float width = 200 * hudWidth / 1080;
        playButton.setSize(width, width);
        // The image fills the button and its cell is sized to the full button width, so the play
        // icon covers the whole 200-unit square.
        playButton.getImage().setFillParent(true);
        playButton.getImage().setAlign(Align.center);
        playButton.getImageCell().size(width, width);
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.playButtonPressed();
            }
        });
        playButton.addListener(game.buttonSoundListener);
        return playButton;
    }

    // Levels still to complete before the category at index 5 unlocks.
    private int getLeftLevels(final MazeGame game) {
        final CategoryGO category = (CategoryGO) game.gameParams.getCategories().get(5);
        final int levelsCount = game.saveDataManager.levelsCount;
        // The result is not clamped, so a save with more levels than required gives a negative
        // number, for example 30 required and 35 done gives -5.
        return category.getRequiredLevel() - levelsCount;
    }

    public void end() {
        // A call made while init()'s slide-in or an earlier slide-out is still running is ignored.
        if (getActions().size == 0) {
            // The window snaps to the center first, so the slide-out always starts from the
            // resting position.
            setPosition(stage.getWidth() * 0.5f - getWidth() * 0.5f, stage.getHeight() * 0.5f - getHeight() * 0.5f);
            // The target y of minus the height puts the whole window below the stage bottom after
            // 0.75 seconds. Only then does close() detach it.
            addAction(Actions.sequence(Actions.moveTo(getX(), -getHeight(), .75f, Interpolation.swingIn), Actions.run(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            })));
        }
    }

    public void init() {
        // Clearing actions cancels any slide-out still running, so its close() never fires after
        // the window is shown again.
        clearActions();
        // The bottom edge starts half a window height above the stage top, which hides the window
        // completely before it swings down to center.
        setPosition(stage.getWidth() * 0.5f - getWidth() * 0.5f, stage.getHeight() + getHeight() * 0.5f);
        addAction(Actions.moveTo(stage.getWidth() * 0.5f - getWidth() * 0.5f, stage.getHeight() * 0.5f - getHeight() * 0.5f, .75f, Interpolation.swingOut));
        stage.addActor(this);
    }

    public interface Listener {
        void closeButtonPressed();

        void playButtonPressed();
    }
}
