/*
 * Builds a modal "what's new" window that presents a single feature with a title, an image, a
 * heading, wrapped description text and a try-now button. Texts come from the game's text manager
 * by key, and images come from the UI skin. The constructor asks private factory methods for each
 * widget and stacks them in table rows, with every size given in 1080-unit design space scaled by
 * the screen's hudWidth. Button clicks go only to the Listener, which decides whether to call
 * end(). init() slides the window in from above the HUD stage, and end() slides it out below and
 * then detaches it.
 */
package com.symenia.games.classic.maze.labyrinth.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.screen.Screen;

public class WhatsNewWindow extends Window {

    private final Stage stage;
    private final Listener listener;

    public WhatsNewWindow(MazeGame game, Listener listener) {
        super("", game.assetManager.uiSkin, "window_upgrade");
        this.stage = game.hudStage;
        this.listener = listener;
        // With hudWidth 720, the 858 by 1287 window becomes 572 by 858.
        final float hudWidth = ((Screen) (game.getScreen())).hudWidth;

        this.setModal(true);
        this.setMovable(false);
        // Clamping is off so the window can sit fully off-stage at the start of init() and the end
        // of end().
        this.setKeepWithinStage(false);
        this.setSize(
            858f * hudWidth / 1080f,
            1287f * hudWidth / 1080f
        );

        ImageButton closeButton = createCloseButton(game, hudWidth);
        Image logoImage = new Image(game.assetManager.uiSkin.getDrawable("ic_launcher"));
        logoImage.setSize(200f * hudWidth / 1080f, 200f * hudWidth / 1080f);
        HorizontalGroup titleGroup = createTitle(game, hudWidth);
        Image featureImage = createFeatureImage(game, hudWidth);
        Label featureTitleLabel = createFeatureTitleLabel(game, hudWidth);
        Label featureDescriptionLabel = createFeatureDescriptionLabel(game, hudWidth);
        TextButton tryNowButton = createPlayButton(game, hudWidth);

        // Cells take each widget's own size, because the table sets child bounds from its cells
        // rather than keeping sizes set beforehand. The close button sits at the top right of its
        // cell, inset by 30 scaled units.
        this.add(closeButton).size(closeButton.getWidth(), closeButton.getHeight()).top().right()
            .padTop(30f * hudWidth / 1080f).padRight(30f * hudWidth / 1080f);
        this.row();
        this.add(titleGroup).size(titleGroup.getWidth(), titleGroup.getHeight());
        this.row();

        this.add(featureImage)
            .size(featureImage.getWidth(), featureImage.getHeight()).align(Align.center)
            .padTop(20f * hudWidth / 1080f)
            .padBottom(20f * hudWidth / 1080f);
        this.row();

        this.add(featureTitleLabel)
            .size(featureTitleLabel.getWidth(), featureTitleLabel.getHeight())
            .align(Align.center);
        this.row();
        // A wrapping label reports no preferred width of its own, so this cell width of 787 scaled
        // units is what makes the description wrap within the window.
        this.add(featureDescriptionLabel)
            .colspan(3)
            .prefWidth(787f * hudWidth / 1080f);
        this.row();
        this.add(tryNowButton)
            .size(tryNowButton.getWidth(), tryNowButton.getHeight())
            .align(Align.center)
            .padTop(50f * hudWidth / 1080f)
            .padBottom(60f * hudWidth / 1080f);
        this.row();
    }

    /**
     * Detaches only when a parent exists, so it is a no-op after the window has already been
     * removed.
     */
    private void close() {
        if (this.getParent() != null)
            this.getParent().removeActor(this);
    }

