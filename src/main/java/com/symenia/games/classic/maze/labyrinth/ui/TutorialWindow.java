package com.symenia.games.classic.maze.labyrinth.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.screen.Screen;

public class TutorialWindow extends Window {

	private final Stage stage;
	private final Listener listener;

	public TutorialWindow(MazeGame game, Listener listener) {
		super("", game.assetManager.uiSkin, "window_whats_new");
		this.stage = game.hudStage;
		this.listener = listener;

		float hudWidth = ((Screen)game.getScreen()).hudWidth;

		this.setModal(true);
		this.setMovable(false);
		this.setKeepWithinStage(false);
		this.setSize(1000 * hudWidth / 1080, 600 * hudWidth / 1080);

		Actor closeBtn = this.createCloseButton(game, hudWidth);
		Actor title = this.createTitle(game, hudWidth);
		Actor text = this.createText(game, hudWidth);

		float paddings = 20 * hudWidth / 1080;
		this.add(closeBtn).size(closeBtn.getWidth(), closeBtn.getHeight()).align(Align.right);
		this.row();
		this.add(title).size(title.getWidth(), title.getHeight()).padTop(paddings).padBottom(1.5f * paddings);
		this.row();
		this.add(text).size(text.getWidth(), text.getHeight()).padBottom(paddings);
		this.row();
	}

	private void close() {
		if (getParent() != null)
			getParent().removeActor(this);
	}

	private ImageButton createCloseButton(MazeGame game, float hudWidth) {
		ImageButton closeButton = new ImageButton(game.assetManager.uiSkin, "image_button_close_white_circled");
		closeButton.setSize(100 * hudWidth / 1080, 100 * hudWidth / 1080);
		closeButton.getImageCell().size(80 * hudWidth / 1080, 80 * hudWidth / 1080);
		closeButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				end();
			}
		});
		closeButton.addListener(game.buttonSoundListener);

		return closeButton;
	}

	private Label createText(MazeGame game, float hudWidth) {
		Label lblText = new Label(game.textManager.getText("tutorialWindow.text"), game.assetManager.uiSkin, "medium_label");
		lblText.setSize(900 * hudWidth / 1080, 300 * hudWidth / 1080);
		lblText.setAlignment(Align.center);

		return lblText;
	}

	private HorizontalGroup createTitle(MazeGame game, float hudWidth) {
		Label lblTitle1 = new Label(game.textManager.getText("tutorialWindow.title1"), game.assetManager.uiSkin, "big_label");
		Label lblTitle2 = new Label(game.textManager.getText("tutorialWindow.title2"), game.assetManager.uiSkin, "big_label");
		lblTitle2.setColor(game.assetManager.colorsMap.get("orange"));

		HorizontalGroup hgTitle = new HorizontalGroup();
		hgTitle.setSize(900 * hudWidth / 1080, 80 * hudWidth / 1080);
		hgTitle.align(Align.center);
		hgTitle.space(25 * hudWidth / 1080);
		hgTitle.addActor(lblTitle1);
		hgTitle.addActor(lblTitle2);

		return hgTitle;
	}

	public void end() {
		if (getActions().size == 0) {
			this.setPosition(stage.getWidth() * 0.5f - this.getWidth() * 0.5f, stage.getHeight() * 0.5f - this.getHeight() * 0.5f);
			this.addAction(Actions.sequence(Actions.moveTo(this.getX(), -getHeight(), 0.75f, Interpolation.swingIn), Actions.run(new Runnable() {

				@Override
				public void run() {
					close();
					listener.onDismiss();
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

	//Interface -----------------------------------------------------
	public interface Listener {

		public void onDismiss();
	}
}
