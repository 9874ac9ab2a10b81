/*
 * Starts a shuffle game by picking one of six categories at random, optionally leaving one out. It
 * then opens a GameScreen at that category's first unbeaten level.
 */
package com.symenia.games.classic.maze.labyrinth.gamelogic;

import com.badlogic.gdx.utils.Array;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.screen.GameScreen;

public class ShuffleLogic {

    private static String getShuffledCategory(MazeGame game, String excludeCategory) {
        Array<String> categories = new Array<String>();
        categories.addAll(new String[]{"classic", "enemies", "ice_floor", "fog", "traps", "lightning"});
        if(excludeCategory != null) {
            // With identity false, removeValue compares using equals. A name matching one of the
            // six removes it, leaving five to pick from; any other name leaves all six.
            categories.removeValue(excludeCategory, false);
        }
        return categories.random();
    }

    public static void startNextShuffleGame(MazeGame game) {
        startNextShuffleGame(game, null);
    }

    public static void startNextShuffleGame(MazeGame game, String excludeCategory) {
        String category = getShuffledCategory(game, excludeCategory);
        int levelNum = game.saveDataManager.getFirstUnbeatenLevel(category);
        game.setScreen(new GameScreen(game, category, levelNum, true));
    }
}
