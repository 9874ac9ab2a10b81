/*
 * Builds a modal popup that offers extra hints in up to three ways: a video option, shown only
 * when the save data allows ads; a paid pack, whose price is looked up in the stored in-app
 * product list; and a more-options text link. A close button sits above them. Each control only
 * reports its click to the listener given at construction and plays the shared button sound, so
 * hiding the window is left to whoever calls end. init slides the window down from above the HUD
 * stage to its centre, and end slides it off the bottom and then detaches it.
 */
package com.symenia.games.classic.maze.labyrinth.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.screen.Screen;
import com.symenia.iap.ProductGO;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class MoreHintsRVWindow extends Window {

    /**
     * Receives every click; set once in the constructor and read by the anonymous click handlers.
     */
    private MoreHintsRVListener listener;
    /**
     * HUD stage that init and end centre the window on and that init adds it to.
     */
    private Stage stage;

    /**
     * Sizes are given in a 1080-wide reference layout and scaled by hudWidth/1080. With hudWidth
     * 720 the window is 720 by 666.7 and a padding of 25 becomes 16.7. The cast needs
     * game.getScreen() to be a Screen when this runs.
     */
    public MoreHintsRVWindow (final MazeGame game, MoreHintsRVListener listener) {
        super("", game.assetManager.uiSkin, "window_purchase");
        this.listener = listener;
        stage = game.hudStage;
        final float hudWidth = ((Screen)game.getScreen()).hudWidth;

        setModal(true);
        setMovable(false);
        // Turned off so the slide-in from above the stage and the slide-out below it are not
        // clamped back inside the stage bounds.
        setKeepWithinStage(false);
        setSize(1080 * hudWidth / 1080f, 1000 * hudWidth / 1080f);

        Label titleLabel = new Label(game.textManager.getText("moreHintsRv.title"), game.assetManager.uiSkin, "big_white_label");
        titleLabel.setAlignment(Align.center);

        // Always built, but only added to the table when ads are allowed.
        Button videoButton = createVideoButton(game, hudWidth);
        Button purchaseButton = createPurchaseButton(game, hudWidth);
        Label moreOptionsLabel = createMoreOptionsLabel(game);
        ImageButton closeButton = createCloseButton(game, hudWidth);

        float padding = 25 * hudWidth / 1080f;

        // Each row holds one control: the close button aligned right, then the title, the optional
        // video button, the purchase button and the more-options label.
        this.add(closeButton).size(closeButton.getWidth(), closeButton.getHeight()).align(Align.right);
        row();
        this.add(titleLabel).padBottom(padding);
        // Without this row, the purchase button follows the title directly.
        if (game.saveDataManager.canShowAds()) {
            row();
            // pad takes top, left, bottom, right, so the button gets double padding on the left
            // and bottom and single padding on the right.
            this.add(videoButton).fill().pad(0, padding*2, padding*2, padding);
        }
        row();
        this.add(purchaseButton).fill().pad(0, padding*2, padding*2, padding);
        row();
        this.add(moreOptionsLabel).padBottom(padding);
        row();
    }

    /**
     * Runs when the slide-out finishes; the parent check makes it do nothing if the window is
     * already detached.
     */
    private void close() {
        if (this.getParent() != null) {
            this.getParent().removeActor(this);
        }
    }

    /**
     * The button is 100 scaled units square with an 80-unit icon, e.g. 66.7 and 53.3 at hudWidth
     * 720.
     */
    private ImageButton createCloseButton(final MazeGame game, float hudWidth) {
        ImageButton closeButton = new ImageButton(game.assetManager.uiSkin, "image_button_close_white_circled");
        float buttonSize = 100 * hudWidth / 1080f;
        closeButton.setSize(buttonSize, buttonSize);
        closeButton.getImageCell().size(80 * hudWidth / 1080f, 80 * hudWidth / 1080f);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                listener.closeButtonPressed();
            }
        });
        closeButton.addListener(game.buttonSoundListener);
        return closeButton;
    }

    /**
     * A plain label with a click listener, so it behaves as a text link.
     */
    private Label createMoreOptionsLabel(final MazeGame game) {
        Label moreOptionsLabel = new Label(game.textManager.getText("moreHintsRv.moreOptions"), game.assetManager.uiSkin, "medium_white_label");
        moreOptionsLabel.setAlignment(Align.center);
        moreOptionsLabel.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                listener.moreOptionsButtonPressed();
            }
        });
        moreOptionsLabel.addListener(game.buttonSoundListener);
        return moreOptionsLabel;
    }

    /**
     * Icon, caption and price sit side by side in one row, each padded on every side.
     */
    private Button createPurchaseButton(final MazeGame game, float hudWidth) {
        Button purchaseButton = new Button(game.assetManager.uiSkin, "button_setting");
        purchaseButton.setSize(1080 * hudWidth / 1080f, 227 * hudWidth / 1080f);
        Image purchaseButtonImage = new Image(game.assetManager.uiSkin.getDrawable("purchase_5_bubble"));
        purchaseButtonImage.setAlign(Align.topLeft);
        Label purchaseButtonLabel = new Label(game.textManager.getText("moreHintsRv.purchase"), game.assetManager.uiSkin, "big_label");
        // If the product is not in the stored list, the price label shows an empty string rather
        // than failing.
        ProductGO product = findProductById(game, "com.symenia.games.classic.maze.labyrinth.5hintsv2");
        String priceString = product != null ? product.price : "";
        Label purchaseButtonPriceLabel = new Label(priceString, game.assetManager.uiSkin, "small_label");
        float padding = 25 * hudWidth / 1080f;
        purchaseButton.add(purchaseButtonImage).pad(padding, padding, padding, padding);
        purchaseButton.add(purchaseButtonLabel).pad(padding, padding, padding, padding);
        purchaseButton.add(purchaseButtonPriceLabel).pad(padding, padding, padding, padding);
        purchaseButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                listener.purchaseHintsButtonPressed();
            }
        });
        purchaseButton.addListener(game.buttonSoundListener);
        return purchaseButton;
    }

    /**
     * Same layout as the purchase button, but with no price cell.
     */
    private Button createVideoButton(final MazeGame game, float hudWidth) {
        Button videoButton = new Button(game.assetManager.uiSkin, "button_setting");
        videoButton.setSize(1080 * hudWidth / 1080f, 227 * hudWidth / 1080f);
        Image videoButtonImage = new Image(game.assetManager.uiSkin.getDrawable("rewarded_video_reverse_colors"));
        videoButtonImage.setAlign(Align.topLeft);
        Label videoButtonLabel = new Label(game.textManager.getText("moreHintsRv.watchVideo"), game.assetManager.uiSkin, "big_label");
        float padding = 25 * hudWidth / 1080f;
        videoButton.add(videoButtonImage).pad(padding, padding, padding, padding);
        videoButton.add(videoButtonLabel).pad(padding, padding, padding, padding);
        videoButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                listener.watchVideoButtonPressed();
            }
        });
        videoButton.addListener(game.buttonSoundListener);
        return videoButton;
    }

    /**
     * Linear search of the stored product list by exact id. Returns the first match, or null when
     * the list is null or no id matches.
     */
    private ProductGO findProductById(MazeGame game, String productId) {
        Array<ProductGO> products = game.saveDataManager.getIAPData();
        if (products != null) {
            for (ProductGO product : products) {
                if (product.productId.equals(productId)) {
                    return product;
                }
            }
        }
        return null;
    }


    /**
     * Ignored while any action is running, such as the slide-in from init, so repeated calls
     * cannot stack animations. Otherwise it snaps to centre and swings down to y = -height over
     * 0.75 s, then removes the window.
     */
    public void end () {
        if (getActions().size == 0) {
            setPosition(stage.getWidth() / 2 - getWidth() / 2, stage.getHeight() / 2 - getHeight() / 2);
            addAction(sequence(moveTo(getX(), -getHeight(), 0.75f, Interpolation.swingIn), run(new Runnable() {
                @Override
                public void run () {
                    close();
                }
            })));
        }
    }

    /**
     * Clearing actions first stops a running slide-out from detaching the window just after it is
     * shown again. The start y of stageHeight + height/2 puts it fully above the stage: with a
     * 1920-high stage and a 1000-high window it starts at 2420 and ends at 460.
     */
    public void init () {
        clearActions();
        setPosition(stage.getWidth() / 2 - getWidth() / 2, stage.getHeight() + getHeight() / 2);
        addAction(moveTo(stage.getWidth() / 2 - getWidth() / 2, stage.getHeight() / 2 - getHeight() / 2, 0.75f, Interpolation.swingOut));
        stage.addActor(this);
    }

    /**
     * Each callback matches one control; implementers decide what happens, including whether to
     * call end.
     */
    public interface MoreHintsRVListener {
        void closeButtonPressed();
        void purchaseHintsButtonPressed();
        void watchVideoButtonPressed();
        void moreOptionsButtonPressed();
    }
}
