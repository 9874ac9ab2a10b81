/*
 * Shows a modal popup with a title, a wrapping body text and one round OK button, scaled from the
 * screen's hudWidth against a 1080-unit design width. A press is passed to the nested listener and
 * the sound listener. Showing and hiding are left to the caller: init slides the window in from
 * above and adds it to the HUD stage. end slides it out below and then removes it from its parent.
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
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.screen.Screen;

public class RewardVideoHintEarnedWindow extends Window {
	Stage stage;
	QuitGameWindowListener listener;

	public RewardVideoHintEarnedWindow(final MazeGame game, final QuitGameWindowListener listener) {
		super("", game.assetManager.uiSkin, "window_pause");
		this.stage = game.hudStage;
		this.listener = listener;
		float hudWidth = ((Screen)game.getScreen()).hudWidth;

		setModal(true);
		setMovable(false);
		setKeepWithinStage(false);
		// Width equals hudWidth; height is 475 design units, so 237.5 when hudWidth is 540.
		setSize(hudWidth * 1080f / 1080f, 475 * hudWidth / 1080f);
		
		Label titleLabel = new Label(game.textManager.getText("rewardvideo.hintearned.title"), game.assetManager.uiSkin, "big_white_label");
		Label bodyLabel = new Label(game.textManager.getText("rewardvideo.hintearned.body"), game.assetManager.uiSkin, "medium_white_label");
		bodyLabel.setWrap(true);
		final ImageButton okImageButton = new ImageButton(game.assetManager.uiSkin, "image_button_ok_white_circled");
		okImageButton.setSize(150 * hudWidth / 1080f, 150 * hudWidth / 1080f);
		okImageButton.getImageCell().size(102 * hudWidth / 1080f, 94 * hudWidth / 1080f);
		
		
		add(titleLabel).padTop(30 * hudWidth / 1080f).row();
		// An empty cell that only adds a 20-unit gap between the title and the body.
		add().height(20 * hudWidth / 1080f).row();
		// A wrapping label takes its width from its cell: 900 design units, scaled by hudWidth.
		add(bodyLabel).width(900 * hudWidth / 1080f).left().padBottom(15 * hudWidth / 1080f).row();
		add(okImageButton).size(okImageButton.getWidth(), okImageButton.getHeight()).center();
		
		okImageButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				RewardVideoHintEarnedWindow.this.listener.okButtonPressed();
			}
		});
		okImageButton.addListener(game.buttonSoundListener);
	}

	private void close () {
		if (getParent() != null) {
			getParent().removeActor(this);
		}
	}

	private Window getThis () {
		return this;
	}

	public void end() {
		// Ignored while any action is running, which keeps a slide-out from restarting or cutting
		// into the slide-in.
		if (getActions().size == 0) {
			setPosition(stage.getWidth() * 0.5f - getWidth() * 0.5f, stage.getHeight() * 0.5f - getHeight() * 0.5f);
			// The move target is one full height below zero, so the window is entirely off the
			// bottom before the run action detaches it.
			addAction(Actions.sequence(Actions.moveTo(getX(), -getHeight(), 0.75f, Interpolation.swingIn), Actions.run(new Runnable() {
				public void run() {
					close();
				}
			})));
		}
	}
	
	public void init () {
		clearActions();
		// init clears any pending slide-out first, so the old close action cannot remove the
		// window after it has been shown again.
		setPosition(stage.getWidth() * 0.5f - getWidth() * 0.5f, stage.getHeight() + getHeight() * 0.5f);
		addAction(Actions.moveTo(stage.getWidth() * 0.5f - getWidth() * 0.5f, stage.getHeight() * 0.5f - getHeight() * 0.5f, 0.75f, Interpolation.swingOut));
		stage.addActor(this);
	}
	
	public interface QuitGameWindowListener {
		void okButtonPressed();
	}
}
