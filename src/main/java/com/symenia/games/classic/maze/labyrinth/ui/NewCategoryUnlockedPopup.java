/*
 * Shows a modal notice that a new category is available, with a title, body text, a play-now
 * button and a close-style button at the top right. Clicks only notify the listener passed in and
 * play the shared button sound. init slides the popup down from above the HUD stage to its centre.
 * end swings it below the stage and removes it once the move ends.
 */
package com.symenia.games.classic.maze.labyrinth.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.screen.Screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class NewCategoryUnlockedPopup extends Window {

    private NewCategoryUnlockedPopupListener listener;
    private Stage stage;

    public NewCategoryUnlockedPopup(final MazeGame game, NewCategoryUnlockedPopupListener listener) {
        super("", game.assetManager.uiSkin, "window_complete");
        this.listener = listener;
        stage = game.hudStage;
        // Sizes scale from a 1080-wide reference by hudWidth/1080; hudWidth 540 gives a 540 by 450
        // popup. The cast needs the current screen to be a Screen.
        final float hudWidth = ((Screen)game.getScreen()).hudWidth;

        setModal(true);
        setMovable(false);
        // Keeps the off-stage start and end points of the slide animations from being pulled back
        // inside the stage.
        setKeepWithinStage(false);
        setSize(1080 * hudWidth / 1080f, 900 * hudWidth / 1080f);

        Label titleLabel = new Label(game.textManager.getText("categoryUnlocked.title"), game.assetManager.uiSkin, "big_white_label");
        titleLabel.setAlignment(Align.center);

        Label bodyLabel = new Label(game.textManager.getText("categoryUnlocked.body"), game.assetManager.uiSkin, "big_white_label");
        bodyLabel.setAlignment(Align.center);
        bodyLabel.setSize(1080 * hudWidth / 1080f, 200 * hudWidth / 1080f);

        ImageButton okButton = createOkButton(game, hudWidth);

        TextButton playButton = createPlayButton(game, hudWidth);

        float padding = 25 * hudWidth / 1080f;

        // The cell takes the button's wide 920 by 100 scaled size, and the button aligns its own
        // content right, so the icon ends up at the right edge of a nearly full-width row.
        this.add(okButton).size(okButton.getWidth(), okButton.getHeight()).align(Align.right);
        row();
        this.add(titleLabel).padBottom(padding);
        row();
        this.add(bodyLabel).fill().padBottom(padding);
        row();
        // The cell takes the play button's own 500 by 200 scaled size.
        this.add(playButton).fill().size(playButton.getWidth(), playButton.getHeight()).padBottom(padding);
        row();
    }

    /**
     * Detaches the popup after the slide-out; does nothing if it has no parent.
     */
    private void close() {
        if (this.getParent() != null) {
            this.getParent().removeActor(this);
        }
    }

    /**
     * Uses the circled close-icon style. It is 920 scaled units wide, and with right alignment the
     * 80-unit icon sits at its right end.
     */
    private ImageButton createOkButton(final MazeGame game, float hudWidth) {
        ImageButton okButton = new ImageButton(game.assetManager.uiSkin, "image_button_close_white_circled");
        okButton.setSize(920 * hudWidth / 1080f, 100 * hudWidth / 1080f);
        okButton.getImageCell().size(80 * hudWidth / 1080f, 80 * hudWidth / 1080f);
        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.okButtonPressed();
            }
        });
        okButton.addListener(game.buttonSoundListener);
        okButton.align(Align.right);
        return okButton;
    }

    /**
     * Sized 500 by 200 scaled units, e.g. 333.3 by 133.3 at hudWidth 720; the constructor copies
     * this size into the table cell.
     */
    private TextButton createPlayButton(final MazeGame game, float hudWidth) {
        TextButton playButton = new TextButton(game.textManager.getText("categoryUnlocked.playNow"), game.assetManager.uiSkin, "button_play_now");
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.playButtonPressed();
            }
        });
        playButton.setSize(500 * hudWidth / 1080f, 200 * hudWidth / 1080f);
        playButton.align(Align.center);
        playButton.addListener(game.buttonSoundListener);
        return playButton;
    }

    /**
     * Does nothing while an action is running, so a call during the slide-in is dropped. Otherwise
     * the popup snaps to centre, swings down to y = -height in 0.75 s and then calls close.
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
     * Cancels any pending slide-out, places the popup fully above the stage, queues a 0.75 s swing
     * to centre and adds it to the HUD stage.
     */
    public void init () {
        clearActions();
        setPosition(stage.getWidth() / 2 - getWidth() / 2, stage.getHeight() + getHeight() / 2);
        addAction(moveTo(stage.getWidth() / 2 - getWidth() / 2, stage.getHeight() / 2 - getHeight() / 2, 0.75f, Interpolation.swingOut));
        stage.addActor(this);
    }

    /**
     * okButtonPressed comes from the top-right close-style button, and playButtonPressed from the
     * play-now button.
     */
    public interface NewCategoryUnlockedPopupListener {
        void okButtonPressed();
        void playButtonPressed();
    }
}
