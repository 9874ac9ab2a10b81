/*
 * Builds the shared top bar for the settings and store screens on the HUD stage: a home button
 * that opens the title screen, and a row of rate, sound, settings and, without a play pass, store
 * buttons. Subclasses call buildSettingsLayout with their own tab index. That tab gets a
 * "selected" skin style and no navigation listener. The sound button toggles the saved sound flag,
 * passes it to the sound manager and swaps between two skin styles. Every size scales hudWidth
 * against a 1080-wide reference.
 */
package com.symenia.games.classic.maze.labyrinth.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.savedatamanager.SaveDataManager;

public abstract class BaseSettingsScreen extends Screen {
    protected Table buttonTable;
    protected Color backgroundColor;

    protected ImageButton soundButton;
    protected ImageButton.ImageButtonStyle soundOnStyle;
    protected ImageButton.ImageButtonStyle soundOffStyle;

    protected Button homeButton;

    /**
     * These indices are compared with selectedButton below; the style choices for the settings and
     * store buttons use the literals 0 and 1, which match them.
     */
    protected final int settingsTabIndex = 0;
    protected final int storeTabIndex = 1;

    public BaseSettingsScreen(MazeGame game) {
        super(game);
    }

    /**
     * Needs soundButton, soundOnStyle and soundOffStyle already set; buildSettingsLayout assigns
     * all three before its first call here.
     */
    private void updateSoundButtonStyle() {
        if (game.saveDataManager.getSoundEnabled()) {
            soundButton.setStyle(soundOnStyle);
        } else {
            soundButton.setStyle(soundOffStyle);
        }
    }

    protected void buildSettingsLayout(int selectedButton) {
        // Clearing the HUD stage first means a rebuild replaces the old bar instead of drawing a
        // second one over it.
        game.hudStage.clear();
        backgroundColor = game.assetManager.colorsMap.get(game.gameParams.getCategoryScreen().getBackground());

        soundOnStyle = game.assetManager.uiSkin.get("sound_on_button", ImageButton.ImageButtonStyle.class);
        soundOffStyle = game.assetManager.uiSkin.get("sound_off_button", ImageButton.ImageButtonStyle.class);

        //button bar
        buttonTable = new Table();
        // The table is 70% of hudWidth wide and 150/1080 of it tall, so a hudWidth of 1080 gives
        // 756 by 150, placed from 26% of the width and 75 units below the top safe space.
        buttonTable.setSize(hudWidth - hudWidth * 0.3F, hudWidth * 150F / 1080F);
        buttonTable.setPosition(hudWidth * 0.26F, hudHeight - hudWidth * 75F / 1080F - buttonTable.getHeight() - game.topSafeSpace);

        //home button
        homeButton = new ImageButton(game.assetManager.uiSkin, "button_settings_home");
        homeButton.setSize(hudWidth * 110F / 1080F, hudWidth * 110F / 1080F);
        // The home button is centred on 15% of the width, left of the table; with hudWidth 1080 it
        // is 110 square with its left edge at 162 - 55 = 107.
        homeButton.setPosition(hudWidth * 0.15F - homeButton.getWidth() * 0.5F, hudHeight - hudWidth * 60F / 1080F - buttonTable.getHeight() - game.topSafeSpace);


        homeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.setScreen(new TitleScreen(game));
            }
        });
        homeButton.addListener(game.buttonSoundListener);

        ImageButton rateButton = new ImageButton(game.assetManager.uiSkin, "rateus_button");
        soundButton = new ImageButton(game.assetManager.uiSkin, "sound_on_button");
        ImageButton settingButton = new ImageButton(game.assetManager.uiSkin, selectedButton == 0 ? "image_button_setting_selected" : "image_setting_button");
        ImageButton storeButton = new ImageButton(game.assetManager.uiSkin, selectedButton == 1 ? "image_button_store_selected" : "image_buy_store");

        // The image cell sizes set the icon inside each button, while setSize below sets the
        // button bounds that the table cells then copy.
        rateButton.getImageCell().size(hudWidth * 140F / 1080F, hudWidth * 125F / 1080F);
        soundButton.getImageCell().size(hudWidth * 107F / 1080F, hudWidth * 99F / 1080F);
        settingButton.getImageCell().size(hudWidth * 120F / 1080F, hudWidth * 115F / 1080F);
        storeButton.getImageCell().size(hudWidth * 130F / 1080F, hudWidth * 115F / 1080F);

        rateButton.setSize(hudWidth * 150F / 1080F, hudWidth * 150F / 1080F);
        soundButton.setSize(hudWidth * 140F / 1080F, hudWidth * 140F / 1080F);
        settingButton.setSize(hudWidth * 150F / 1080F, hudWidth * 150F / 1080F);
        storeButton.setSize(hudWidth * 150F / 1080F, hudWidth * 150F / 1080F);

        // expand().uniform() gives each cell an equal share of the table width, so three or four
        // buttons spread evenly across it.
        buttonTable.add(rateButton).size(rateButton.getWidth(), rateButton.getHeight()).expand().uniform();
        buttonTable.add(soundButton).size(soundButton.getWidth(), soundButton.getHeight()).expand().uniform();
        buttonTable.add(settingButton).size(settingButton.getWidth(), settingButton.getHeight()).expand().uniform();
        // With a play pass the store button is still built and styled but never added, so only
        // three cells share the row.
        if (!game.saveDataManager.isPlayPass()) {
            buttonTable.add(storeButton).size(storeButton.getWidth(), storeButton.getHeight()).expand().uniform();
        }

        game.hudStage.addActor(buttonTable);
        game.hudStage.addActor(homeButton);

        rateButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.gotoRateUsPage();
            }
        });
        rateButton.addListener(game.buttonSoundListener);

        soundButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The saved flag is flipped first and then read back, so the sound manager and the
                // icon both follow the stored value.
                game.saveDataManager.setSoundEnabled(!game.saveDataManager.getSoundEnabled());
                game.soundManager.setSoundEnabled(game.saveDataManager.getSoundEnabled());
                updateSoundButtonStyle();
            }
        });
        soundButton.addListener(game.buttonSoundListener);
        // The button was created with the on style, so this call makes it match the saved state
        // before any click.
        updateSoundButtonStyle();

        // The current tab's button gets no click listener, so tapping it leaves the screen as it
        // is.
        if (selectedButton != storeTabIndex) {
            storeButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    game.setScreen(new ShopingScreen(game));
                }
            });
        }
        if (selectedButton != settingsTabIndex) {
            settingButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    game.setScreen(new SettingScreen(game));
                }
            });
        }
    }
}