    /**
     * A 120-unit square hit area surrounds a 54-unit icon. The click is forwarded to the listener
     * and the shared button sound plays through a second listener.
     */
    private ImageButton createCloseButton(MazeGame game, float hudWidth) {
        ImageButton closeButton = new ImageButton(game.assetManager.uiSkin, "image_button_close_white");
        closeButton.setSize(
            120f * hudWidth / 1080f,
            120f * hudWidth / 1080f
        );
        closeButton.getImageCell().size(
            54f * hudWidth / 1080f,
            54f * hudWidth / 1080f
        );

        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.onCloseClicked();
            }
        });
        closeButton.addListener(game.buttonSoundListener);

        return closeButton;
    }

    /**
     * Wrapping and centre alignment take effect once the table gives the label its width.
     */
    private Label createFeatureDescriptionLabel(MazeGame game, float hudWidth) {
        Label featureDescriptionLabel = new Label(
            game.textManager.getText("whatsNewWindow.featureDescription"),
            game.assetManager.uiSkin, "medium_label_extra_line_spacing"
        );
        featureDescriptionLabel.setWrap(true);
        featureDescriptionLabel.setAlignment(Align.center);
        return featureDescriptionLabel;
    }

    /**
     * Sized at 545 by 444 design units; the constructor copies this size into the image's cell.
     */
    private Image createFeatureImage(MazeGame game, float hudWidth) {
        Image featureImage = new Image(game.assetManager.uiSkin.getDrawable("mirror_mode_icon"));
        float featureImageWidth = 545f * hudWidth / 1080f;
        float featureImageHeight = 444f * hudWidth / 1080f;
        featureImage.setSize(featureImageWidth, featureImageHeight);
        return featureImage;
    }

    private Label createFeatureTitleLabel(MazeGame game, float hudWidth) {
        return new Label(
            game.textManager.getText("whatsNewWindow.featureTitle"),
            game.assetManager.uiSkin, "big_label"
        );
    }

    /**
     * Sized at 668 by 141 design units. The click reaches the caller only through onPlayClicked.
     */
    private TextButton createPlayButton(MazeGame game, float hudWidth) {
        final TextButton tryNowButton = new TextButton(
            game.textManager.getText("categoryunlocked.trynow"),
            game.assetManager.uiSkin, "button_whats_new_try_now"
        );
        tryNowButton.setSize(
            668f * hudWidth / 1080f,
            141f * hudWidth / 1080f
        );
        tryNowButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                listener.onPlayClicked();
            }
        });
        tryNowButton.addListener(game.buttonSoundListener);
        return tryNowButton;
    }

    /**
     * The title is two separately keyed labels laid side by side with 25 scaled units of space
     * between them. They are centred in a 900 by 80 box, which the constructor uses as the cell
     * size.
     */
    private HorizontalGroup createTitle(MazeGame game, float hudWidth) {
        final HorizontalGroup titleGroup = new HorizontalGroup();
        Label titleLabelA = new Label(
            game.textManager.getText("whatsNewWindow.title1"),
            game.assetManager.uiSkin, "big_label"
        );
        Label titleLabelB = new Label(
            game.textManager.getText("whatsNewWindow.title2"),
            game.assetManager.uiSkin, "big_label"
        );
        titleGroup.setSize(
            900f * hudWidth / 1080f,
            80f * hudWidth / 1080f
        );
        titleGroup.align(Align.center);
        titleGroup.space(25f * hudWidth / 1080f);
        titleGroup.addActor(titleLabelA);
        titleGroup.addActor(titleLabelB);
        return titleGroup;
    }

    public void end() {
        // Ignored while any action is running, which covers both the entry slide and an exit
        // already under way. Otherwise the window snaps to the centre, swings below the stage over
        // 0.75 s, and the final run action removes it.
        if (getActions().size == 0) {
            this.setPosition(
                stage.getWidth() * 0.5f - getWidth() * 0.5f,
                stage.getHeight() * 0.5f - getHeight() * 0.5f
            );
            this.addAction(Actions.sequence(
                Actions.moveTo(getX(), -getHeight(), 0.75f, Interpolation.swingIn),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                })
            ));
        }
    }

    public void init() {
        // Clearing actions drops any exit still running, so the removal it would trigger cannot
        // fire after the window has been shown again.
        this.clearActions();
        // The start y is the stage height plus half the window height, so the window begins off
        // the top and swings out to the centre.
        this.setPosition(
            stage.getWidth() * 0.5f - getWidth() * 0.5f,
            stage.getHeight() + this.getHeight() * 0.5f
        );
        this.addAction(
            Actions.moveTo(
                stage.getWidth() * 0.5f - getWidth() * 0.5f,
                stage.getHeight() * 0.5f - getHeight() * 0.5f,
                0.75f, Interpolation.swingOut
            )
        );
        // Added last, once the position and entry action are set, so the window first appears
        // already placed above the stage.
        stage.addActor(this);
    }

    /**
     * Interface to listen to click events.
     */
    public interface Listener {
        /**
         * Called when the close button is clicked.
         */
        void onCloseClicked();

        /**
         * Called when the play button is clicked.
         */
        void onPlayClicked();
    }
}
