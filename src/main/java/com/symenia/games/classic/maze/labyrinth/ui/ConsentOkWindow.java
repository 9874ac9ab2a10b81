/*
 * Shows a modal confirmation popup with a title, a message chosen by platform (one text key on
 * iOS, another on any other application type) and a green OK button that forwards its click to the
 * supplied listener. Width and spacer rows scale from the current screen's HUD width, and the
 * height is set to the table's preferred height. init drops the window in from above and adds it
 * to the HUD stage; end swings it off the bottom and then detaches it.
 */
package com.symenia.games.classic.maze.labyrinth.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.screen.Screen;

public class ConsentOkWindow extends Window {

    Stage hudStage;

    ConsentOkWindowListener consentOkWindowListener;

    public ConsentOkWindow(MazeGame game, ConsentOkWindowListener consentOkWindowListener) {
        super("", game.assetManager.uiSkin, "window_complete");
        hudStage = game.hudStage;
        this.consentOkWindowListener = consentOkWindowListener;

        // The cast throws ClassCastException unless the current screen is the project's Screen
        // type, which supplies hudWidth.
        float screenWidth = ((Screen)game.getScreen()).hudWidth;

        setModal(true);
        setMovable(false);
        setKeepWithinStage(false);

        // The reference width 1080 cancels out, giving exactly the HUD width; spacers use the same
        // ratio, e.g. 50 becomes 100 on a 2160-wide HUD.
        setWidth(1080f * screenWidth / 1080f);

        Label title = new Label(game.textManager.getText("consentpopupok.title"), game.assetManager.uiSkin, "big_black_label");
        // Gdx.app.getType decides the key at construction time, so the message is fixed for the
        // window's lifetime.
        Label body = new Label(game.textManager.getText((Gdx.app.getType() == Application.ApplicationType.iOS)?"consentpopupok.messageios":"consentpopupok.messageandroid"), game.assetManager.uiSkin, "medium_black_label");
        TextButton okButton = new TextButton(game.textManager.getText("consentpopupok.ok"), game.assetManager.uiSkin, "text_button_green");

        title.setAlignment(Align.center);
        title.setWrap(true);
        body.setWrap(true);
        okButton.addListener(game.buttonSoundListener);
        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ConsentOkWindow.this.consentOkWindowListener.okButtonPressed();
            }
        });

        add(title).width(getWidth() * 0.9f);
        row();
        add().height(50f * screenWidth / 1080f);
        row();
        add(body).width(getWidth() * 0.9f);
        row();
        add().height(50f * screenWidth / 1080f);
        row();
        // The button keeps the size it was given when created, its preferred size for the skin
        // style.
        add(okButton).size(okButton.getWidth(), okButton.getHeight());
        row();
        add().height(50f * screenWidth / 1080f);
        // Layout must run before getPrefHeight is read so the wrapped labels report their real
        // heights at the chosen width.
        validate();

        setHeight(getPrefHeight());
    }

    private void close() {
        if(getParent() != null) {
            getParent().removeActor(this);
        }
    }

    public void end(){
        // Any running action, including the entry slide, makes this call a no-op, so only one exit
        // animation can be queued.
        if(getActions().size == 0) {
            // Resetting to the center first gives the 0.75 second swing-in exit a fixed starting
            // point.
            setPosition(hudStage.getWidth() * 0.5f - getWidth() * 0.5f, hudStage.getHeight() * 0.5f - getHeight() * 0.5f);
            addAction(Actions.sequence(
                    Actions.moveTo(getX(), -getHeight(), 0.75f, Interpolation.swingIn),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            close();
                        }
                    })));
        }
    }

    public void init(){
        clearActions();
        // clearActions drops any pending exit, then the window starts half its height above the
        // top edge and swings to center over 0.75 seconds.
        setPosition(hudStage.getWidth() * 0.5f - getWidth() * 0.5f, hudStage.getHeight() + getHeight() * 0.5f);
        addAction(Actions.moveTo(hudStage.getWidth() * 0.5f - getWidth() * 0.5f, hudStage.getHeight() * 0.5f - getHeight() * 0.5f, 0.75f, Interpolation.swingOut));
        hudStage.addActor(this);
    }

    private Window getThis(){
        return this;
    }

    public interface ConsentOkWindowListener{
        void okButtonPressed();
    }
}
