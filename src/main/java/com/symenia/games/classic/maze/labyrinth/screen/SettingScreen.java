/*
 * Builds the settings menu on the shared HUD stage. The base layout comes first, then a scrollable
 * table of large buttons, a decor image and a block of text links below them. Button sizes and
 * paddings are given for a 1080-wide reference and scaled by hudWidth. The on-screen controls
 * button reads and writes the saved setting directly and recolours its on/off labels to match.
 * render clears with the background colour and then acts and draws the HUD stage; back returns to
 * TitleScreen.
 */
package com.symenia.games.classic.maze.labyrinth.screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.symenia.games.classic.maze.labyrinth.MazeGame;

public class SettingScreen extends BaseSettingsScreen {
    /**
     * Wraps the whole settings table so content taller than the available area can scroll.
     */
    protected ScrollPane scrollPane;

    public SettingScreen(MazeGame game) {
        super(game);
        buildStage();
    }

    /**
     * buildSettingsLayout(0) runs first, and the table's height is then taken from buttonTable's y
     * position.
     */
    private void buildStage() {
        buildSettingsLayout(0);

        Table table = new Table();
        // The height runs from the bottom up to buttonTable, less 140/720 of hudWidth, and the
        // table is lifted by getTopOffset on the same 720 scale. For example, with hudWidth 720
        // and buttonTable at y 1100, the height is 960.
        table.setSize(hudWidth, buttonTable.getY() - hudWidth * 140 / 720);
        table.setPosition(0, hudWidth * getTopOffset() / 720);

        // Buttons stack top to bottom in the order they are added, because newButton and
        // setupToggleControlsButton end each row.
        Button button = newButton(table, "settingMenu.customize");
        button.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.setScreen(new CharacterScreen(game));
            }
        });

        setupToggleControlsButton(table);

        button = newButton(table, "settingMenu.support");
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Android opens the page through systemUtils with both extra arguments null; other
                // platforms use Gdx.net.openURI.
                if (Gdx.app.getType() == Application.ApplicationType.Android) {
                    game.systemUtils.openUrl("https://support.example/hc/en-us",
                            null,
                            null);
                } else {
                    Gdx.net.openURI("https://support.example/hc/en-us");
                }
            }
        });

        // The more-games button exists only when the player is not on play pass; a click opens the
        // platform store page and then records the click with the tracker.
        if (!game.saveDataManager.isPlayPass()) {
            button = newButton(table, "settingMenu.moreGames");
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (Gdx.app.getType() == Application.ApplicationType.Android) {
                        game.systemUtils.openUrl("https://play.google.com/store/apps/dev?id=0000000000000000000",
                                null,
                                null);
                    } else {
                        Gdx.net.openURI("https://itunes.apple.com/us/developer/example-developer/id0000000000");
                    }
                    game.trackerManager.trackMoreGamesClicked();
                }
            });
        }

        button = newButton(table, "settingMenu.rate");
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The rate action is delegated to the game.
                game.gotoRateUsPage();
            }
        });

        setupTermsAndPrivacy(table);

        // The scroll pane takes the table's own bounds, so it covers the same area the table was
        // sized for.
        scrollPane = new ScrollPane(table);
        scrollPane.setBounds(table.getX(), table.getY(), table.getWidth(), table.getHeight());
        game.hudStage.addActor(scrollPane);
    }

    /**
     * Adds a setting button of 756×227 reference size to the table and returns it so the caller
     * can attach a listener; hudWidth 720 gives about 504×151. The centred label matches the
     * button size, and an expanding empty cell is placed before it. Each button takes its own row
     * with 25 reference units of padding below.
     */
    private Button newButton (Table table, String s){
        Button button = new Button(game.assetManager.uiSkin, "button_setting");
        button.setSize(756 * hudWidth / 1080, 227 * hudWidth / 1080);
        Label label = new Label(game.textManager.getText(s), game.assetManager.uiSkin, "big_label");
        label.setSize(button.getWidth(), button.getHeight());
        label.setAlignment(Align.center);
        button.add().expand().fill();
        button.add(label).size(label.getWidth(), label.getHeight());
        table.add(button).size(button.getWidth(), button.getHeight()).padBottom(25 * hudWidth / 1080);
        table.row();

        return button;
    }

    /**
     * Each text label works as a link: a ClickListener runs its action and an InputListener turns
     * it black on press and back to white on release.
     */
    private void setupTermsAndPrivacy(Table table) {

        Label contactUsLabel = new Label(game.textManager.getText("settingMenu.contactUs"),
                game.assetManager.uiSkin, "small_label");
        contactUsLabel.setAlignment(Align.center);
        Label privacyPolicyButton = new Label(game.textManager.getText("settingMenu.privacyPolicy"),
                game.assetManager.uiSkin, "small_label");
        Label termsOfUseButton = new Label(game.textManager.getText("settingMenu.termsOfService"),
                game.assetManager.uiSkin, "small_label");
        // Separator placed between the privacy policy and terms links on one horizontal line.
        Label pipeLabel = new Label(" | ", game.assetManager.uiSkin, "small_label");
        Label copyright = new Label(game.textManager.getText("settingMenu.copyright"), game.assetManager.uiSkin, "small_label");
        copyright.setAlignment(Align.center);
        // This label's text comes from ivory rather than the text manager, unlike the other
        // labels.
        Label privacyCenterLabel = new Label(game.ivory.privacyCenterLabel(),
                game.assetManager.uiSkin, "small_label");
        privacyCenterLabel.setAlignment(Align.center);
        Label acknowledgements = new Label(game.textManager.getText("settingMenu.acknowledgements"),
                game.assetManager.uiSkin, "small_label");
        acknowledgements.setAlignment(Align.center);


        contactUsLabel.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.systemUtils.contactSupport();
            }
        });
        // touchDown returns true so this listener also gets the matching touchUp and can restore
        // white wherever the finger is lifted.
        contactUsLabel.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                contactUsLabel.setColor(game.assetManager.colorsMap.get("black"));
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                contactUsLabel.setColor(game.assetManager.colorsMap.get("white"));
            }
        });

        privacyPolicyButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.ivory.openPrivacyPolicyUrl();
            }
        });
        privacyPolicyButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                privacyPolicyButton.setColor(game.assetManager.colorsMap.get("black"));
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                privacyPolicyButton.setColor(game.assetManager.colorsMap.get("white"));
            }
        });

        termsOfUseButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Same platform split as the support button: systemUtils on Android,
                // Gdx.net.openURI elsewhere.
                if (Gdx.app.getType() == Application.ApplicationType.Android) {
                    game.systemUtils.openUrl("https://publisher.example/terms-of-service", null, null);
                } else {
                    Gdx.net.openURI("https://publisher.example/terms-of-service");
                }
            }
        });
        termsOfUseButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                termsOfUseButton.setColor(game.assetManager.colorsMap.get("black"));
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                termsOfUseButton.setColor(game.assetManager.colorsMap.get("white"));
            }
        });

        privacyCenterLabel.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.ivory.openPrivacyCenter();
            }
        });
        privacyCenterLabel.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                privacyCenterLabel.setColor(game.assetManager.colorsMap.get("black"));
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                privacyCenterLabel.setColor(game.assetManager.colorsMap.get("white"));
            }
        });


        acknowledgements.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.systemUtils.showAcknowledgements();
            }
        });
        acknowledgements.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                acknowledgements.setColor(game.assetManager.colorsMap.get("black"));
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                acknowledgements.setColor(game.assetManager.colorsMap.get("white"));
            }
        });

        // The decor image sits between the buttons and the links, with 40 reference units of
        // padding above.
        Image decor = new Image(game.assetManager.uiSkin.newDrawable("settings_decor"));
        decor.setAlign(Align.center);
        table.add(decor).padTop(40 * hudWidth / 1080);
        table.row();

        Group linkGroup = new HorizontalGroup();
        linkGroup.addActor(privacyPolicyButton);
        linkGroup.addActor(pipeLabel);
        linkGroup.addActor(termsOfUseButton);

        Table linkTable = new Table();
        linkTable.add(contactUsLabel).size(contactUsLabel.getWidth(), contactUsLabel.getHeight());
        linkTable.row();
        linkTable.add(linkGroup);
        linkTable.row();
        linkTable.add(privacyCenterLabel).size(privacyCenterLabel.getWidth(), privacyCenterLabel.getHeight());
        linkTable.row();
        linkTable.add(acknowledgements).size(acknowledgements.getWidth(), acknowledgements.getHeight());
        linkTable.row();
        linkTable.add(copyright).size(copyright.getWidth(), copyright.getHeight());
        linkTable.row();
        // Adds 60 reference units of space between the decor and the link block.
        linkTable.padTop(60 * hudWidth / 1080);

        table.add(linkTable);
    }

    /**
     * Builds a two-row button: the title on top and an "on / off" line beneath it. The active
     * option is white and the other is white_transparent. The button uses the same 756×227
     * reference size and bottom padding as newButton.
     */
    private void setupToggleControlsButton(Table table) {
        Button onScreeControlsButton = new Button(game.assetManager.uiSkin, "button_setting");
        onScreeControlsButton.setSize(756 * hudWidth / 1080, 227 * hudWidth / 1080);
        Label onScreenLabel = new Label(game.textManager.getText("settingMenu.onScreenControls"),
                game.assetManager.uiSkin, "big_label");
        onScreenLabel.setSize(onScreeControlsButton.getWidth(), 80 * hudWidth / 1080);
        onScreenLabel.setAlignment(Align.center);
        HorizontalGroup horizontalGroup = new HorizontalGroup();
        horizontalGroup.setSize(onScreeControlsButton.getWidth(), 80 * hudWidth / 1080);
        // Sets the starting colours only; the click handler reads the saved value again instead of
        // using this captured one.
        boolean isOnScreenControlsEnabled = game.saveDataManager.isOnScreenControlsEnabled();
        Label onLabel = new Label(game.textManager.getText("on"),
                game.assetManager.uiSkin, "big_label");
        onLabel.setColor(toggleColor(isOnScreenControlsEnabled));
        Label slashLabel = new Label(" / ", game.assetManager.uiSkin, "big_label");
        slashLabel.setAlignment(Align.center);
        Label offLabel = new Label(game.textManager.getText("off"),
                game.assetManager.uiSkin, "big_label");
        offLabel.setColor(toggleColor(!isOnScreenControlsEnabled));
        horizontalGroup.addActor(onLabel);
        horizontalGroup.addActor(slashLabel);
        horizontalGroup.addActor(offLabel);
        onScreeControlsButton.add(onScreenLabel).size(onScreenLabel.getWidth(),
                onScreenLabel.getHeight());
        onScreeControlsButton.row();
        onScreeControlsButton.add(horizontalGroup);
        // Flips the saved setting and recolours from the value read just before the flip. For
        // example, if the value was true, it is saved as false, "on" dims and "off" turns white.
        onScreeControlsButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                boolean isOnScreenControlsEnabled = game.saveDataManager.isOnScreenControlsEnabled();
                game.saveDataManager.setOnScreenControlsEnabled(!isOnScreenControlsEnabled);
                onLabel.setColor(toggleColor(!isOnScreenControlsEnabled));
                offLabel.setColor(toggleColor(isOnScreenControlsEnabled));
            }
        });
        table.add(onScreeControlsButton).size(onScreeControlsButton.getWidth(), onScreeControlsButton.getHeight())
                .padBottom(25 * hudWidth / 1080);
        table.row();
    }

    /**
     * Maps true to white and false to white_transparent from the asset colour map.
     */
    private Color toggleColor(boolean isOn) {
        return isOn
                ? game.assetManager.colorsMap.get("white")
                : game.assetManager.colorsMap.get("white_transparent");
    }

    /**
     * Returns to TitleScreen with the single-argument constructor, not the two-argument form the
     * loading screen uses.
     */
    @Override
    public void backButtonPressed() {
        super.backButtonPressed();
        game.setScreen(new TitleScreen(game));
    }

    /**
     * Clears to backgroundColor, including its alpha, after super.render, then advances and draws
     * the HUD stage that holds the whole menu.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        // clear the screen with the background color
        Gdx.graphics.getGL20().glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
        Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        game.hudStage.act(delta);
        game.hudStage.draw();
    }


    /**
     * Adds nothing beyond the base class's show.
     */
    @Override
    public void show() {
        super.show();
    }
}
