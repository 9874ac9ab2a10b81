package com.symenia.games.classic.maze.labyrinth.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.screen.Screen;
import com.symenia.iap.ProductGO;

public class UnlockAllLevelWindow extends Window {

	Stage stage;
	UnLockAllLevelWindowListener listener;
	float hudWidth;
	float designWidth;

	private String price;

	Table closeTable;
	Table buyTable;
	Table titleTable;
	Table priceTable;

	private Button rectButton;
	private Label priceTag;

	public UnlockAllLevelWindow(final MazeGame game, final UnLockAllLevelWindowListener listener, String category) {
		super("", game.assetManager.uiSkin, "default_window_unlock_level_");

		this.stage = game.hudStage;
		this.listener = listener;
		this.hudWidth = ((Screen)game.getScreen()).hudWidth;
		this.designWidth = 1080;

		this.setModal(true);
		this.setMovable(false);
		this.setKeepWithinStage(false);
		this.setSize(hudWidth * 1080 / designWidth, hudWidth * 500 / designWidth);

		Array<ProductGO> iapDatas = game.saveDataManager.getIAPData();

		if (iapDatas != null) {
			for (int i = 0; i < iapDatas.size; i++) {
				if (iapDatas.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.unlockclassiclevels")) {
					price = iapDatas.get(i).price;
				} else if (iapDatas.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.unlockenemieslevels")) {
					price = iapDatas.get(i).price;
				} else if (iapDatas.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.unlockicefloorlevels")) {
					price = iapDatas.get(i).price;
				} else if (iapDatas.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.unlockdarknesslevels")) {
					price = iapDatas.get(i).price;
				} else if (iapDatas.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.unlocktrapslevels")) {
					price = iapDatas.get(i).price;
				} else if (iapDatas.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.unlocktimetriallevels")) {
					price = iapDatas.get(i).price;
				}
			}
		}

		//Close container ------------------------------------------------------------------
		ImageButton closeButton = new ImageButton(game.assetManager.uiSkin, "image_button_close");
		closeButton.getImage().setSize(100, 100);
		closeButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				close();
			}
		});

		closeTable = new Table();
		closeTable.setSize(hudWidth * 200 / designWidth, hudWidth * 150 / designWidth);
		closeTable.setTouchable(Touchable.enabled);
		closeTable.add(closeButton).size(40, 40);
		closeTable.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				close();
			}
		});

		//Buy container --------------------------------------------------------------------
		buyTable = new Table();
		buyTable.setSize(600 * hudWidth / designWidth, hudWidth * 120 / designWidth);
		buyTable.setTouchable(Touchable.enabled);
		buyTable.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				listener.buyUnlockAllLevelButtonClicked();
			}
		});

		//Title container ----------------------------------------------------------------------
		titleTable = new Table();
		titleTable.setSize(hudWidth * 1080 / designWidth, hudWidth * 150 / designWidth);
		titleTable.setTouchable(Touchable.enabled);
		titleTable.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				listener.buyUnlockAllLevelButtonClicked();
			}
		});

		//Price container ----------------------------------------------------------------------
		priceTable = new Table();
		priceTable.setSize(hudWidth * 1080 / designWidth, hudWidth * 200 / designWidth);
		priceTable.setTouchable(Touchable.enabled);
		priceTable.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				listener.buyUnlockAllLevelButtonClicked();
			}
		});

		rectButton = new Button(game.assetManager.uiSkin, "button_rectangle_transparent");
		rectButton.setSize(priceTable.getWidth() * 0.25f, priceTable.getHeight() * 0.6f);

		//Children
		Label lblUnlockLevels = new Label(game.textManager.getText("unlockalllevel.unlocklevel"), game.assetManager.uiSkin, "medium_label");
		lblUnlockLevels.setAlignment(Align.center);

		HorizontalGroup categoryPanel = new HorizontalGroup();

		String categoryText = game.textManager.getText("category." + category);
		categoryText = categoryText.replace("\n", "");
		Label lblCategory = new Label(categoryText, game.assetManager.uiSkin, "medium_label");
		lblCategory.setColor(getCategoryLabelColor(game, category));

		Label lbllevels = new Label(game.textManager.getText("unlockalllevel.levels"), game.assetManager.uiSkin, "medium_label");

		categoryPanel.addActor(lblCategory);
		categoryPanel.addActor(lbllevels);
		categoryPanel.space(10);

		titleTable.add(lblUnlockLevels).expand().padLeft(hudWidth * 180 / designWidth).row();
		titleTable.add(categoryPanel).expand().padLeft(hudWidth * 180 / designWidth);

		priceTag = new Label(price, game.assetManager.uiSkin, "medium_label");
		priceTag.setSize(rectButton.getWidth(), rectButton.getHeight());
		priceTag.setAlignment(Align.center);

		rectButton.add(priceTag).size(priceTag.getWidth(), priceTag.getHeight());

		priceTable.add().expandX();
		priceTable.add(rectButton).size(rectButton.getWidth(), rectButton.getHeight()).padBottom(hudWidth * 40 / 1080).padRight(priceTable.getWidth() * 0.275f);

		this.add(buyTable).size(buyTable.getWidth(), buyTable.getHeight()).expandX();
		this.add(closeTable).size(closeTable.getWidth(), closeTable.getHeight()).align(Align.topRight);
		this.row();
		this.add(titleTable).size(titleTable.getWidth(), titleTable.getHeight()).expand().uniformX().colspan(2);
		this.row();
		this.add(priceTable).size(priceTable.getWidth(), priceTable.getHeight()).colspan(2);
	}

	private void close() {
		if (getParent() != null)
			getParent().removeActor(this);
	}

	private Color getCategoryLabelColor(MazeGame game, String category) {
		if (category.equalsIgnoreCase("classic"))
			return game.assetManager.colorsMap.get("cat_classic");
		else if (category.equalsIgnoreCase("enemies"))
			return game.assetManager.colorsMap.get("cat_enemies");
		else if (category.equalsIgnoreCase("ice_floor"))
			return game.assetManager.colorsMap.get("cat_ice_floor");
		else if (category.equalsIgnoreCase("fog"))
			return game.assetManager.colorsMap.get("cat_fog");
		else if (category.equalsIgnoreCase("traps"))
			return game.assetManager.colorsMap.get("cat_traps");
		else if (category.equalsIgnoreCase("time_trial"))
			return game.assetManager.colorsMap.get("cat_time_trial");
		else {
			return Color.WHITE;
		}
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

	public interface UnLockAllLevelWindowListener {
		public void buyUnlockAllLevelButtonClicked();
	}
}
