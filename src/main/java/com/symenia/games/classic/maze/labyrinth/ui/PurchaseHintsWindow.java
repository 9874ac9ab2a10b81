/*
 * Builds a modal in-app store panel from the product list held by the save data manager, and
 * forwards every button press to a PurchaseHintsWindowListener. The panel is a three-column grid:
 * a title row with a cart icon, then a centre column of store rows between an empty left column
 * and an OK button on the right. Hint packs are listed first, then a no-ads offer unless the
 * player is already ad-free, then an iOS-only restore-purchases entry. init() slides the panel in
 * and sends tracking, end() slides it out and detaches it, and the remove methods take single rows
 * out of the centre column afterwards.
 */
package com.symenia.games.classic.maze.labyrinth.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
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

public class PurchaseHintsWindow extends Window{
	private final Stage stage;
	private final MazeGame game;
	private final PurchaseHintsWindowListener listener;
	/**
	 * Stays null unless the constructor builds a no-ads row. If several matching products exist,
	 * it keeps the last row built.
	 */
	private Button noAdsButton;
	/**
	 * Centre column holding the store rows, kept as a field so the remove methods can edit its
	 * cells.
	 */
	private Table bottomMiddleTable;
	/**
	 * Built only on iOS when purchases have not yet been restored, otherwise stays null.
	 */
	private Button restorePurchasesButton;
	
