/*
 * Shows a modal notice that the player has run out of hints: a title, a hint icon, the current
 * hint count, and shop and OK buttons side by side. Both buttons only report clicks to the
 * listener and play the shared button sound. init refreshes the count and slides the window down
 * to the centre of the HUD stage. end swings it below the stage and detaches it.
 */
package com.symenia.games.classic.maze.labyrinth.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.screen.Screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class NoMoreHintsWindow extends Window {
    /**
     * stage is used for positioning, helpsLabel is rewritten by init, and listener receives the
     * clicks.
     */
    Stage stage;
    Label helpsLabel;
    NoMoreHintsWindowListener listener;

    public NoMoreHintsWindow (final MazeGame game, NoMoreHintsWindowListener listener) {
        super("", game.assetManager.uiSkin, "window_complete");
        stage = game.hudStage;
        this.listener = listener;
        // Sizes scale from a 1080-wide reference; hudWidth 720 gives a 720 by 400 window.
        final float hudWidth = ((Screen)game.getScreen()).hudWidth;

        setModal(true);
        setMovable(false);
        setKeepWithinStage(false);
        setSize(1080 * hudWidth/1080f, 600 * hudWidth/1080f);

        //TITLE
        Label titleLabel = new Label(game.textManager.getText("nomorehints.title"), game.assetManager.uiSkin, "big_black_label");
        //HINTS ICON
        Image hintsIcon = new Image(game.assetManager.uiSkin.getDrawable("hint_icon_big"));
        hintsIcon.setSize(110 * hudWidth/1080f, 150 * hudWidth/1080f);
        // Tints the hint icon with the colour stored under "black" in the asset colour map.
        hintsIcon.setColor(game.assetManager.colorsMap.get("black"));
        //HINTS LABEL
        helpsLabel = new Label(""+game.saveDataManager.helps, game.assetManager.uiSkin, "medium_black_label");
        //SHOP BUTTON
        ImageButton shopButton = new ImageButton(game.assetManager.uiSkin, "button_shop");
        shopButton.setSize(150 * hudWidth/1080f, 150 * hudWidth/1080f);
        shopButton.getImageCell().size(108 * hudWidth/1080f, 82 * hudWidth/1080f);
        //OK BUTTON
        ImageButton okButton = new ImageButton(game.assetManager.uiSkin, "button_ok");
        okButton.setSize(150 * hudWidth/1080f, 150 * hudWidth/1080f);
        okButton.getImageCell().size(102 * hudWidth/1080f, 94 * hudWidth/1080f);

        // The title, icon and hint count each span both columns. The last row puts the shop button
        // on the left and the OK button on the right. The count label starts with the saved value
        // but is overwritten in init.
        this.add(titleLabel).colspan(2);
        row();
        this.add(hintsIcon).size(hintsIcon.getWidth(), hintsIcon.getHeight()).colspan(2);
        row();
        this.add(helpsLabel).colspan(2);
        row();
        this.add(shopButton).size(shopButton.getWidth(), shopButton.getHeight());
        this.add(okButton).size(okButton.getWidth(), okButton.getHeight());

        //OK LISTENER
        okButton.addListener(new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // The outer-class qualifier reads the window's listener field.
                NoMoreHintsWindow.this.listener.okButtonPressed();
            }
        });
        okButton.addListener(game.buttonSoundListener);
        //SHOP LISTENER
        shopButton.addListener(new ClickListener(){
            @Override
            public void clicked (InputEvent event, float x, float y) {
                NoMoreHintsWindow.this.listener.shopButtonPressed();
            }
        });
        shopButton.addListener(game.buttonSoundListener);
    }
    
    /**
     * Detaches the window after the slide-out; does nothing if it is already detached.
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
     * Skipped while any action runs, including the slide-in, so calls cannot stack. Otherwise the
     * window moves from centre to y = -height in 0.75 s with a swing-in ease and then closes.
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
     * The count comes from the caller on each show, so it can differ from the value read at
     * construction. Actions are cleared first so a pending close from end cannot remove the window
     * just shown.
     */
    public void init (int helps) {
        clearActions();
        setPosition(stage.getWidth() / 2 - getWidth() / 2, stage.getHeight() + getHeight() / 2);
        addAction(moveTo(stage.getWidth() / 2 - getWidth() / 2, stage.getHeight() / 2 - getHeight() / 2, 0.75f, Interpolation.swingOut));
        stage.addActor(this);
        helpsLabel.setText(""+helps);
    }

    public interface NoMoreHintsWindowListener {
        void okButtonPressed();

        void shopButtonPressed();
    }
}
