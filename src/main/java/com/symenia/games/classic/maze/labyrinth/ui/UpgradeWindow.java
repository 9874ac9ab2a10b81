/*
 * Builds a modal store window on the HUD stage with a close button, the logo, a description and a
 * scrollable column of buy buttons (remove ads plus four hint packs), each showing a price read
 * from saved IAP data. A buy click shows the shared please-wait window, pauses the prestitial
 * manager and, after a one-second Timer delay, asks the IAP manager to buy the platform's product
 * id; the purchase listener either hides the wait window and resumes on error, or grants the
 * reward on success. init slides the window in from above the stage and attaches it, and end
 * slides it below the stage and detaches it when the animation finishes. The close button does not
 * close anything itself; it only notifies the Listener given to the constructor.
 */
package com.symenia.games.classic.maze.labyrinth.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.screen.Screen;
import com.symenia.iap.IAPPurchaseListener;
import com.symenia.iap.ProductGO;

import static com.badlogic.gdx.Application.ApplicationType.iOS;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * Scene2d Window whose whole layout and every click handler are wired in the constructor, so a new
 * instance is needed to reflect changed prices or ad-free state.
 */
public class UpgradeWindow extends Window {
    /**
     * Currency symbols that adjustPrice swaps for the product's currency code plus a space on
     * Android prices; order matters because only the first match is replaced.
     */
    private static final String[] problematicCurrencies = {"₫", "₹", "₪"};
    private final Stage stage;
    private final Listener listener;
    private final MazeGame game;
    /**
     * One wait window shared by every buy button: each click calls init on it, and each purchase
     * callback calls end.
     */
    PleaseWaitWindow pleaseWaitWindow;
    /**
     * These price fields stay null when the saved IAP data is null, has no matching product id, or
     * the app runs on neither Android nor iOS; each is read once into its button's price label
     * below.
     */
    private String noAdPrice;
    private String fiveHintPrice;
    private String twentyFiveHintPrice;
    private String hundredHintPrice;
    private String twoHundredFiftyHintPrice;

    /**
     * Builds the full layout and attaches the click listeners, but does not show the window; init
     * must be called to place it on the stage.
     */
    public UpgradeWindow(final MazeGame game, Listener listener) {
        super("", game.assetManager.uiSkin, "window_upgrade");
        this.stage = game.hudStage;
        this.listener = listener;
        this.game = game;
        // Casts the current screen to Screen, so the game must be showing a Screen here or the
        // cast throws ClassCastException.
        final float hudWidth = ((Screen) game.getScreen()).hudWidth;
        float hudHeight = ((Screen) game.getScreen()).hudHeight;
        // Modal blocks input to actors behind the window. keepWithinStage is off because init
        // starts the window above the stage and end moves it below, and clamping would spoil both
        // slides.
        setModal(true);
        setMovable(false);
        setKeepWithinStage(false);
        pleaseWaitWindow = new PleaseWaitWindow(game);
        // Sizes scale from a 1080-wide reference, so hudWidth 720 gives a width of 984 * 720 /
        // 1080 = 656.
        float windowWidth = 984 * hudWidth / 1080;
        float windowHeight;
        // In portrait the height is capped at 95% of the HUD height. With hudWidth 1080 and
        // hudHeight 1800 this gives min(1818, 1710) = 1710, while landscape always takes the
        // scaled 1600 with no cap.
        if (hudHeight > hudWidth) {
            windowHeight = Math.min(1818 * hudWidth / 1080, hudHeight * 0.95f);
        } else {
            windowHeight = 1600 * hudWidth / 1080;
        }
        setSize(windowWidth, windowHeight);

        final Actor button_close = createCloseButton(game, hudWidth);
        Actor image_title = createTitleImage(game, hudWidth);
        Label label_description = createDescriptionLabel(game, hudWidth);
        // The close button gets its own top row, pushed to the right, with the logo and
        // description on the rows below.
        add(button_close).size(button_close.getWidth(), button_close.getHeight()).right().top().padTop(30 * hudWidth / 1080);
        row();
        add(image_title).size(image_title.getWidth(), image_title.getHeight()).top().padTop(30 * hudWidth / 1080);
        row();
        // Wrapping in the description label needs a width, which this preferred width provides.
        add(label_description).colspan(2).prefWidth(888 * hudWidth / 1080).padTop(30 * hudWidth / 1080);
        row();

        // Maps each stored product to its price field by platform-specific product id. Android
        // prices go through adjustPrice while iOS prices are used as they are. If an id appears
        // twice, the later entry wins.
        Array<ProductGO> iapData = game.saveDataManager.getIAPData();
        if (iapData != null) {
            for (int i = 0; i < iapData.size; i++) {
                if (Gdx.app.getType() == Application.ApplicationType.Android) {
                    if (iapData.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.removeads")) {
                        noAdPrice = adjustPrice(iapData.get(i));
                    } else if (iapData.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.5hintsv2")) {
                        fiveHintPrice = adjustPrice(iapData.get(i));
                    } else if (iapData.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.25hintsv2")) {
                        twentyFiveHintPrice = adjustPrice(iapData.get(i));
                    } else if (iapData.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.100hintsv2")) {
                        hundredHintPrice = adjustPrice(iapData.get(i));
                    } else if (iapData.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.250hintsv2")) {
                        twoHundredFiftyHintPrice = adjustPrice(iapData.get(i));
                    }
                } else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    if (iapData.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.noads")) {
                        noAdPrice = iapData.get(i).price;
                    } else if (iapData.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.5hints")) {
                        fiveHintPrice = iapData.get(i).price;
                    } else if (iapData.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.25hints")) {
                        twentyFiveHintPrice = iapData.get(i).price;
                    } else if (iapData.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.100hintsv2")) {
                        hundredHintPrice = iapData.get(i).price;
                    } else if (iapData.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.250hintsv2")) {
                        twoHundredFiftyHintPrice = iapData.get(i).price;
                    }
                }
            }
        }