	public PurchaseHintsWindow(final MazeGame game, PurchaseHintsWindowListener listener){
		super("", game.assetManager.uiSkin, "window_purchase");
		this.stage = game.hudStage;
		this.listener = listener;
		this.game = game;

		// All sizes are design units of a 1080-wide layout scaled to hudWidth. With hudWidth 720
		// the window is 720 by about 933.3, and each store button is 334 by 100.
		final float ratio = 1080;
		float hudWidth = ((Screen)game.getScreen()).hudWidth;

		setModal(true);
		setMovable(false);
		setKeepWithinStage(false);
		setSize(hudWidth*1080/ratio, hudWidth*1400/ratio);

		Table topTable = new Table();
		topTable.setSize(hudWidth*1080/ratio, hudWidth*200/ratio);

		Table middleLeftTable = new Table();
		middleLeftTable.setSize(hudWidth*250/ratio, hudWidth*1100/ratio);

		Table middleRightTable = new Table();
		middleRightTable.setSize(hudWidth*250/ratio, hudWidth*1100/ratio);

		bottomMiddleTable = new Table();
		bottomMiddleTable.setSize(hudWidth*580/ratio, hudWidth*1100/ratio);

		// The title row spans all three columns below it. The next row's widths, 250 + 580 + 250,
		// add up to the window's 1080.
		add(topTable).size(topTable.getWidth(), topTable.getHeight()).colspan(3);
		row();
		add(middleLeftTable).size(middleLeftTable.getWidth(), middleLeftTable.getHeight()).padBottom(hudWidth*100/ratio);
		add(bottomMiddleTable).size(bottomMiddleTable.getWidth(), bottomMiddleTable.getHeight()).padBottom(hudWidth*100/ratio);
		add(middleRightTable).size(middleRightTable.getWidth(), middleRightTable.getHeight()).padBottom(hudWidth*100/ratio);

		// top table
		final Label titleLabel = new Label(game.textManager.getText("morehints.title"), game.assetManager.uiSkin, "big_white_label");
		final Image shoppingCardImage = new Image(game.assetManager.uiSkin.getDrawable("cart_icon"));
		shoppingCardImage.setSize(hudWidth*108/ratio, hudWidth*82/ratio);
		shoppingCardImage.setColor(game.assetManager.colorsMap.get("white"));

		titleLabel.setAlignment(Align.top);
		shoppingCardImage.setAlign(Align.top);

		topTable.add(titleLabel);
		topTable.add(shoppingCardImage).size(shoppingCardImage.getWidth(), shoppingCardImage.getHeight()).padLeft(hudWidth*20/ratio);

		// middle right table
		ImageButton okImageButton = new ImageButton(game.assetManager.uiSkin, "image_button_ok_white_circled");
		okImageButton.setSize(hudWidth*150/ratio, hudWidth*150/ratio);
		okImageButton.getImageCell().size(hudWidth*110/ratio, hudWidth*100/ratio);
		okImageButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				PurchaseHintsWindow.this.listener.okButtonPressed();
			}
		});
		okImageButton.addListener(game.buttonSoundListener);

		// bottom() together with expand() pins the OK button to the lower end of the 1100-high
		// right column.
		middleRightTable.add(okImageButton).size(okImageButton.getWidth(), okImageButton.getHeight()).bottom().fill().expand().pad(hudWidth*25/ratio);

		// bottom middle table
		// adds the hints available
		Array<ProductGO> iapData = game.saveDataManager.getIAPData();
		// With no product data the centre column stays empty, and neither the no-ads row nor the
		// restore row is built.
		if(iapData != null){
			for(int i=0;i<iapData.size;i++){
				// Every product whose id is not one of the listed ad-removal or level-unlock ids
				// is treated as a hint pack and gets its own row.
				if(!(iapData.get(i)).productId.equals("com.symenia.games.classic.maze.labyrinth.removeads") && !(iapData.get(i)).productId.equals("com.symenia.games.classic.maze.labyrinth.noadsv2") &&
					!(iapData.get(i)).productId.equals("com.symenia.games.classic.maze.labyrinth.noads")
					&& !(iapData.get(i)).productId.equals("com.symenia.games.classic.maze.labyrinth.unlockclassiclevels")
					&& !(iapData.get(i)).productId.equals("com.symenia.games.classic.maze.labyrinth.unlockenemieslevels")
					&& !(iapData.get(i)).productId.equals("com.symenia.games.classic.maze.labyrinth.unlockicefloorlevels")
					&& !(iapData.get(i)).productId.equals("com.symenia.games.classic.maze.labyrinth.unlockdarknesslevels")
					&& !(iapData.get(i)).productId.equals("com.symenia.games.classic.maze.labyrinth.unlocktrapslevels")
					&& !(iapData.get(i)).productId.equals("com.symenia.games.classic.maze.labyrinth.unlocktimetriallevels")
					&& !(iapData.get(i)).productId.equals("com.symenia.games.classic.maze.labyrinth.unlockall")){

					final ProductGO productGO = iapData.get(i);

					final Button hintButton = new Button(game.assetManager.uiSkin, "button_store");
					hintButton.setSize(hudWidth*501/ratio, hudWidth*150/ratio);

					// retrives the hints amount
					final String productId = productGO.productId;
					String[] descriptionSplit = productGO.description.split(" ");
					int hintAmount = 0;
					// The hint count is the last space-separated word that parses as an integer. A
					// description "Get 25 hints" gives 25, and one with no number leaves 0. Words
					// that fail to parse only print a stack trace.
					for(int j=0;j<descriptionSplit.length;j++){
						try {
							hintAmount = Integer.parseInt(descriptionSplit[j]);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					// creates the components
					final Image hintImage = new Image(game.assetManager.uiSkin.getDrawable("hint_icon_small"));
					hintImage.setSize(hudWidth*73/ratio, hudWidth*100/ratio);
					hintImage.setColor(game.assetManager.colorsMap.get("white"));

					final Label amountLabel = new Label(""+hintAmount, game.assetManager.uiSkin, "medium_label");
					final Label priceLabel = new Label(productGO.price, game.assetManager.uiSkin, "medium_label");

					// Row layout is a 30-unit gap, the icon, a 10-unit gap and the amount. A
					// stretching empty cell then pushes the price to the right, followed by a
					// final 30-unit gap.
					hintButton.add().size(hudWidth*30/ratio, hudWidth*30/ratio);
					hintButton.add(hintImage).size(hintImage.getWidth(), hintImage.getHeight());
					hintButton.add().size(hudWidth*10/ratio, hudWidth*10/ratio);
					hintButton.add(amountLabel);
					hintButton.add().expand().fill();
					hintButton.add(priceLabel);
					hintButton.add().size(hudWidth*30/ratio, hudWidth*30/ratio);
					hintButton.addListener(new ClickListener(){
						@Override
						public void clicked(InputEvent event, float x, float y) {
							PurchaseHintsWindow.this.listener.purchaseHintButtonPressed(productId);
						}
					});
					hintButton.addListener(game.buttonSoundListener);
					// uniform() gives every row in the column the same cell size, and each row()
					// call stacks the next button beneath.
					bottomMiddleTable.add(hintButton).size(hintButton.getWidth(), hintButton.getHeight()).expand().uniform();
					bottomMiddleTable.row();
				}
			}

			// Ad-free players get no no-ads row. Otherwise a row is added for each product whose
			// id matches either ad-removal id.
			if(!game.saveDataManager.isAdFree()){
				for(int i=0;i<iapData.size;i++){
					if((iapData.get(i)).productId.equals("com.symenia.games.classic.maze.labyrinth.removeads") || (iapData.get(i)).productId.equals("com.symenia.games.classic.maze.labyrinth.noads")){
						// no ads
						noAdsButton = new Button(game.assetManager.uiSkin, "button_store");
						noAdsButton.setSize(hudWidth * 501 / ratio, hudWidth * 150 / ratio);

						final ProductGO productGO = iapData.get(i);

						// creates the components
						final Label descriptionLabel = new Label(productGO.description, game.assetManager.uiSkin, "medium_label");
						final Label priceLabel = new Label(productGO.price, game.assetManager.uiSkin, "medium_label");

						noAdsButton.add().size(hudWidth * 30 / ratio, hudWidth * 30 / ratio);
						noAdsButton.add(descriptionLabel);
						noAdsButton.add().expand().fill();
						noAdsButton.add(priceLabel);
						noAdsButton.add().size(hudWidth * 30 / ratio, hudWidth * 30 / ratio);
						noAdsButton.addListener(new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								PurchaseHintsWindow.this.listener.purchaseNoAdsButtonPressed();
							}
						});
						noAdsButton.addListener(game.buttonSoundListener);
						bottomMiddleTable.add(noAdsButton).size(noAdsButton.getWidth(), noAdsButton.getHeight()).expand().uniform();
						bottomMiddleTable.row();
					}
				}
			}

			// restore purchases if it wasn't made before
			if(!game.saveDataManager.restoredPurchases && Gdx.app.getType() == Application.ApplicationType.iOS){
				restorePurchasesButton = new Button(game.assetManager.uiSkin, "button_store");
				restorePurchasesButton.setSize(hudWidth * 501 / ratio, hudWidth * 150 / ratio);

				restorePurchasesButton.add(new Label(game.textManager.getText("morehints.restorepurchases"), game.assetManager.uiSkin, "medium_label"));
				restorePurchasesButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						PurchaseHintsWindow.this.listener.restorePurchasesButtonPressed();
					}
				});
				restorePurchasesButton.addListener(game.buttonSoundListener);
				bottomMiddleTable.add(restorePurchasesButton).size(restorePurchasesButton.getWidth(), restorePurchasesButton.getHeight()).expand().uniform();
			}
		}
	}

	/**
	 * Detaches the window at the end of the exit animation, and does nothing if it already has no
	 * parent.
	 */
	private void close(){
		if (getParent() != null) {
			getParent().removeActor(this);
		}
	}
	
	public void end(){
		// Ignored while any action runs, so a call during the 0.75-second slide-in, or a second
		// call during the exit, does nothing. Snapping to centre first makes the exit always start
		// there.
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
		// Drops any running exit so that its removal callback cannot detach the window right after
		// it is re-added below.
		clearActions();
		// Tracking is sent on every init call, so reopening the same instance is counted again.
		game.trackerManager.sendScreenView("in_game_store_window_screen");
		// Starts off screen, with its bottom edge half its height above the stage top, then eases
		// to centre.
		setPosition((stage.getWidth()-this.getWidth())*0.5f, stage.getHeight()+this.getHeight()*0.5f);
		this.addAction(Actions.moveTo((stage.getWidth()-this.getWidth())*0.5f, (stage.getHeight()-this.getHeight())*0.5f, 0.75f, Interpolation.swingOut));
		stage.addActor(this);
		game.trackerManager.trackBuyHintScreen();
	}

	/**
	 * Receives every button press. The window never closes itself on a press, so implementations
	 * decide when to call end().
	 */
	public interface PurchaseHintsWindowListener{
		public void okButtonPressed();
		/**
		 * Receives the product id of the hint row that was pressed.
		 */
		public void purchaseHintButtonPressed(String productCode);
		public void purchaseNoAdsButtonPressed();
		public void restorePurchasesButtonPressed();
	}

	/**
	 * Removes both the cell and the actor so the table keeps no empty slot, then invalidates to
	 * re-run layout. Does nothing if the row is already detached.
	 */
	public void removeNoAdsButton(){
		if(noAdsButton.getParent() != null) {
			bottomMiddleTable.getCells().removeValue(bottomMiddleTable.getCell(noAdsButton), true);
			bottomMiddleTable.removeActor(noAdsButton);
			bottomMiddleTable.invalidate();
		}
	}

	/**
	 * Same cell-and-actor removal as removeNoAdsButton, applied to the restore-purchases row.
	 */
	public void removeRestorePurchasesButton(){
		if(restorePurchasesButton.getParent() != null) {
			bottomMiddleTable.getCells().removeValue(bottomMiddleTable.getCell(restorePurchasesButton), true);
			bottomMiddleTable.removeActor(restorePurchasesButton);
			bottomMiddleTable.invalidate();
		}
	}
}
