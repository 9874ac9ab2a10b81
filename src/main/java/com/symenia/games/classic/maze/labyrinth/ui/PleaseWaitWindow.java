/*
 * Shows a modal, untitled panel on the HUD stage with a single localized "please wait" label,
 * sized from the current screen's HUD width. init() drops it from above the stage to the centre,
 * and end() later slides it off the bottom and detaches it. Both animations last 0.75 seconds.
 */
package com.symenia.games.classic.maze.labyrinth.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.screen.Screen;

public class PleaseWaitWindow extends Window {
    Stage stage;
    public PleaseWaitWindow(final MazeGame game){
        super("", game.assetManager.uiSkin, "window_complete");
        this.stage = game.hudStage;
        // Sizes below are in design units of a 1080-wide layout. With hudWidth 540 the window
        // becomes 540 by 187.5.
        float ratio = 1080;
        float hudWidth = ((Screen) game.getScreen()).hudWidth;

        setModal(true);
        setMovable(false);
        setKeepWithinStage(false);
        setSize(hudWidth*1080/ratio, hudWidth*375/ratio);

        Label pleaseWaitLabel = new Label(game.textManager.getText("pleasewait.title"), game.assetManager.uiSkin, "big_white_label");
        add(pleaseWaitLabel);
    }

    private void close(){
        if (getParent() != null) {
            getParent().removeActor(this);
        }
    }

    public void end(){
        // Ignored while any action is running, so a call during the slide-in does nothing. The
        // snap to centre means the exit always starts from there.
        if (getActions().size == 0) {
            setPosition((stage.getWidth() - this.getWidth()) * 0.5f, (stage.getHeight() - this.getHeight()) * 0.5f);
            this.addAction(Actions.sequence(Actions.moveTo(this.getX(), -this.getHeight(), 0.75f, Interpolation.swingIn), Actions.run(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            })));

        }
    }

    private Window getThis(){
        return this;
    }

    public void init(){
        clearActions();
        // Starts with its bottom edge half a window height above the stage top, off screen, before
        // easing down to centre.
        setPosition((stage.getWidth() - this.getWidth()) * 0.5f, (stage.getHeight()+ this.getHeight()*0.5f));
        this.addAction(Actions.moveTo((stage.getWidth() - this.getWidth()) * 0.5f, (stage.getHeight() - this.getHeight()) * 0.5f, 0.75f, Interpolation.swingOut));
        stage.addActor(this);
    }
}
