/*
 * Shows the in-app shop as a scrollable column of buy buttons on the shared HUD stage. Each button
 * is labelled with a price taken from the saved IAP product list, matched by a product id that
 * differs by platform. A click opens a wait window, pauses the prestitial manager and, one second
 * later, asks the IAP manager to buy the product. The purchase listener then closes the window and
 * either resumes the prestitial manager on error or grants hints and disables ads on success. A
 * no-ads purchase also calls removeNoAdsButton to take that row out of the table.
 */
package com.symenia.games.classic.maze.labyrinth.screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.ui.PleaseWaitWindow;
import com.symenia.iap.IAPPurchaseListener;
import com.symenia.iap.ProductGO;

public class ShopingScreen extends BaseSettingsScreen {
    // Currency symbols that are replaced by the ISO currency code in Android prices
    private static final String[] problematicCurrencies = {"₫", "₹", "₪"};
    
    /**
     * Table of buy buttons that sits inside scrollPane; removeNoAdsButton edits it after a no-ads
     * purchase.
     */
    Table buttonTable2;
    PleaseWaitWindow pleaseWaitWindow;
    /**
     * noAdsButton is a field so removeNoAdsButton can reach it later; rectButton is reused as
     * scratch, and each new price box overwrites the last one.
     */
    private Button noAdsButton, rectButton;
    /**
     * Reassigned for every button, so afterwards it holds only the last label built.
     */
    private Label priceTag;
    /**
     * Each price stays null when its product id is not in the saved list, when the list is null,
     * or when the platform is neither Android nor iOS.
     */
    private String noAdPrice, fiveHintPrice, twentyFiveHintPrice, hundredHintPrice, twoHundredFiftyHintPrice;
    private ScrollPane scrollPane;
    
    /**
     * Replaces the first matching currency symbol in the price with the product's
     * currency code followed by a space.
     */
    private String adjustPrice(ProductGO product) {
        // String.replace swaps every occurrence of the matched symbol, so "₹80.00" with code "INR"
        // becomes "INR 80.00"; a price with none of the symbols is returned unchanged.
        for (String currency : problematicCurrencies) {
            if (product.price.contains(currency)) {
                return product.price.replace(currency, product.price_currency_code + " ");
            }
        }
        return product.price;
    }

    public ShopingScreen(final MazeGame game) {
        super(game);
        // The whole UI is built once here, so the price labels show the saved product data as it
        // is at construction time.
        buildStage();
    }

    private void buildStage () {
        pleaseWaitWindow = new PleaseWaitWindow(game);

        // Must run before buttonTable2 is sized, because that size reads buttonTable.getY().
        buildSettingsLayout(1);

        // A null list skips the matching loop and leaves every price field null.
        Array<ProductGO> productList = game.saveDataManager.getIAPData();

        if (productList != null) {
            for (int i=0; i<productList.size; i++) {
                // Android prices go through adjustPrice and iOS prices are used raw; the 100 and
                // 250 hint products use the same id on both platforms.
                if (Gdx.app.getType() == Application.ApplicationType.Android) {
                    if (productList.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.removeads")) {
                        noAdPrice = adjustPrice(productList.get(i));
                    } else if (productList.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.5hintsv2")) {
                        fiveHintPrice = adjustPrice(productList.get(i));
                    } else if (productList.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.25hintsv2")) {
                        twentyFiveHintPrice = adjustPrice(productList.get(i));
                    } else if (productList.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.100hintsv2")) {
                        hundredHintPrice = adjustPrice(productList.get(i));
                    } else if (productList.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.250hintsv2")) {
                        twoHundredFiftyHintPrice = adjustPrice(productList.get(i));
                    }
                } else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                    if (productList.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.noads")) {
                        noAdPrice = productList.get(i).price;
                    } else if (productList.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.5hints")) {
                        fiveHintPrice = productList.get(i).price;
                    } else if (productList.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.25hints")) {
                        twentyFiveHintPrice = productList.get(i).price;
                    } else if (productList.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.100hintsv2")) {
                        hundredHintPrice = productList.get(i).price;
                    } else if (productList.get(i).productId.equals("com.symenia.games.classic.maze.labyrinth.250hintsv2")) {
                        twoHundredFiftyHintPrice = productList.get(i).price;
                    }
                }
            }
        }

