/*
 * Shows a modal two-line message box on the HUD stage with an OK button. The caller shows it with
 * init(), which places the box above the stage top, adds it to the HUD stage and slides it to the
 * center over 0.75 seconds. end() moves it below the bottom edge and removes it. A click on OK
 * only notifies the listener given at construction, and that listener must call end() itself to
 * dismiss the window.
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

public class AllLevelUnlockedMessageWindow extends Window {

	/**
	 * Called on every OK click, including while the window is still sliding.
	 */
	public interface AllLevelUnlockedMessageListener {
		public void okButtonPressed();
	}

	Stage hudStage;
	AllLevelUnlockedMessageListener listener;

	public AllLevelUnlockedMessageWindow(final MazeGame game, AllLevelUnlockedMessageListener listener) {
		super("", game.assetManager.uiSkin, "window_pause");
		hudStage = game.hudStage;
		this.listener = listener;
		float width = ((Screen) game.getScreen()).hudWidth;
		setModal(true);
		setMovable(false);
		setKeepWithinStage(false);
		// Every size is scaled from a 1080-wide layout. With hudWidth 1080 the window is 1080 by
		// 400, the top padding is 48 and the button is 150 by 150.
		setSize(width * 1080 / 1080f, width * 400 / 1080f);
		Label message1Label = new Label(game.textManager.getText("AlllevelUnlockedMessageWindow.mesaage1"),
				game.assetManager.uiSkin, "medium_white_label");
		// Wrapping is off, so each message stays on one line and can grow wider than the window.
		message1Label.setWrap(false);
		message1Label.setAlignment(Align.center);
		Label message2Label = new Label(game.textManager.getText("AlllevelUnlockedMessageWindow.mesaage2"),
				game.assetManager.uiSkin, "medium_white_label");
		message2Label.setWrap(false);
		ImageButton okButton = new ImageButton(game.assetManager.uiSkin, "image_button_ok_white_circled");
		okButton.setSize(width * 150 / 1080f, width * 150 / 1080f);
		okButton.getImageCell().size(width * 102 / 1080f, width * 94 / 1080f);
		add(message1Label).padTop(width * 48 / 1080f);
		row();
		add(message2Label);
		row();
		// expand() makes the button's cell take the space left below the two labels, which centers
		// the button there.
		add(okButton).size(okButton.getWidth(), okButton.getHeight()).expand().uniform();
		okButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				AllLevelUnlockedMessageWindow.this.listener.okButtonPressed();
			}
		});
		okButton.addListener(game.buttonSoundListener);
	}

	private void close() {
		if (getParent() != null)
			getParent().removeActor(this);
	}

	public void end() {
		// Nothing happens while an action is pending. A slide-in that is still running is
		// therefore not cut off, and a repeated call does not start a second slide-out.
		if (getActions().size == 0) {
			this.setPosition(hudStage.getWidth() * 0.5f - this.getWidth() * 0.5f, hudStage.getHeight() * 0.5f
					- this.getHeight() * 0.5f);
			this.addAction(Actions.sequence(Actions.moveTo(getX(), -this.getHeight(), .75f, Interpolation.swingIn),
					Actions.run(new Runnable() {
						public void run() {
							close();
						}
					})));
		}
	}

	public void init() {
		this.clearActions();
		// The start y of stage height plus half the window height puts the bottom edge above the
		// top of the stage, so the box begins fully out of view.
		this.setPosition(hudStage.getWidth() * 0.5f - this.getWidth() * 0.5f, hudStage.getHeight() + this.getHeight() * 0.5f);
		this.addAction(Actions.moveTo(hudStage.getWidth() * 0.5f - this.getWidth() * 0.5f, hudStage.getHeight() * 0.5f
				- this.getHeight() * 0.5f, .75f, Interpolation.swingOut));
		hudStage.addActor(this);
	}
}
