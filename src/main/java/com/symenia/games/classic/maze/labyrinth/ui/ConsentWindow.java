/*
 * Builds a modal consent dialog on the game's HUD stage, with a title, explanatory text, two
 * tappable link labels that open external pages, and an OK button whose click is passed to a
 * ConsentWindowListener. Every size and padding is written for a 1080-unit-wide reference and
 * scaled by the HUD width. The layout is built once in the constructor. Callers then use init() to
 * slide the window from above the stage to its centre, and end() to slide it below the stage and
 * detach it.
 */
package com.symenia.games.classic.maze.labyrinth.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.screen.Screen;

public class ConsentWindow extends Window {

    /**
     * HUD stage. init() adds the window to it, and both init() and end() use its size to centre
     * the window.
     */
    Stage stage;
    ConsentWindowListener listener;

    public ConsentWindow(final MazeGame game, final ConsentWindowListener listener) {
        super("", game.assetManager.uiSkin, "window_consent");
        this.stage = game.hudStage;
        this.listener = listener;
        // The current screen must be a Screen, or this cast throws. Constants below are divided by
        // 1080 and multiplied by this width. For example, with hudWidth 540 the 280 by 111 button
        // becomes 140 by 55.5.
        final float hudWidth = ((Screen)game.getScreen()).hudWidth;

        // Modal blocks input to actors behind the window. Turning off keep-within-stage lets the
        // animations place it fully outside the stage bounds.
        setModal(true);
        setMovable(false);
        setKeepWithinStage(false);
        setWidth(hudWidth*1080/1080);

        final Label titleLabel = new Label(game.textManager.getText("consentpopup.title"), game.assetManager.uiSkin, "big_black_label");

        final Label message2Label = new Label(game.textManager.getText("consentpopup.message2"), game.assetManager.uiSkin, "label_gray_medium");
        final Label message3Label = new Label(game.textManager.getText("consentpopup.message3"), game.assetManager.uiSkin, "label_gray_medium");
        final Label message4Label = new Label(game.textManager.getText("consentpopup.message4"), game.assetManager.uiSkin, "label_light_blue");
        final Label message5Label = new Label(game.textManager.getText("consentpopup.message5"), game.assetManager.uiSkin, "label_gray_medium");
        final Label message6Label = new Label(game.textManager.getText("consentpopup.message6"), game.assetManager.uiSkin, "label_light_blue");

        message3Label.setAlignment(Align.left);
        message4Label.setAlignment(Align.left);
        message5Label.setAlignment(Align.left);
        message6Label.setAlignment(Align.left);
        final TextButton okButton = new TextButton(game.textManager.getText("consentpopup.ok1"), game.assetManager.uiSkin, "label_light_blue");
        okButton.align(Align.center);

        titleLabel.setWrap(true);
        message2Label.setWrap(true);
        message3Label.setWrap(false);
        message4Label.setWrap(false);
        message5Label.setWrap(true);
        message6Label.setWrap(true);

        okButton.setSize(280 * hudWidth / 1080, 111 * hudWidth / 1080);

        okButton.addListener(game.buttonSoundListener);
        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ConsentWindow.this.listener.okButtonPressed();
            }
        });

        // The title and message 2 each span three columns at 90% of the window width. Their
        // wrapping then breaks the text to fit.
        this.add(titleLabel).width(this.getWidth()*0.9f).colspan(3).padLeft(20 * hudWidth / 1080).padTop(25 * hudWidth / 1080).row();
        this.add().height(25 * hudWidth / 1080).row();
        this.add(message2Label).width(this.getWidth()*0.9f).colspan(3).padLeft(20 * hudWidth / 1080).row();
        // Messages 3, 4 and 5 share one table row, one per column, so the link label message 4
        // sits inline between plain text.
        this.add(message3Label).width(message3Label.getWidth()).align(Align.left).padLeft(20 * hudWidth / 1080);
        this.add(message4Label).width(message4Label.getWidth()).align(Align.left).padRight(20 * hudWidth / 1080);
        this.add(message5Label).width(message5Label.getWidth()).align(Align.left).padRight(140 * hudWidth / 1080).row();
        this.add(message6Label).width(message6Label.getWidth()).colspan(3).padLeft(20 * hudWidth / 1080).align(Align.left).padLeft(20 * hudWidth / 1080);
        this.add().height(25 * hudWidth / 1080).row();
        // Spanning three columns with right alignment puts the OK button at the right edge, with
        // scaled bottom padding.
        this.add(okButton).size(okButton.getWidth(), okButton.getHeight()).align(Align.right).padBottom(50 * hudWidth / 1080).colspan(3);

        message4Label.addListener(game.buttonSoundListener);
        message4Label.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // On Android the link opens through the game's systemUtils. On other platforms it
                // uses libGDX's Gdx.net.
                if(Gdx.app.getType() == Application.ApplicationType.Android){
                    game.systemUtils.openUrl("http://publisher.example/terms-of-service", null,null);
                }else{
                    Gdx.net.openURI("http://publisher.example/terms-of-service");
                }
            }
        });

        message4Label.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                message4Label.setColor(game.assetManager.colorsMap.get("black"));
                return true;
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                message4Label.setColor(game.assetManager.colorsMap.get("white"));
            }
        });

        message6Label.addListener(game.buttonSoundListener);
        message6Label.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(Gdx.app.getType() == Application.ApplicationType.Android){
                    game.systemUtils.openUrl("http://publisher.example/privacy", null,null);
                }else{
                    Gdx.net.openURI("http://publisher.example/privacy");
                }
            }
        });

        message6Label.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                message6Label.setColor(game.assetManager.colorsMap.get("black"));
                return true;
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                message6Label.setColor(game.assetManager.colorsMap.get("white"));
            }
        });

        // Laying out first makes getPrefHeight() reflect the rows added above, so the window
        // height fits its content.
        validate();
        setHeight(getPrefHeight());
    }

    /**
     * The parent check makes a second close, or a close after the window was removed elsewhere, do
     * nothing.
     */
    private void close(){
        if(this.getParent() != null){
            this.getParent().removeActor(this);
        }
    }

    public void end(){
        // The exit starts only when no action is running. Repeated calls during the exit are
        // ignored, and so is a call made while the slide-in from init() is still running.
        if(this.getActions().size == 0){
            // Snaps to centre, so the exit always starts from the resting position.
            this.setPosition(stage.getWidth() * 0.5f - this.getWidth() * 0.5f, stage.getHeight() * 0.5f - this.getHeight() * 0.5f);
            // Moving to y = -height puts the window's top edge at the stage bottom, fully hidden.
            // The queued run then detaches it.
            this.addAction(
                    Actions.sequence(
                            Actions.moveTo(this.getX(), -this.getHeight(), 0.75f, Interpolation.swingIn),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    close();
                                }
                            })
                    )
            );
        }
    }

    public void init(){
        // Clearing actions cancels a pending exit, so its close() cannot remove the window after
        // it is shown again.
        clearActions();
        // Starts with its bottom edge above the top of the stage. For example, with a stage 1920
        // high and a window 800 high, it moves from y 2320 down to 560.
        this.setPosition(stage.getWidth() * 0.5f - this.getWidth() * 0.5f, stage.getHeight() + this.getHeight() * 0.5f);
        this.addAction(Actions.moveTo(stage.getWidth() * 0.5f - this.getWidth() * 0.5f, stage.getHeight() * 0.5f - this.getHeight() * 0.5f, 0.75f, Interpolation.swingOut));
        stage.addActor(this);
    }

    private Window getThis(){
        return this;
    }

    /**
     * Callback contract for the window's owner. The OK button's click calls okButtonPressed.
     */
    public interface ConsentWindowListener{
        void okButtonPressed();
        void cancelButtonPressed();
    }
}
