/*
 * Asks the player to rate the game in a modal panel with a title, a wrapped centred message and
 * two text buttons, and passes each press to a RateUsWindowListener. init() animates it down to
 * the centre of the HUD stage over 0.75 seconds. end() animates it below the stage and then
 * removes it.
 */
package com.symenia.games.classic.maze.labyrinth.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.screen.Screen;

public class RateUsWindow extends Window{
	
	Stage stage;
	RateUsWindowListener listener;

	public static final int RATE_US_WINDOW_DISPLAY_MAX = 5;

	public RateUsWindow(final MazeGame game, RateUsWindowListener listener){
		super("", game.assetManager.uiSkin, "window_complete");
		this.stage = game.hudStage;
		this.listener = listener;

		// Sizes use a 1080-wide design layout. At hudWidth 1080 the window is 1080 by 600 and each
		// button 280 by 111; at 540 they halve.
		float ratio = 1080;
		float hudWidth = ((Screen)game.getScreen()).hudWidth;

		setModal(true);
		setMovable(false);
		setKeepWithinStage(false);
		setSize(hudWidth*1080/ratio, hudWidth*600/ratio);

		Label title = new Label(game.textManager.getText("rateus.title"), game.assetManager.uiSkin, "big_white_label");
		Label message = new Label(game.textManager.getText("rateus.message"), game.assetManager.uiSkin, "medium_white_label");
		// A wrapping label takes its width from its cell. The prefWidth of 900 design units supplies
		// it, scaled by hudWidth like the other sizes.
		message.setWrap(true);
		message.setAlignment(Align.center);
		Button sureButton = new TextButton(game.textManager.getText("rateus.sure"), game.assetManager.uiSkin, "text_button_green");
		Button laterButton = new TextButton(game.textManager.getText("rateus.later"), game.assetManager.uiSkin, "text_button_gray");

		sureButton.setSize(hudWidth*280/ratio, hudWidth*111/ratio);
		laterButton.setSize(hudWidth*280/ratio, hudWidth*111/ratio);

		add(title).colspan(2);
		row();
		add(message).colspan(2).prefWidth(hudWidth*900/ratio);
		row();
		// Later sits in the left column and Sure in the right. Both are padded 20 design units
		// below the message.
		add(laterButton).size(laterButton.getWidth(), laterButton.getHeight()).padTop(hudWidth * 20 / ratio);
		add(sureButton).size(sureButton.getWidth(), sureButton.getHeight()).padTop(hudWidth * 20 / ratio);

		sureButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				RateUsWindow.this.listener.sureButtonPressed();
			}
		});
		sureButton.addListener(game.buttonSoundListener);

		laterButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				RateUsWindow.this.listener.laterButtonPressed();
			}
		});
		laterButton.addListener(game.buttonSoundListener);
	}

	private void close(){
		if (getParent() != null) {
			getParent().removeActor(this);
		}
	}

	public void end(){
		// Skipped while any action runs, so calling end() during the slide-in has no effect and
		// must be repeated once the intro finishes.
		if(getActions().size == 0) {
			setPosition((stage.getWidth() - this.getWidth()) * 0.5f, (stage.getHeight() - this.getHeight()) * 0.5f);
			this.addAction(Actions.sequence(Actions.moveTo(this.getX(), -this.getHeight(), 0.75f, Interpolation.swingIn),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							close();
						}
					})));
		}
	}

	public void init(){
		// Cancels an unfinished exit so its close callback cannot remove the window after it is
		// added again.
		clearActions();
		// Begins above the visible stage, with its bottom edge half a window height past the top.
		setPosition((stage.getWidth()-this.getWidth())*0.5f, stage.getHeight()+this.getHeight()*0.5f);
		this.addAction(Actions.moveTo((stage.getWidth()-this.getWidth())*0.5f, (stage.getHeight()-this.getHeight())*0.5f, 0.75f, Interpolation.swingOut));
		stage.addActor(this);
	}

	/**
	 * Pressing a button only notifies this listener; closing the window is left to the
	 * implementation.
	 */
	public interface RateUsWindowListener{
		public void sureButtonPressed();
		public void laterButtonPressed();
	}
}
