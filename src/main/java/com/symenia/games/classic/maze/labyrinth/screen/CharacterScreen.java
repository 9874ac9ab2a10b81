/*
 * Builds the settings screen where the player picks a character icon and a path color, both stored
 * through the save data manager. The constructor calls buildStage once. It lays out a character
 * grid and a path color grid as two Scene2D tables, stacks them in a vertical group and places
 * that group in a scroll pane on the game's shared HUD stage. Each button gets its selected or
 * unselected style by comparing its id with the saved value. Each click listener saves the new id
 * and restyles only the newly chosen and previously chosen buttons, which it finds through two
 * id-to-button maps that buildStage fills before returning. render clears the screen and then
 * updates and draws the HUD stage every frame.
 */
package com.symenia.games.classic.maze.labyrinth.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.assetmanager.CharacterIcons;
import com.symenia.games.classic.maze.labyrinth.assetmanager.PathColors;

import java.util.HashMap;
import java.util.Map;

public class CharacterScreen extends BaseSettingsScreen {

    /**
     * Maps each character id from 0 to 15 to its button. refreshSelectedCharacter looks up both
     * the new and the old id here, so every id that can be saved as the character needs an entry;
     * for an id with no entry, get returns null.
     */
    private Map<Integer, Button> characterButtons;
    /**
     * Maps each path color id from 0 to 14 to its button, and refreshSelectedPathColor uses it the
     * same way as characterButtons.
     */
    private Map<Integer, Button> pathColorButtons;

    /**
     * buildStage runs once, after super, because it relies on fields the base class holds, such as
     * game, hudWidth, hudHeight and buttonTable.
     */
    public CharacterScreen(MazeGame inGame) {
        super(inGame);
        buildStage();
    }

    /**
     * Adds the skin drawable that CharacterIcons.get(n) names as a centered image cell inside the
     * button. The image is 130/1080 of hudWidth inside a 170/1080 button, so at a hudWidth of 1080
     * a 130 px icon sits in a 170 px button.
     */
    private void buildIconFor(Button button, int n) {

        Image icon = new Image(game.assetManager.uiSkin.getDrawable(CharacterIcons.get(n)));
        icon.setSize(hudWidth * 130f / 1080f, hudWidth * 130f / 1080f);
        icon.setAlign(Align.center);
        button.add(icon).size(icon.getWidth(), icon.getHeight());
    }

