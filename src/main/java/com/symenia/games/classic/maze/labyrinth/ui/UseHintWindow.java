/*
 * Builds a modal window asking the player to confirm using a hint, showing the hint icon, the
 * current hint count and close, shop and OK buttons whose clicks go straight to the caller's
 * UseHintWindowListener. Sizes are drawn for a 1080-unit-wide layout and scaled by the current
 * screen's hudWidth. The window is built once and shown by init(), which slides it down from above
 * the HUD stage to the centre, refreshes the count and records a tracking event. end() slides it
 * off the bottom and then detaches it from its parent.
 */
package com.symenia.games.classic.maze.labyrinth.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.screen.Screen;
import com.symenia.games.classic.maze.labyrinth.trackermanager.TrackerManager;

public class UseHintWindow extends Window {
    private final Stage stage;
    private final UseHintWindowListener listener;
    private final TrackerManager trackerManager;
    /**
     * Kept as a field, unlike the other widgets, so init() can overwrite the count each time the
     * window is shown.
     */
    private final Label hintsLabel;

    public UseHintWindow(final MazeGame game, final UseHintWindowListener listener) {
        super("", game.assetManager.uiSkin, "window_complete");
        this.stage = game.hudStage;
        this.listener = listener;
        this.trackerManager = game.trackerManager;
        // Every size below is written as design units times hudWidth / 1080; with hudWidth 540,
        // the 600-unit height becomes 300.
        final float hudWidth = ((Screen) (game.getScreen())).hudWidth;

        this.setModal(true);
        this.setMovable(false);
        // Clamping to the stage is off, so the slide animations can carry the window past the
        // stage edges.
        this.setKeepWithinStage(false);
        this.setSize(1080f * hudWidth / 1080f, 600f * hudWidth / 1080f);

        Label titleLabel = new Label(game.textManager.getText("usehint.title"), game.assetManager.uiSkin, "big_white_label");
        Image hintImage = new Image(game.assetManager.uiSkin.getDrawable("hint"));
        hintImage.setSize(125f * hudWidth / 1080f, 140f * hudWidth / 1080f);
        // Starts with the saved count; init() replaces it with the value it is given.
        hintsLabel = new Label(game.saveDataManager.helps + "", game.assetManager.uiSkin, "big_white_label");

        ImageButton cancelButton = new ImageButton(game.assetManager.uiSkin, "image_button_close_white_circled");
        cancelButton.setSize(150f * hudWidth / 1080f, 150f * hudWidth / 1080f);
        cancelButton.getImageCell().size(99f * hudWidth / 1080f, 95f * hudWidth / 1080f);
        ImageButton shopButton = new ImageButton(game.assetManager.uiSkin, "image_button_store_white");
        shopButton.setSize(150f * hudWidth / 1080f, 150f * hudWidth / 1080f);
        shopButton.getImageCell().size(108f * hudWidth / 1080f, 82f * hudWidth / 1080f);
        ImageButton okButton = new ImageButton(game.assetManager.uiSkin, "image_button_ok_white_circled");
        okButton.setSize(150f * hudWidth / 1080f, 150f * hudWidth / 1080f);
        okButton.getImageCell().size(102f * hudWidth / 1080f, 94f * hudWidth / 1080f);

        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.cancelButtonPressed();
            }
        });
        // The sound listener is added as a separate listener, so the click sound plays alongside
        // the callback.
        cancelButton.addListener(game.buttonSoundListener);
        shopButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.shopButtonPressed();
            }
        });
        shopButton.addListener(game.buttonSoundListener);
        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.okButtonPressed();
            }
        });
        okButton.addListener(game.buttonSoundListener);

        this.add(titleLabel).colspan(3);
        this.row();
        // The table lays out widgets from cell sizes, so each widget's own size is copied into its
        // cell. The negative top pad pulls the image up toward the title.
        this.add(hintImage).size(hintImage.getWidth(), hintImage.getHeight()).colspan(3).padTop(-20f * hudWidth / 1080f);
        this.row();
        // For a play-pass player both the count row and the shop button are left out, so the
        // bottom row holds only cancel and OK.
        if (!game.saveDataManager.isPlayPass()) {
            this.add(hintsLabel).colspan(3);
            this.row();
        }
        this.add(cancelButton).size(cancelButton.getWidth(), cancelButton.getHeight()).pad(20f * hudWidth / 1080f);
        if (!game.saveDataManager.isPlayPass()) {
            this.add(shopButton).size(shopButton.getWidth(), shopButton.getHeight()).pad(20f * hudWidth / 1080f);
        }
        this.add(okButton).size(okButton.getWidth(), okButton.getHeight()).pad(20f * hudWidth / 1080f);
    }

    /**
     * The parent check makes a second call harmless once the window is already detached.
     */
    private void close() {
        if (this.getParent() != null)
            this.getParent().removeActor(this);
    }

    private Window getThis() {
        return this;
    }

    public void end() {
        // Only starts the exit when no action is running, so a call made during the entry slide or
        // a running exit is ignored. It first snaps the window to the centre, then swings it below
        // the stage over 0.75 s and removes it.
        if (getActions().size == 0) {
            this.setPosition(stage.getWidth() * 0.5f - getWidth() * 0.5f, stage.getHeight() * 0.5f - getHeight() * 0.5f);
            this.addAction(Actions.sequence(
                    Actions.moveTo(getX(), -this.getHeight(), 0.75f, Interpolation.swingIn),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            close();
                        }
                    })
            ));
        }
    }

    public void init(int hints) {
        this.clearActions();
        // Clears any pending exit and places the window above the stage top. With a stage height
        // of 1920 and a window height of 600, it starts at y 2220 and swings to y 660 over 0.75 s.
        this.setPosition(stage.getWidth() * 0.5f - getWidth() * 0.5f, stage.getHeight() + this.getHeight() * 0.5f);
        this.addAction(
                Actions.moveTo(stage.getWidth() * 0.5f - getWidth() * 0.5f, stage.getHeight() * 0.5f - getHeight() * 0.5f, 0.75f, Interpolation.swingOut)
        );
        stage.addActor(this);
        hintsLabel.setText(hints + "");
        // Runs on every init() call, so each time the prompt is shown it is tracked once.
        trackerManager.trackHintPromptTriggered();
    }

    public interface UseHintWindowListener {
        void okButtonPressed();

        void shopButtonPressed();

        void cancelButtonPressed();
    }
}
