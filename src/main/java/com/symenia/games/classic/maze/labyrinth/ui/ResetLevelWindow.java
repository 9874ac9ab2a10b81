/*
 * Builds a modal popup with a title above two round buttons, cancel on the left and OK on the
 * right. Every size comes from the current screen's hudWidth, measured against a 1080-unit design
 * width. The window only animates itself and forwards presses to the nested listener interface.
 * init slides it down from above the stage to the centre and adds it to the HUD stage. end later
 * slides it off the bottom and detaches it.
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

public class ResetLevelWindow extends Window {
	Stage stage;
	/**
	 * Read at click time, so whichever listener this field holds when a button is pressed receives
	 * the call.
	 */
	ResetLevelWindowListener listener;

	public ResetLevelWindow(final MazeGame game, final ResetLevelWindowListener listener) {
		super("", game.assetManager.uiSkin, "window_pause");
		this.stage = game.hudStage;
		this.listener = listener;
		float hudWidth = ((Screen)game.getScreen()).hudWidth;

		setModal(true);
		setMovable(false);
		// The slide animations park the window fully above or below the stage, which clamping to
		// the stage would prevent.
		setKeepWithinStage(false);
		// Each size is a design value times hudWidth/1080. With hudWidth 540 the window is 540 by
		// 225 and each button 75 square.
		setSize(hudWidth * 1080f / 1080f, 450 * hudWidth / 1080f);
		
		Label titleLabel = new Label(game.textManager.getText("retry.title"), game.assetManager.uiSkin, "big_white_label");
		final ImageButton okImageButton = new ImageButton(game.assetManager.uiSkin, "image_button_ok_white_circled");
		final ImageButton cancelImageButton = new ImageButton(game.assetManager.uiSkin, "image_button_close_white_circled");
		okImageButton.setSize(150 * hudWidth / 1080f, 150 * hudWidth / 1080f);
		cancelImageButton.setSize(150 * hudWidth / 1080f, 150 * hudWidth / 1080f);
		
		okImageButton.getImageCell().size(102 * hudWidth / 1080f, 94 * hudWidth / 1080f);
		cancelImageButton.getImageCell().size(99 * hudWidth / 1080f, 95 * hudWidth / 1080f);
		
		// Spanning both columns keeps the title centred over the two-button row below it.
		add(titleLabel).colspan(2).padTop(48 * hudWidth / 1080f).row();
		// uniform forces both button cells to the same size, and expand shares the spare room
		// between them.
		add(cancelImageButton).size(cancelImageButton.getWidth(), cancelImageButton.getHeight()).expand().uniform();
		add(okImageButton).size(okImageButton.getWidth(), okImageButton.getHeight()).expand().uniform();
		
		okImageButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				ResetLevelWindow.this.listener.okButtonPressed();
			}
		});
		okImageButton.addListener(game.buttonSoundListener);
		
		cancelImageButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				ResetLevelWindow.this.listener.cancelButtonPressed();
			}
		});
		cancelImageButton.addListener(game.buttonSoundListener);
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
		// A call made while the slide-in or an earlier slide-out is still running does nothing.
		if (getActions().size == 0) {
			setPosition(stage.getWidth() * 0.5f - getWidth() * 0.5f, stage.getHeight() * 0.5f - getHeight() * 0.5f);
			addAction(Actions.sequence(Actions.moveTo(getX(), -getHeight(), 0.75f, Interpolation.swingIn), Actions.run(new Runnable() {
				public void run() {
					close();
				}
			})));
		}
	}
	
	public void init () {
		clearActions();
		// Starts with its bottom edge half a window height above the top of the stage. With stage
		// height 1920 and window height 450 it starts at y 2145 and swings in to 735.
		setPosition(stage.getWidth() * 0.5f - getWidth() * 0.5f, stage.getHeight() + getHeight() * 0.5f);
		addAction(Actions.moveTo(stage.getWidth() * 0.5f - getWidth() * 0.5f, stage.getHeight() * 0.5f - getHeight() * 0.5f, 0.75f, Interpolation.swingOut));
		stage.addActor(this);
	}
	
	public interface ResetLevelWindowListener {
		void okButtonPressed();
		void cancelButtonPressed();
	}
}