        // Vertical column of buy buttons, one per row, later wrapped in the scroll pane.
        final Table table_buttons = new Table();
        table_buttons.padTop(30 * hudWidth / 1080);
        table_buttons.padBottom(30 * hudWidth / 1080);
        // The button's skin style supplies its artwork; the only child content added below is the
        // price badge.
        final Button removeAdsButton = new Button(game.assetManager.uiSkin, "button_buy_one");
        // The price badge is a Button styled as a rectangle and used only as a Table container for
        // the label. It has no click listener of its own.
        Table removeAdsPriceTable = new Button(game.assetManager.uiSkin, "button_rectangle");
        Label removeAdsPriceLabel = new Label(noAdPrice, game.assetManager.uiSkin, "tiny_label");
        removeAdsPriceLabel.setAlignment(Align.center);
        removeAdsPriceTable.add(removeAdsPriceLabel).padRight(10 * hudWidth / 1080).padLeft(10 * hudWidth / 1080);
        removeAdsButton.addListener(game.buttonSoundListener);
        removeAdsButton.setSize(756 * hudWidth / 1080, 227 * hudWidth / 1080);
        // An empty expanding cell fills the left side so the price badge sits at the right edge,
        // 65 reference units in.
        removeAdsButton.add().expand().fill();
        removeAdsButton.add(removeAdsPriceTable).right().padRight(65 * hudWidth / 1080);
        // The remove-ads row is added only when the save data is not ad free. The button and its
        // click listener are still created either way.
        if (!game.saveDataManager.isAdFree()) {
            table_buttons.add(removeAdsButton).size(removeAdsButton.getWidth(), removeAdsButton.getHeight()).padBottom(25 * hudWidth / 1080);
            table_buttons.row();
        }
        // The four hint buttons repeat the remove-ads recipe: a size of 756 by 227 reference
        // units, a spacer cell, a right-aligned price badge and 25 units of space below.
        Button fiveHintButton = new Button(game.assetManager.uiSkin, "button_buy_two");
        Table fiveHintPriceTable = new Button(game.assetManager.uiSkin, "button_rectangle");
        Label fiveHintPriceLabel = new Label(fiveHintPrice, game.assetManager.uiSkin, "tiny_label");
        fiveHintPriceLabel.setAlignment(Align.center);
        fiveHintPriceTable.add(fiveHintPriceLabel).padRight(10 * hudWidth / 1080).padLeft(10 * hudWidth / 1080);
        fiveHintButton.addListener(game.buttonSoundListener);
        fiveHintButton.setSize(756 * hudWidth / 1080, 227 * hudWidth / 1080);
        fiveHintButton.add().expand().fill();
        fiveHintButton.add(fiveHintPriceTable).right().padRight(65 * hudWidth / 1080);
        table_buttons.add(fiveHintButton).size(fiveHintButton.getWidth(), fiveHintButton.getHeight()).padBottom(25 * hudWidth / 1080);
        table_buttons.row();
        Button twentyFiveHintButton = new Button(game.assetManager.uiSkin, "button_buy_three");
        Table twentyFiveHintPriceTable = new Button(game.assetManager.uiSkin, "button_rectangle");
        Label twentyFiveHintPriceLabel = new Label(twentyFiveHintPrice, game.assetManager.uiSkin, "tiny_label");
        twentyFiveHintPriceLabel.setAlignment(Align.center);
        twentyFiveHintPriceTable.add(twentyFiveHintPriceLabel).padRight(10 * hudWidth / 1080).padLeft(10 * hudWidth / 1080);
        twentyFiveHintButton.addListener(game.buttonSoundListener);
        twentyFiveHintButton.setSize(756 * hudWidth / 1080, 227 * hudWidth / 1080);
        twentyFiveHintButton.add().expand().fill();
        twentyFiveHintButton.add(twentyFiveHintPriceTable).right().padRight(65 * hudWidth / 1080);
        table_buttons.add(twentyFiveHintButton).size(twentyFiveHintButton.getWidth(), twentyFiveHintButton.getHeight()).padBottom(25 * hudWidth / 1080);
        table_buttons.row();

