/*
 * Shows a modal box on the HUD stage with two lines of localized text and one OK button. init()
 * slides the box in from above to the stage center and adds it to the HUD stage, and end() slides
 * it off the bottom, then detaches it. A click on OK only calls the listener, so the listener has
 * to call end(); the window never closes itself.
 */
package com.symenia.games.classic.maze.labyrinth.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.screen.Screen;

public class AllHintsUsedWindow extends Window {

	public interface AllHintsUsedWindowListener {
		public void okButtonPressed();
	}

	Stage hudStage;
	AllHintsUsedWindowListener listener;

	/**
	 * Sizes are set for a 1080-wide layout and scaled by the HUD width. For example, with hudWidth
	 * 720 the window is 720 by 400 and the button is 100 by 100.
	 */
	public AllHintsUsedWindow(final MazeGame game, AllHintsUsedWindowListener listener) {
		super("", game.assetManager.uiSkin, "window_complete");
		hudStage = game.hudStage;
		this.listener = listener;
		float width = ((Screen) game.getScreen()).hudWidth;
		setModal(true);
		setMovable(false);
		setKeepWithinStage(false);
		setSize(width * 1080 / 1080f, width * 600 / 1080f);
		Label alLHintsUsedLabel = new Label(game.textManager.getText("allhintsused.title"), game.assetManager.uiSkin,
				"big_black_label");
		alLHintsUsedLabel.setAlignment(Align.center);
		ImageButton okButton = new ImageButton(game.assetManager.uiSkin, "button_ok");
		okButton.setSize(width * 150 / 1080f, width * 150 / 1080f);
		okButton.getImageCell().size(width * 102 / 1080f, width * 94 / 1080f);
		add(alLHintsUsedLabel);
		row();
		add(okButton).size(okButton.getWidth(), okButton.getHeight());
		okButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				AllHintsUsedWindow.this.listener.okButtonPressed();
			}
		});
		okButton.addListener(game.buttonSoundListener);
	}

	private void close() {
		if (getParent() != null)
			getParent().removeActor(this);
	}

	private Window getThis() {
		return this;
	}

	public void end() {
		// The method acts only when no action is pending, so a call made during the slide-in, or a
		// second call during the slide-out, is ignored.
		if (getActions().size == 0) {
			this.setPosition(hudStage.getWidth() * 0.5f - this.getWidth() * 0.5f, hudStage.getHeight() * 0.5f
					- this.getHeight() * 0.5f);
			// getX() is read after the snap to center. The box therefore drops straight down until
			// its top edge is at y 0, and then it is removed.
			this.addAction(Actions.sequence(Actions.moveTo(getX(), -this.getHeight(), .75f, Interpolation.swingIn),
					Actions.run(new Runnable() {
						public void run() {
							close();
						}
					})));
		}
	}

	public void init() {
		// Any unfinished slide-out is dropped here, so its removal step cannot detach the window
		// once it is shown again.
		this.clearActions();
		this.setPosition(hudStage.getWidth() * 0.5f - this.getWidth() * 0.5f, hudStage.getHeight() + this.getHeight() * 0.5f);
		this.addAction(Actions.moveTo(hudStage.getWidth() * 0.5f - this.getWidth() * 0.5f, hudStage.getHeight() * 0.5f
				- this.getHeight() * 0.5f, .75f, Interpolation.swingOut));
		hudStage.addActor(this);
	}
}
