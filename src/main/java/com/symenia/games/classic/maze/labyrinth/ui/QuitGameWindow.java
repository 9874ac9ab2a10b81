/*
 * Shows a modal quit confirmation, with a localized title above OK and cancel buttons, and hands
 * each press to a QuitGameWindowListener. init() slides it from above the HUD stage to the centre,
 * and end() slides it below the bottom edge and detaches it. Pressing a button never closes the
 * window by itself.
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

public class QuitGameWindow extends Window{
	
	Stage stage;
	QuitGameWindowListener listener;
	
	public QuitGameWindow(final MazeGame game, QuitGameWindowListener listener){
		super("", game.assetManager.uiSkin, "window_pause");
		this.stage = game.hudStage;
		this.listener = listener;
		// Design units of a 1080-wide layout: the window is as wide as the HUD and 375/1080 of
		// that high, for example 720 by 250.
		final float ratio = 1080;
		float hudWidth = ((Screen)game.getScreen()).hudWidth;
		
		setModal(true);
		setMovable(false);
		setKeepWithinStage(false);
		setSize(hudWidth*1080/ratio, hudWidth*375/ratio);

		Label purchaseHintsLabel = new Label(game.textManager.getText("exit.title"), game.assetManager.uiSkin, "big_white_label");
		
		ImageButton okImageButton = new ImageButton(game.assetManager.uiSkin, "image_button_ok_white_circled");
		ImageButton cancelImageButton = new ImageButton(game.assetManager.uiSkin, "image_button_close_white_circled");
		okImageButton.setSize(hudWidth*150/ratio, hudWidth*150/ratio);
		cancelImageButton.setSize(hudWidth*150/ratio, hudWidth*150/ratio);
		okImageButton.getImageCell().size(hudWidth*102/ratio, hudWidth*94/ratio);
		cancelImageButton.getImageCell().size(hudWidth*99/ratio, hudWidth*95/ratio);

		// The title spans both button columns. In the second row, expand() with uniform() splits
		// the width into two equal halves, with one button centred in each.
		add(purchaseHintsLabel).colspan(2).padTop(hudWidth*48/ratio);
		row();
		add(okImageButton).size(okImageButton.getWidth(), okImageButton.getHeight()).expand().uniform();
		add(cancelImageButton).size(cancelImageButton.getWidth(), cancelImageButton.getHeight()).expand().uniform();

		okImageButton.addListener(new ClickListener(){
			@Override
			public void clicked (InputEvent event, float x, float y) {
				QuitGameWindow.this.listener.okButtonPressed();
			}
		});
		okImageButton.addListener(game.buttonSoundListener);
		
		cancelImageButton.addListener(new ClickListener(){
			@Override
			public void clicked (InputEvent event, float x, float y) {
				QuitGameWindow.this.listener.cancelButtonPressed();
			}
		});
		cancelImageButton.addListener(game.buttonSoundListener);
	}
	
	private void close(){
		if (getParent() != null) {
			getParent().removeActor(this);
		}
	}

	private Window getThis(){
		return this;
	}
	
	/**
	 * Does nothing while an action runs, such as the 0.75-second intro. Otherwise it snaps to
	 * centre, swings below the bottom edge and then detaches.
	 */
	public void end(){
		if(getActions().size == 0){	
			setPosition((stage.getWidth()-this.getWidth())*0.5f, (stage.getHeight()-this.getHeight())*0.5f);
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
		// Stops a pending exit whose removal callback would otherwise detach the window just after
		// it is re-added.
		clearActions();
		// Starts with its bottom edge half a window height above the stage top.
		setPosition((stage.getWidth()-this.getWidth())*0.5f, stage.getHeight()+this.getHeight()*0.5f);
		this.addAction(Actions.moveTo((stage.getWidth()-this.getWidth())*0.5f, (stage.getHeight()-this.getHeight())*0.5f, 0.75f, Interpolation.swingOut));
		stage.addActor(this);
	}
	
	/**
	 * Neither callback closes the window; implementations are expected to call end().
	 */
	public interface QuitGameWindowListener{
		public void okButtonPressed();
		public void cancelButtonPressed();
	}
}