        Button hundredHintButton = new Button(game.assetManager.uiSkin, "button_buy_four");
        Table hundredHintPriceTable = new Button(game.assetManager.uiSkin, "button_rectangle");
        Label hundredHintPriceLabel = new Label(hundredHintPrice, game.assetManager.uiSkin, "tiny_label");
        hundredHintPriceLabel.setAlignment(Align.center);
        hundredHintPriceTable.add(hundredHintPriceLabel).padRight(10 * hudWidth / 1080).padLeft(10 * hudWidth / 1080);
        hundredHintButton.addListener(game.buttonSoundListener);
        hundredHintButton.setSize(756 * hudWidth / 1080, 227 * hudWidth / 1080);
        hundredHintButton.add().expand().fill();
        hundredHintButton.add(hundredHintPriceTable).right().padRight(65 * hudWidth / 1080);
        table_buttons.add(hundredHintButton).size(hundredHintButton.getWidth(), hundredHintButton.getHeight()).padBottom(25 * hudWidth / 1080);
        table_buttons.row();

        Button twoHundredFiftyHintButton = new Button(game.assetManager.uiSkin, "button_buy_five");
        Table twoHundredFiftyHintPriceTable = new Button(game.assetManager.uiSkin, "button_rectangle");
        Label twoHundredFiftyHintPriceLabel = new Label(twoHundredFiftyHintPrice, game.assetManager.uiSkin, "tiny_label");
        twoHundredFiftyHintPriceLabel.setAlignment(Align.center);
        twoHundredFiftyHintPriceTable.add(twoHundredFiftyHintPriceLabel).padRight(10 * hudWidth / 1080).padLeft(10 * hudWidth / 1080);
        twoHundredFiftyHintButton.addListener(game.buttonSoundListener);
        twoHundredFiftyHintButton.setSize(756 * hudWidth / 1080, 227 * hudWidth / 1080);
        twoHundredFiftyHintButton.add().expand().fill();
        twoHundredFiftyHintButton.add(twoHundredFiftyHintPriceTable).right().padRight(65 * hudWidth / 1080);
        table_buttons.add(twoHundredFiftyHintButton).size(twoHundredFiftyHintButton.getWidth(), twoHundredFiftyHintButton.getHeight()).padBottom(25 * hudWidth / 1080);
        table_buttons.row();

        // The scroll pane lets the column scroll when the window is shorter than the stacked
        // buttons, as on short screens where the height cap applies.
        ScrollPane scrollPane = new ScrollPane(table_buttons);
        scrollPane.setBounds(table_buttons.getX(), table_buttons.getY(), table_buttons.getWidth(), table_buttons.getHeight());
        add(scrollPane);