        buttonTable2 = new Table();
        // The height runs from the top of buttonTable down to a margin scaled against a 720-wide
        // reference, e.g. a margin of 140 when hudWidth is 720.
        buttonTable2.setSize(hudWidth, buttonTable.getY() - hudWidth * 140 / 720);
        // The bottom offset from the base class is scaled the same way; the button sizes below use
        // a 1080 reference instead, so at hudWidth 1080 a button is 756 by 227 with a 25 gap.
        buttonTable2.setPosition(0, hudWidth * getBottomOffset() / 720);

        noAdsButton = new Button(game.assetManager.uiSkin, "button_buy_one");
        rectButton = new Button(game.assetManager.uiSkin, "button_rectangle");
        priceTag = new Label(noAdPrice, game.assetManager.uiSkin, "tiny_label");
        priceTag.setAlignment(Align.center);
        // The price label sits inside a rectangle-styled button, padded 10/1080 of the HUD width
        // on each side.
        rectButton.add(priceTag).padRight(hudWidth * 10 / 1080).padLeft(hudWidth * 10 / 1080);
        noAdsButton.addListener(game.buttonSoundListener);
        noAdsButton.setSize(hudWidth * 756 / 1080, hudWidth * 227 / 1080);
        // The empty expanding cell takes up the spare width, which pushes the price box to the
        // right edge of the buy button.
        noAdsButton.add().expand().fill();
        noAdsButton.add(rectButton).right().padRight(hudWidth * 65 / 1080);

        // The no-ads row is only added for players who are not ad-free; its click listener is
        // still attached below, and removeNoAdsButton checks for a parent before removing it.
        if (!game.saveDataManager.isAdFree()) {
            buttonTable2.add(noAdsButton).size(noAdsButton.getWidth(), noAdsButton.getHeight()).padBottom(hudWidth * 25 / 1080);
            buttonTable2.row();
        }

        // The four hint buttons repeat the no-ads layout with their own style and price; each is
        // added unconditionally.
        Button fiveHintsButton = new Button(game.assetManager.uiSkin, "button_buy_two");
        rectButton = new Button(game.assetManager.uiSkin, "button_rectangle");
        priceTag = new Label(fiveHintPrice, game.assetManager.uiSkin, "tiny_label");
        priceTag.setAlignment(Align.center);
        rectButton.add(priceTag).padRight(hudWidth * 10 / 1080).padLeft(hudWidth * 10 / 1080);
        fiveHintsButton.addListener(game.buttonSoundListener);
        fiveHintsButton.setSize(hudWidth * 756 / 1080, hudWidth * 227 / 1080);
        fiveHintsButton.add().expand().fill();
        fiveHintsButton.add(rectButton).right().padRight(hudWidth * 65 / 1080);
        buttonTable2.add(fiveHintsButton).size(fiveHintsButton.getWidth(), fiveHintsButton.getHeight()).padBottom(hudWidth * 25 / 1080);
        buttonTable2.row();

        Button twentyFiveHintsButton = new Button(game.assetManager.uiSkin, "button_buy_three");
        rectButton = new Button(game.assetManager.uiSkin, "button_rectangle");
        priceTag = new Label(twentyFiveHintPrice, game.assetManager.uiSkin, "tiny_label");
        priceTag.setAlignment(Align.center);
        rectButton.add(priceTag).padRight(hudWidth * 10 / 1080).padLeft(hudWidth * 10 / 1080);
        twentyFiveHintsButton.addListener(game.buttonSoundListener);
        twentyFiveHintsButton.setSize(hudWidth * 756 / 1080, hudWidth * 227 / 1080);
        twentyFiveHintsButton.add().expand().fill();
        twentyFiveHintsButton.add(rectButton).right().padRight(hudWidth * 65 / 1080);
        buttonTable2.add(twentyFiveHintsButton).size(twentyFiveHintsButton.getWidth(), twentyFiveHintsButton.getHeight()).padBottom(hudWidth * 25 / 1080);
        buttonTable2.row();