    /**
     * Creates every actor on the screen, registers the listeners and fills both button maps. It
     * must finish before the first click, because the listeners read characterButtons and
     * pathColorButtons.
     */
    private void buildStage() {

        // The base settings layout is built first, so buttonTable is in place before its Y and
        // height are read below.
        buildSettingsLayout(0);

        Table buttonsTable = new Table(game.assetManager.uiSkin);
        // The height is buttonTable's Y minus 140/720 of hudWidth, and the Y position is 290/720
        // of hudWidth; these scale against 720, unlike the 1080 used elsewhere. For example, with
        // hudWidth 720 and buttonTable at Y 1000, the table is 860 high and sits at Y 290.
        buttonsTable.setSize(hudWidth, buttonTable.getY() - hudWidth * 140f / 720f);
        buttonsTable.setPosition(0, hudWidth * 290f / 720f);

        Button back = new ImageButton(game.assetManager.uiSkin, "button_ic_back");
        back.setSize(hudWidth * 80f / 1080f, hudWidth * 80f / 1080f);
        back.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Leaves for a fresh SettingScreen, the same destination backButtonPressed uses.
                game.setScreen(new SettingScreen(game));
            }
        });
        // The shared sound listener is attached alongside the click listener, so one tap both
        // plays the sound and navigates.
        back.addListener(game.buttonSoundListener);

        Label pickYourPlayer = new Label(game.textManager.getText("charScreen.pickYourPlayer"), game.assetManager.uiSkin, "big_label");
        pickYourPlayer.setSize(hudWidth, hudWidth * 80f / 1080f);
        pickYourPlayer.setAlignment(Align.top);

        // character
        Button emoji0 = new Button(game.assetManager.uiSkin, getCharacterStyleFor(1));
        emoji0.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        buildIconFor(emoji0, 1);
        setClickForCharacterIcon(emoji0, 1);

        Button emoji1 = new Button(game.assetManager.uiSkin, getCharacterStyleFor(2));
        emoji1.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        buildIconFor(emoji1, 2);
        setClickForCharacterIcon(emoji1, 2);

        Button emoji2 = new Button(game.assetManager.uiSkin, getCharacterStyleFor(4));
        emoji2.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        buildIconFor(emoji2, 4);
        setClickForCharacterIcon(emoji2, 4);

        Button emoji3 = new Button(game.assetManager.uiSkin, getCharacterStyleFor(3));
        emoji3.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        buildIconFor(emoji3, 3);
        setClickForCharacterIcon(emoji3, 3);

        Button emoji4 = new Button(game.assetManager.uiSkin, getCharacterStyleFor(5));
        emoji4.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        buildIconFor(emoji4, 5);
        setClickForCharacterIcon(emoji4, 5);

        Button emoji5 = new Button(game.assetManager.uiSkin, getCharacterStyleFor(6));
        emoji5.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        buildIconFor(emoji5, 6);
        setClickForCharacterIcon(emoji5, 6);

        Button emoji6 = new Button(game.assetManager.uiSkin, getCharacterStyleFor(7));
        emoji6.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        buildIconFor(emoji6, 7);
        setClickForCharacterIcon(emoji6, 7);

        Button emoji7 = new Button(game.assetManager.uiSkin, getCharacterStyleFor(8));
        emoji7.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        buildIconFor(emoji7, 8);
        setClickForCharacterIcon(emoji7, 8);

        Button emoji8 = new Button(game.assetManager.uiSkin, getCharacterStyleFor(9));
        emoji8.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        buildIconFor(emoji8, 9);
        setClickForCharacterIcon(emoji8, 9);

        Button emoji9 = new Button(game.assetManager.uiSkin, getCharacterStyleFor(10));
        emoji9.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        buildIconFor(emoji9, 10);
        setClickForCharacterIcon(emoji9, 10);

        Button emojiCoin = new Button(game.assetManager.uiSkin, getCharacterStyleFor(11));
        emojiCoin.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        buildIconFor(emojiCoin, 11);
        setClickForCharacterIcon(emojiCoin, 11);

        Button letter = new Button(game.assetManager.uiSkin, getCharacterStyleFor(12));
        letter.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        buildIconFor(letter, 12);
        setClickForCharacterIcon(letter, 12);

        Button sphereEye = new Button(game.assetManager.uiSkin, getCharacterStyleFor(13));
        sphereEye.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        buildIconFor(sphereEye, 13);
        setClickForCharacterIcon(sphereEye, 13);

        Button cookie = new Button(game.assetManager.uiSkin, getCharacterStyleFor(14));
        cookie.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        buildIconFor(cookie, 14);
        setClickForCharacterIcon(cookie, 14);

        Button pirateSkull = new Button(game.assetManager.uiSkin, getCharacterStyleFor(15));
        pirateSkull.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        buildIconFor(pirateSkull, 15);
        setClickForCharacterIcon(pirateSkull, 15);

        // Id 0 shows no CharacterIcons image. Instead it gets the skin's "character" drawable
        // tinted with the "light_blue" entry of colorsMap.
        Button defaultButton = new Button(game.assetManager.uiSkin, getCharacterStyleFor(0));
        defaultButton.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        coloredIcon(defaultButton, "light_blue");
        setClickForCharacterIcon(defaultButton, 0);

        Label defaultEmojiLabel = new Label(game.textManager.getText("charScreen.default"), game.assetManager.uiSkin, "small_label");
        defaultEmojiLabel.setSize(180f * hudWidth / 1080f, hudWidth * 60f / 1080f);
        defaultEmojiLabel.setAlignment(Align.top);

        // Paddings scale with hudWidth; at a hudWidth of 1080 they are 20, 60 and 80 px.
        float smallPad = (hudWidth * 20f / 1080f);
        float mediumPad = (hudWidth * 60f / 1080f);
        float largePad = hudWidth * 80f / 1080f;

        // The character table has five columns, and every row starts with an empty cell. In this
        // header row the back button fills the second column and the title spans the next three.
        buttonsTable.add();
        buttonsTable.add(back).size(back.getWidth(), back.getHeight()).align(Align.top).padTop(largePad);

        buttonsTable.add(pickYourPlayer).colspan(3).padBottom(smallPad).align(Align.left).padTop(mediumPad);
        buttonsTable.row();

        // First icon row, with ids 0, 2, 4 and 3. Its bottom padding is zero, so the "default"
        // label in the next row sits right under the id 0 button. The last cell in each icon row
        // has no right padding, so the spacing lies only between buttons.
        buttonsTable.add();
        buttonsTable.add(defaultButton).size(defaultButton.getWidth(), defaultButton.getHeight()).padBottom(0f).padRight(mediumPad);
        buttonsTable.add(emoji1).size(emoji1.getWidth(), emoji1.getHeight()).padBottom(0f).padRight(mediumPad);
        buttonsTable.add(emoji2).size(emoji2.getWidth(), emoji2.getHeight()).padBottom(0f).padRight(mediumPad);
        buttonsTable.add(emoji3).size(emoji3.getWidth(), emoji3.getHeight()).padBottom(0f);
        buttonsTable.row();

        // The label sits in the id 0 column. The empty cells keep the row at five columns, so the
        // label cell stays aligned with that column.
        buttonsTable.add();
        buttonsTable.add(defaultEmojiLabel).size(defaultEmojiLabel.getWidth(), defaultEmojiLabel.getHeight()).align(Align.topLeft);
        buttonsTable.add();
        buttonsTable.add();
        buttonsTable.add();

        buttonsTable.row();

        // The remaining icon rows hold ids 5–8, 9–12 and 13, 14, 15, 1. Their bottom padding of
        // mediumPad spaces the rows apart.
        buttonsTable.add();
        buttonsTable.add(emoji4).size(emoji4.getWidth(), emoji4.getHeight()).padBottom(mediumPad).padRight(mediumPad);
        buttonsTable.add(emoji5).size(emoji5.getWidth(), emoji5.getHeight()).padBottom(mediumPad).padRight(mediumPad);
        buttonsTable.add(emoji6).size(emoji6.getWidth(), emoji6.getHeight()).padBottom(mediumPad).padRight(mediumPad);
        buttonsTable.add(emoji7).size(emoji7.getWidth(), emoji7.getHeight()).padBottom(mediumPad);
        buttonsTable.row();

        buttonsTable.add();
        buttonsTable.add(emoji8).size(emoji8.getWidth(), emoji8.getHeight()).padBottom(mediumPad).padRight(mediumPad);
        buttonsTable.add(emoji9).size(emoji9.getWidth(), emoji9.getHeight()).padBottom(mediumPad).padRight(mediumPad);
        buttonsTable.add(emojiCoin).size(emojiCoin.getWidth(), emojiCoin.getHeight()).padBottom(mediumPad).padRight(mediumPad);
        buttonsTable.add(letter).size(letter.getWidth(), letter.getHeight()).padBottom(mediumPad);
        buttonsTable.row();

        buttonsTable.add();
        buttonsTable.add(sphereEye).size(sphereEye.getWidth(), sphereEye.getHeight()).padBottom(mediumPad).padRight(mediumPad);
        buttonsTable.add(cookie).size(cookie.getWidth(), cookie.getHeight()).padBottom(mediumPad).padRight(mediumPad);
        buttonsTable.add(pirateSkull).size(pirateSkull.getWidth(), pirateSkull.getHeight()).padBottom(mediumPad).padRight(mediumPad);
        buttonsTable.add(emoji0).size(emoji0.getWidth(), emoji0.getHeight()).padBottom(mediumPad);
        buttonsTable.row();

        // Keys here must equal the ids given to setClickForCharacterIcon. Each id from 0 to 15
        // appears once, so any click finds both its own button and the previously saved one.
        characterButtons = new HashMap<>();
        characterButtons.put(1, emoji0);
        characterButtons.put(2, emoji1);
        characterButtons.put(4, emoji2);
        characterButtons.put(3, emoji3);
        characterButtons.put(5, emoji4);
        characterButtons.put(6, emoji5);
        characterButtons.put(7, emoji6);
        characterButtons.put(8, emoji7);
        characterButtons.put(9, emoji8);
        characterButtons.put(10, emoji9);
        characterButtons.put(11, emojiCoin);
        characterButtons.put(12, letter);
        characterButtons.put(13, sphereEye);
        characterButtons.put(14, cookie);
        characterButtons.put(15, pirateSkull);
        characterButtons.put(0, defaultButton);

        // Second table, holding the path color title and a five-column grid of color buttons.
        Table pathsTable = new Table(game.assetManager.uiSkin);
        pathsTable.setSize(hudWidth, hudWidth * 300f / 1080f);
        pathsTable.setPosition(0, 0);

        Label pickYourPath = new Label(game.textManager.getText("charScreen.pickYourPath"), game.assetManager.uiSkin, "big_label");
        pickYourPath.setSize(hudWidth, hudWidth * 80f / 1080f);
        pickYourPath.setAlignment(Align.top);

        // path color
        Button color0 = new Button(game.assetManager.uiSkin, getPathColorStyleFor(0));
        color0.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        coloredIcon(color0, PathColors.get(0));
        setClickForPathColor(color0, 0);

        Button color1 = new Button(game.assetManager.uiSkin, getPathColorStyleFor(1));
        color1.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        coloredIcon(color1, PathColors.get(1));
        setClickForPathColor(color1, 1);

        Button color2 = new Button(game.assetManager.uiSkin, getPathColorStyleFor(2));
        color2.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        coloredIcon(color2, PathColors.get(2));
        setClickForPathColor(color2, 2);

        Button color3 = new Button(game.assetManager.uiSkin, getPathColorStyleFor(3));
        color3.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        coloredIcon(color3, PathColors.get(3));
        setClickForPathColor(color3, 3);

        Button color4 = new Button(game.assetManager.uiSkin, getPathColorStyleFor(4));
        color4.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        coloredIcon(color4, PathColors.get(4));
        setClickForPathColor(color4, 4);

        Button color5 = new Button(game.assetManager.uiSkin, getPathColorStyleFor(5));
        color5.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        coloredIcon(color5, PathColors.get(5));
        setClickForPathColor(color5, 5);

        Button color6 = new Button(game.assetManager.uiSkin, getPathColorStyleFor(6));
        color6.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        coloredIcon(color6, PathColors.get(6));
        setClickForPathColor(color6, 6);

        Button color7 = new Button(game.assetManager.uiSkin, getPathColorStyleFor(7));
        color7.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        coloredIcon(color7, PathColors.get(7));
        setClickForPathColor(color7, 7);

        Button color8 = new Button(game.assetManager.uiSkin, getPathColorStyleFor(8));
        color8.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        coloredIcon(color8, PathColors.get(8));
        setClickForPathColor(color8, 8);

        Button color9 = new Button(game.assetManager.uiSkin, getPathColorStyleFor(9));
        color9.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        coloredIcon(color9, PathColors.get(9));
        setClickForPathColor(color9, 9);

        Button color10 = new Button(game.assetManager.uiSkin, getPathColorStyleFor(10));
        color10.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        coloredIcon(color10, PathColors.get(10));
        setClickForPathColor(color10, 10);

        Button color11 = new Button(game.assetManager.uiSkin, getPathColorStyleFor(11));
        color11.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        coloredIcon(color11, PathColors.get(11));
        setClickForPathColor(color11, 11);

        Button color12 = new Button(game.assetManager.uiSkin, getPathColorStyleFor(12));
        color12.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        coloredIcon(color12, PathColors.get(12));
        setClickForPathColor(color12, 12);

        Button color13 = new Button(game.assetManager.uiSkin, getPathColorStyleFor(13));
        color13.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        coloredIcon(color13, PathColors.get(13));
        setClickForPathColor(color13, 13);

        Button color14 = new Button(game.assetManager.uiSkin, getPathColorStyleFor(14));
        color14.setSize(hudWidth * 170f / 1080f, hudWidth * 170f / 1080f);
        coloredIcon(color14, PathColors.get(14));
        setClickForPathColor(color14, 14);

        Label defaultColorLabel = new Label(game.textManager.getText("charScreen.default"), game.assetManager.uiSkin, "small_label");
        defaultColorLabel.setSize(180f * hudWidth / 1080f, hudWidth * 60f / 1080f);
        defaultColorLabel.setAlignment(Align.top);

        // The title spans all five columns of the path table.
        pathsTable.add(pickYourPath).colspan(5).padBottom(smallPad).padTop(mediumPad).align(Align.center);
        pathsTable.row();

        // row 0
        pathsTable.add(color0).size(color0.getWidth(), color0.getHeight()).padRight(smallPad);
        pathsTable.add(color2).size(color2.getWidth(), color2.getHeight()).padRight(smallPad);
        pathsTable.add(color3).size(color3.getWidth(), color3.getHeight()).padRight(smallPad);
        pathsTable.add(color4).size(color4.getWidth(), color4.getHeight()).padRight(smallPad);
        pathsTable.add(color5).size(color5.getWidth(), color5.getHeight()).padRight(smallPad);
        pathsTable.row();

        // row 1
        pathsTable.add(defaultColorLabel).size(defaultColorLabel.getWidth(), defaultColorLabel.getHeight()).align(Align.topLeft);
        pathsTable.add();
        pathsTable.add();
        pathsTable.add();
        pathsTable.add();
        pathsTable.row();

        // row 2
        pathsTable.add(color6).size(color6.getWidth(), color6.getHeight()).padRight(smallPad);
        pathsTable.add(color7).size(color7.getWidth(), color7.getHeight()).padRight(smallPad);
        pathsTable.add(color8).size(color8.getWidth(), color8.getHeight()).padRight(smallPad);
        pathsTable.add(color9).size(color9.getWidth(), color9.getHeight()).padRight(smallPad);
        pathsTable.add(color1).size(color1.getWidth(), color1.getHeight()).padRight(smallPad);
        pathsTable.row();

        // row 3
        pathsTable.add();
        pathsTable.row();

        // row 4
        pathsTable.add(color10).size(color10.getWidth(), color10.getHeight()).padRight(smallPad).padTop(mediumPad).padBottom(largePad * 2);
        pathsTable.add(color11).size(color11.getWidth(), color11.getHeight()).padRight(smallPad).padTop(mediumPad).padBottom(largePad * 2);
        pathsTable.add(color12).size(color12.getWidth(), color12.getHeight()).padRight(smallPad).padTop(mediumPad).padBottom(largePad * 2);
        pathsTable.add(color13).size(color13.getWidth(), color13.getHeight()).padRight(smallPad).padTop(mediumPad).padBottom(largePad * 2);
        pathsTable.add(color14).size(color14.getWidth(), color14.getHeight()).padRight(smallPad).padTop(mediumPad).padBottom(largePad * 2);
        pathsTable.row();

        // Keys cover ids 0 to 14 once each and must match the ids passed to setClickForPathColor.
        pathColorButtons = new HashMap<>();
        pathColorButtons.put(0, color0);
        pathColorButtons.put(1, color1);
        pathColorButtons.put(2, color2);
        pathColorButtons.put(3, color3);
        pathColorButtons.put(4, color4);
        pathColorButtons.put(5, color5);
        pathColorButtons.put(6, color6);
        pathColorButtons.put(7, color7);
        pathColorButtons.put(8, color8);
        pathColorButtons.put(9, color9);
        pathColorButtons.put(10, color10);
        pathColorButtons.put(11, color11);
        pathColorButtons.put(12, color12);
        pathColorButtons.put(13, color13);
        pathColorButtons.put(14, color14);

        // The group's height is hudHeight minus 1.2 times buttonTable's height; for example, 1920
        // − 1.2 × 200 = 1680. Children are added in order, so the character table comes above the
        // path table.
        VerticalGroup verticalGroup = new VerticalGroup();
        verticalGroup.setSize(hudWidth, hudHeight - buttonTable.getHeight() * 1.2f);
        verticalGroup.setPosition(0, 0);
        verticalGroup.addActor(buttonsTable);
        verticalGroup.addActor(pathsTable);

        // The scroll pane takes the group's position and size as its own bounds and scrolls the
        // group inside them.
        ScrollPane scrollPane = new ScrollPane(verticalGroup);
        scrollPane.setBounds(verticalGroup.getX(), verticalGroup.getY(), verticalGroup.getWidth(), verticalGroup.getHeight());

        // The pane lives on the game's shared hudStage, which render acts on and draws each frame.
        game.hudStage.addActor(scrollPane);

    }

    /**
     * newDrawable("character", color) makes a tinted copy of the skin's "character" drawable,
     * using the Color that colorsMap holds under colorText. The image is sized like the character
     * icons, 130/1080 of hudWidth.
     */
    private void coloredIcon(Button emoji, String colorText) {
        Image icon = new Image(game.assetManager.uiSkin.newDrawable("character", game.assetManager.colorsMap.get(colorText)));
        icon.setSize(hudWidth * 130f / 1080f, hudWidth * 130f / 1080f);
        icon.setAlign(Align.center);
        emoji.add(icon).size(icon.getWidth(), icon.getHeight());
    }

    /**
     * Only the button whose id equals the saved character id gets "character_selected", so after a
     * build at most one character button looks selected.
     */
    private String getCharacterStyleFor(int emoji) {
        if (game.saveDataManager.getCharacterIcon() == emoji) {
            return "character_selected";
        } else {
            return "character_not_selected";
        }
    }

    /**
     * Same rule as getCharacterStyleFor, using the saved path color. Path buttons reuse the
     * character skin styles.
     */
    private String getPathColorStyleFor(int color) {
        if (game.saveDataManager.getPathColor() == color) {
            return "character_selected";
        } else {
            return "character_not_selected";
        }
    }

    /**
     * Restyles only the two buttons involved rather than rebuilding the grid. The new button is
     * set to selected first and the old one to unselected second. If both ids were equal, the
     * second call would undo the first, which is why the click listener skips that case.
     */
    private void refreshSelectedCharacter(int icon, int oldIcon) {
        characterButtons.get(icon).setStyle(game.assetManager.uiSkin.get("character_selected", Button.ButtonStyle.class));
        characterButtons.get(oldIcon).setStyle(game.assetManager.uiSkin.get("character_not_selected", Button.ButtonStyle.class));
    }

    /**
     * Same two-step restyle as refreshSelectedCharacter, applied to pathColorButtons.
     */
    private void refreshSelectedPathColor(int color, int oldColor) {
        pathColorButtons.get(color).setStyle(game.assetManager.uiSkin.get("character_selected", Button.ButtonStyle.class));
        pathColorButtons.get(oldColor).setStyle(game.assetManager.uiSkin.get("character_not_selected", Button.ButtonStyle.class));
    }

    /**
     * The listener captures the button's id and reads the saved id at click time, so it stays
     * correct after earlier clicks have changed the selection.
     */
    private void setClickForCharacterIcon(Button emoji, int icon) {
        emoji.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                int appliedCharacter = game.saveDataManager.getCharacterIcon();
                // Clicking the already selected character does nothing: nothing is saved, restyled
                // or tracked. This also avoids the self-unselect order problem in
                // refreshSelectedCharacter.
                if (icon != appliedCharacter) {
                    // The new id is saved before the restyle. appliedCharacter still holds the old
                    // id and becomes the button to unselect.
                    game.saveDataManager.setCharacterIcon(icon);
                    refreshSelectedCharacter(icon, appliedCharacter);
                    // The event is reported once per actual change, under the name that
                    // CharacterIcons.emojiName gives for the id.
                    game.trackerManager.trackPlayerPicked(CharacterIcons.emojiName(icon));
                }
            }
        });
    }

    /**
     * Same flow as setClickForCharacterIcon for path colors, except that no tracking event is
     * sent.
     */
    private void setClickForPathColor(Button button, int color) {
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                int appliedColor = game.saveDataManager.getPathColor();
                if (color != appliedColor) {
                    game.saveDataManager.setPathColor(color);
                    refreshSelectedPathColor(color, appliedColor);
                }
            }
        });
    }

    /**
     * Runs the base class's back handling first, then switches to a fresh SettingScreen, matching
     * the on-screen back button.
     */
    @Override
    public void backButtonPressed() {
        super.backButtonPressed();
        game.setScreen(new SettingScreen(game));
    }

    /**
     * After the base render, the frame is cleared to backgroundColor, with both the color and
     * depth buffers reset. The HUD stage then acts before it draws, so listener and action updates
     * from this frame show in the same frame.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        Gdx.graphics.getGL20().glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
        Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        game.hudStage.act(delta);
        game.hudStage.draw();
    }
}