        // On click, shows the wait window and pauses the prestitial manager at once, then starts
        // the purchase after a one-second delay on the libGDX Timer.
        removeAdsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                pleaseWaitWindow.init();
                game.prestitialManager.onPause();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        String adsProductId = "com.symenia.games.classic.maze.labyrinth.removeads";
                        // iOS uses a different product id for the same remove-ads item than
                        // Android.
                        if (Gdx.app.getType() == iOS) {
                            adsProductId = "com.symenia.games.classic.maze.labyrinth.noads";
                        }
                        // Bought as non-consumable, unlike the hint packs, which are consumable.
                        game.iapManager.purchaseNonConsumable(adsProductId, new IAPPurchaseListener() {
                            @Override
                            public void purchaseError() {
                                // On error the wait window is hidden and the prestitial manager
                                // resumed. The success path below does not call onResume.
                                pleaseWaitWindow.end();
                                game.prestitialManager.onResume();
                            }

                            @Override
                            public void purchaseOk(String productId) {
                                pleaseWaitWindow.end();
                                // Turns off ads first, then removes this button from the column
                                // only if it is still attached, and invalidates the table so the
                                // layout is recomputed without that row.
                                game.disableAds();
                                if (removeAdsButton.getParent() != null) {
                                    Array<Cell> cells = removeAdsButton.getCells();
                                    Cell currentCell = table_buttons.getCell(removeAdsButton);
                                    cells.removeValue(currentCell, true);
                                    table_buttons.removeActor(removeAdsButton);
                                    table_buttons.invalidate();
                                }
                                // The ads-disabled tracking event fires only after a successful
                                // purchase, never on error.
                                game.trackerManager.trackAdsDisabled();
                            }
                        });
                    }
                }, 1.0f);
            }
        });
        // Same flow as remove ads, but a consumable purchase whose success adds 5 helps to the
        // save data.
        fiveHintButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                pleaseWaitWindow.init();
                game.prestitialManager.onPause();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        String fiveHintID = "com.symenia.games.classic.maze.labyrinth.5hintsv2";
                        // As with remove ads, iOS swaps in its own product id.
                        if (Gdx.app.getType() == iOS) {
                            fiveHintID = "com.symenia.games.classic.maze.labyrinth.5hints";
                        }
                        game.iapManager.purchaseConsumable(fiveHintID, new IAPPurchaseListener() {
                            @Override
                            public void purchaseError() {
                                pleaseWaitWindow.end();
                                game.prestitialManager.onResume();
                            }

                            @Override
                            public void purchaseOk(String productId) {
                                pleaseWaitWindow.end();
                                game.saveDataManager.addHelps(5);
                            }
                        });
                    }
                }, 1.0f);
            }
        });
        // Same flow with 25 helps. Here too iOS gets its own product id.
        twentyFiveHintButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                pleaseWaitWindow.init();
                game.prestitialManager.onPause();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        String twentyFiveHintId = "com.symenia.games.classic.maze.labyrinth.25hintsv2";
                        if (Gdx.app.getType() == iOS) {
                            twentyFiveHintId = "com.symenia.games.classic.maze.labyrinth.25hints";
                        }
                        game.iapManager.purchaseConsumable(twentyFiveHintId, new IAPPurchaseListener() {
                            @Override
                            public void purchaseError() {
                                pleaseWaitWindow.end();
                                game.prestitialManager.onResume();
                            }

                            @Override
                            public void purchaseOk(String productId) {
                                pleaseWaitWindow.end();
                                game.saveDataManager.addHelps(25);
                            }
                        });
                    }
                }, 1.0f);
            }
        });
        // Uses one product id on every platform, with no iOS branch. Success adds 100 helps and
        // also disables ads.
        hundredHintButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                pleaseWaitWindow.init();
                game.prestitialManager.onPause();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        String hundredHintId = "com.symenia.games.classic.maze.labyrinth.100hintsv2";
                        game.iapManager.purchaseConsumable(hundredHintId, new IAPPurchaseListener() {
                            @Override
                            public void purchaseError() {
                                pleaseWaitWindow.end();
                                game.prestitialManager.onResume();
                            }

                            @Override
                            public void purchaseOk(String productId) {
                                pleaseWaitWindow.end();
                                game.saveDataManager.addHelps(100);
                                game.disableAds();
                            }
                        });
                    }
                }, 1.0f);
            }
        });
        // Same as the 100 pack but grants 250 helps. Success also disables ads.
        twoHundredFiftyHintButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                pleaseWaitWindow.init();
                game.prestitialManager.onPause();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        String twoHundredFiftyHintId = "com.symenia.games.classic.maze.labyrinth.250hintsv2";
                        game.iapManager.purchaseConsumable(twoHundredFiftyHintId, new IAPPurchaseListener() {
                            @Override
                            public void purchaseError() {
                                pleaseWaitWindow.end();
                                game.prestitialManager.onResume();
                            }

                            @Override
                            public void purchaseOk(String productId) {
                                pleaseWaitWindow.end();
                                game.saveDataManager.addHelps(250);
                                game.disableAds();
                            }
                        });
                    }
                }, 1.0f);
            }
        });
    }

    /**
     * Checks the listed symbols in array order and, on the first one found in the price, replaces
     * every occurrence of it with the currency code and a space. A price holding none of them is
     * returned as it is. For example, a price made of a listed symbol followed by 99, with
     * currency code C, becomes "C 99".
     */
    private String adjustPrice(ProductGO productGO) {
        for (String problematicCurrency : problematicCurrencies) {
            if (productGO.price.contains(problematicCurrency)) {
                return productGO.price.replace(problematicCurrency, productGO.price_currency_code + " ");
            }
        }
        return productGO.price;
    }

    /**
     * Detaches the window from whatever parent holds it, and does nothing when it is already
     * detached, so calling it again is harmless.
     */
    private void close() {
        if (getParent() != null) {
            getParent().removeActor(this);
        }
    }

    /**
     * The tappable area is 120 reference units square while the icon inside is 54, which gives a
     * larger touch target than the image. A click only notifies the Listener, so the owner decides
     * how to close, for example by calling end.
     */
    private ImageButton createCloseButton(final MazeGame game, float hudWidth) {
        ImageButton button_close = new ImageButton(game.assetManager.uiSkin, "image_button_close_white");
        button_close.setSize(120 * hudWidth / 1080, 120 * hudWidth / 1080);
        button_close.getImageCell().size(54 * hudWidth / 1080, 54 * hudWidth / 1080);
        button_close.align(Align.right);
        button_close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.onCloseClicked();
            }
        });
        button_close.addListener(game.buttonSoundListener);
        return button_close;
    }

    private Label createDescriptionLabel(MazeGame game, float hudWidth) {
        // Description text comes from the text manager by key, wrapped and centred; its width
        // comes from the cell's preferred width set in the constructor.
        Label label_description = new Label(game.textManager.getText("upgrade.description"), game.assetManager.uiSkin, "medium_label_extra_line_spacing");
        label_description.setWrap(true);
        label_description.setAlignment(Align.center);
        return label_description;
    }

    private Image createTitleImage(MazeGame game, float hudWidth) {
        // The logo is sized from the 1080 reference, so it is 816 by 82 at a HUD width of 1080.
        Image image_title = new Image(game.assetManager.uiSkin.getDrawable("logo"));
        image_title.setSize(816 * hudWidth / 1080, 82 * hudWidth / 1080);
        return image_title;
    }

    /**
     * Runs only when no action is pending, so repeated calls during the exit slide, or while the
     * init slide is still playing, are ignored. It snaps the window to the stage centre, moves it
     * to y = -height over 0.75 s with swingIn, and then calls close to detach it.
     */
    public void end() {
        if (getActions().size == 0) {
            setPosition(stage.getWidth() * 0.5f - getWidth() * 0.5f, stage.getHeight() * 0.5f - getHeight() * 0.5f);
            addAction(sequence(moveTo(getX(), -getHeight(), 0.75f, Interpolation.swingIn), run(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            })));
        }
    }

    /**
     * Clearing actions cancels a running exit slide, so its queued close never runs and cannot
     * remove the window just shown. The window starts half its height above the stage top and
     * moves to the centre. For a 1920-high stage and a 1710-high window, y goes from 1920 + 855 =
     * 2775 down to 960 - 855 = 105 over 0.75 s.
     */
    public void init() {
        if (game != null) {
            game.trackerManager.trackUpgradeScreenDisplayed();
        }
        clearActions();
        setPosition(stage.getWidth() * 0.5f - getWidth() * 0.5f, stage.getHeight() + getHeight() * 0.5f);
        addAction(moveTo(stage.getWidth() * 0.5f - getWidth() * 0.5f, stage.getHeight() * 0.5f - getHeight() * 0.5f, 0.75f, Interpolation.swingOut));
        stage.addActor(this);
    }

    /**
     * Callback for the owner of the window, fired only by the close button.
     */
    public interface Listener {
        void onCloseClicked();
    }
}