        Button hundredHintsButton = new Button(game.assetManager.uiSkin, "button_buy_four");
        rectButton = new Button(game.assetManager.uiSkin, "button_rectangle");
        priceTag = new Label(hundredHintPrice, game.assetManager.uiSkin, "tiny_label");
        priceTag.setAlignment(Align.center);
        rectButton.add(priceTag).padRight(hudWidth * 10 / 1080).padLeft(hudWidth * 10 / 1080);
        hundredHintsButton.addListener(game.buttonSoundListener);
        hundredHintsButton.setSize(hudWidth * 756 / 1080, hudWidth * 227 / 1080);
        hundredHintsButton.add().expand().fill();
        hundredHintsButton.add(rectButton).right().padRight(hudWidth * 65 / 1080);
        buttonTable2.add(hundredHintsButton).size(hundredHintsButton.getWidth(), hundredHintsButton.getHeight()).padBottom(hudWidth * 25 / 1080);
        buttonTable2.row();

        Button twoHundredFiftyHintsButton = new Button(game.assetManager.uiSkin, "button_buy_five");
        rectButton = new Button(game.assetManager.uiSkin, "button_rectangle");
        priceTag = new Label(twoHundredFiftyHintPrice, game.assetManager.uiSkin, "tiny_label");
        priceTag.setAlignment(Align.center);
        rectButton.add(priceTag).padRight(hudWidth * 10 / 1080).padLeft(hudWidth * 10 / 1080);
        twoHundredFiftyHintsButton.addListener(game.buttonSoundListener);
        twoHundredFiftyHintsButton.setSize(hudWidth * 756 / 1080, hudWidth * 227 / 1080);
        twoHundredFiftyHintsButton.add().expand().fill();
        twoHundredFiftyHintsButton.add(rectButton).right().padRight(hudWidth * 65 / 1080);
        buttonTable2.add(twoHundredFiftyHintsButton).size(twoHundredFiftyHintsButton.getWidth(), twoHundredFiftyHintsButton.getHeight()).padBottom(hudWidth * 25 / 1080);
        buttonTable2.row();

        // Wrap the table holding all shop buttons in a scroll pane
        scrollPane = new ScrollPane(buttonTable2);
        // The pane takes over the table's bounds, so it covers the same area and scrolls the table
        // when the rows are taller than that area.
        scrollPane.setBounds(buttonTable2.getX(), buttonTable2.getY(), buttonTable2.getWidth(), buttonTable2.getHeight());
        // Added to game.hudStage, the stage that render acts on and draws each frame.
        game.hudStage.addActor(scrollPane);

        noAdsButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // The wait window appears and the prestitial manager is paused straight away; the
                // purchase itself starts from a Timer task one second later.
                pleaseWaitWindow.init();
                game.prestitialManager.onPause();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run () {
                        String productId;

                        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                            productId = "com.symenia.games.classic.maze.labyrinth.noads";
                        } else {
                            productId = "com.symenia.games.classic.maze.labyrinth.removeads";
                        }

