package com.symenia.games.classic.maze.labyrinth.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.screen.Screen;

public class TimeUpWindow extends Window {

	Stage stage;

	public TimeUpWindow(MazeGame game) {
		super("", game.assetManager.uiSkin, "window_pause");
		this.stage = game.hudStage;

		float hudWidth = ((Screen)game.getScreen()).hudWidth;

		this.setModal(true);
		this.setMovable(false);
		this.setKeepWithinStage(false);
		this.setSize(1080 * hudWidth / 1080, 375 * hudWidth / 1080);

		Label lbltittle = new Label(game.textManager.getText("timeup.title"), game.assetManager.uiSkin, "big_white_label");
		Image clock = new Image(game.assetManager.uiSkin.getDrawable("clock"));
		clock.setSize(150 * hudWidth / 1080, 150 * hudWidth / 1080);
		clock.setColor(game.assetManager.colorsMap.get("white"));

		this.add(lbltittle);
		this.row();
		this.add(clock).size(clock.getWidth(), clock.getHeight());
	}

	private void close() {
		if (getParent() != null)
			getParent().removeActor(this);
	}

	private Window getThis() {
		return this;
	}

	public void end() {
		if (getActions().size == 0) {
			this.setPosition(stage.getWidth() * 0.5f - this.getWidth() * 0.5f, stage.getHeight() * 0.5f - this.getHeight() * 0.5f);
			this.addAction(Actions.sequence(Actions.moveTo(this.getX(), -getHeight(), 0.75f, Interpolation.swingIn), Actions.run(new Runnable() {
				@Override public void run() {
					close();
				}
			})));
		}
	}

	public void init() {
		this.clearActions();
		this.setPosition(stage.getWidth() * 0.5f - this.getWidth() * 0.5f, stage.getHeight() + this.getHeight() * 0.5f);
		this.addAction(Actions.moveTo(stage.getWidth() * 0.5f - this.getWidth() * 0.5f, stage.getHeight() * 0.5f - this.getHeight() * 0.5f, 0.75f, Interpolation.swingOut));
		stage.addActor(this);
	}
}