                        // No-ads is bought as a non-consumable, unlike the hint packs, which use
                        // purchaseConsumable.
                        game.iapManager.purchaseNonConsumable(productId, new IAPPurchaseListener() {
                            @Override
                            public void purchaseError() {
                                pleaseWaitWindow.end();
                                // Only the error path resumes the prestitial manager; on success
                                // ads are disabled instead.
                                game.prestitialManager.onResume();
                            }

                            @Override
                            public void purchaseOk(String token) {
                                pleaseWaitWindow.end();
                                game.disableAds();
                                // Takes the no-ads row out of the shop as soon as the purchase
                                // succeeds, without leaving the screen.
                                removeNoAdsButton();
                                game.trackerManager.trackAdsDisabled();
                            }
                        });
                    }
                }, 1);
            }
        });

        fiveHintsButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                pleaseWaitWindow.init();
                game.prestitialManager.onPause();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run () {
                        String productId;

                        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                            productId = "com.symenia.games.classic.maze.labyrinth.5hints";
                        } else {
                            productId = "com.symenia.games.classic.maze.labyrinth.5hintsv2";
                        }

                        // Five-hint pack: the id depends on the platform, and every non-iOS
                        // platform uses the v2 id.
                        game.iapManager.purchaseConsumable(productId, new IAPPurchaseListener() {
                            @Override
                            public void purchaseError() {
                                pleaseWaitWindow.end();
                                game.prestitialManager.onResume();
                            }

                            @Override
                            public void purchaseOk(String token) {
                                pleaseWaitWindow.end();
                                // Adds five hints to the saved count; this success path does not
                                // disable ads.
                                game.saveDataManager.addHelps(5);
                            }
                        });
                    }
                }, 1);
            }
        });

        // Same flow as the five-hint pack, with its own ids and 25 hints.
        twentyFiveHintsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                pleaseWaitWindow.init();
                game.prestitialManager.onPause();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run () {
                        String productId;

                        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                            productId = "com.symenia.games.classic.maze.labyrinth.25hints";
                        } else {
                            productId = "com.symenia.games.classic.maze.labyrinth.25hintsv2";
                        }

                        game.iapManager.purchaseConsumable(productId, new IAPPurchaseListener() {
                            @Override
                            public void purchaseError() {
                                pleaseWaitWindow.end();
                                game.prestitialManager.onResume();
                            }

                            @Override
                            public void purchaseOk(String token) {
                                pleaseWaitWindow.end();
                                game.saveDataManager.addHelps(25);
                            }
                        });
                    }
                }, 1);
            }
        });

        hundredHintsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                pleaseWaitWindow.init();
                game.prestitialManager.onPause();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run () {
                        // The same product id is requested on every platform.
                        game.iapManager.purchaseConsumable("com.symenia.games.classic.maze.labyrinth.100hintsv2", new IAPPurchaseListener() {
                            @Override
                            public void purchaseError() {
                                pleaseWaitWindow.end();
                                game.prestitialManager.onResume();
                            }

                            @Override
                            public void purchaseOk(String token) {
                                pleaseWaitWindow.end();
                                game.saveDataManager.addHelps(100);
                                // Besides adding 100 hints, a successful purchase also disables
                                // ads; the no-ads button is not removed here.
                                game.disableAds();
                            }
                        });
                    }
                }, 1);
            }
        });

        // Same flow as the 100-hint pack, with its own id and 250 hints.
        twoHundredFiftyHintsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                pleaseWaitWindow.init();
                game.prestitialManager.onPause();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run () {
                        game.iapManager.purchaseConsumable("com.symenia.games.classic.maze.labyrinth.250hintsv2", new IAPPurchaseListener() {
                            @Override
                            public void purchaseError() {
                                pleaseWaitWindow.end();
                                game.prestitialManager.onResume();
                            }

                            @Override
                            public void purchaseOk(String token) {
                                pleaseWaitWindow.end();
                                game.saveDataManager.addHelps(250);
                                // As with the 100-hint pack, success also disables ads.
                                game.disableAds();
                            }
                        });
                    }
                }, 1);
            }
        });
    }

    /**
     * Chooses between the base class's on and off sound styles using the saved sound flag.
     */
    private void updateSoundButtonStyle() {
        if (game.saveDataManager.getSoundEnabled()) {
            soundButton.setStyle(soundOnStyle);
        } else {
            soundButton.setStyle(soundOffStyle);
        }
    }

    @Override
    public void backButtonPressed() {
        super.backButtonPressed();
        // Runs the base back handling first, then replaces this screen with a new TitleScreen.
        game.setScreen(new TitleScreen(game));
    }

    public void removeNoAdsButton() {
        // If the button has no parent, the call does nothing: the button was never added because
        // the player was ad-free, or it was already removed.
        if (noAdsButton.getParent() != null) {
            noAdsButton.getCells().removeValue(buttonTable2.getCell(noAdsButton), true);
            buttonTable2.removeActor(noAdsButton);
            // Invalidating the table makes it redo its layout on the next pass.
            buttonTable2.invalidate();
        }
    }

    @Override
    public void render (float delta) {
        super.render(delta);

        // The colour buffer and depth buffer are cleared to backgroundColor every frame, after the
        // base render and before the stage draws.
        Gdx.graphics.getGL20().glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
        Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        // The stage acts before it draws, so input and actions from this frame show up in the same
        // frame.
        game.hudStage.act(delta);
        // A failure while drawing is logged rather than rethrown, so the render call returns
        // normally.
        try {
            game.hudStage.draw();
        } catch (Throwable t) {
            Gdx.app.log("ShoppingScreen", "Error drawing screen", t);
        }
    }

    @Override
    public void show() {
        super.show();
        // A screen view is reported each time the screen is shown, not only when it is first
        // built.
        game.trackerManager.sendScreenView("main_store_screen");
    }
}
