/*
 * Checks game rules on a started device. Each level in SOLUTIONS is loaded straight into a
 * GameScreen and swiped through to completion, and the count of solved levels must equal the level
 * counts gameparams lists. A second test checks the experience earned for each grid size and that
 * a completed level earns none. The device field is shared so that tearDown can pause, stop and
 * destroy the activity after each test.
 */
package com.symenia.games.classic.maze.labyrinth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.symenia.games.classic.maze.labyrinth.gamelogic.GameLogic;
import com.symenia.games.classic.maze.labyrinth.go.enemies.EnemyGO;
import com.symenia.games.classic.maze.labyrinth.savedatamanager.SaveDataManager;
import com.symenia.games.classic.maze.labyrinth.screen.GameScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import standin.Board;
import standin.Device;

/**
 * The rules the game's jobs rest on: the shipped levels against the sliding rules, and the
 * experience a board earns.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    /** Each shipped level with the swipes that solve it, given while the character stands still. */
    private static final String[][] SOLUTIONS = {
            {"classic", "1", "up right up left down right up"},
            {"classic", "2", "right up right down left up right"},
            {"classic", "3", "right left down right up"},
            // the mirror plays the classic mazes with every swipe inverted
            {"classic_mirror", "1", "down left down right up left down"},
            {"classic_mirror", "2", "left down left up right down left"},
            {"classic_mirror", "3", "left right up left down"},
            {"traps", "1", "up up up left"},
            {"traps", "2", "up up up left"},
            {"traps", "3", "up left right up left up"},
            {"ice_floor", "1", "up right up right down up left left up right up right"},
            {"ice_floor", "2", "up up down left up right up left left right"},
            {"ice_floor", "3", "right up down left up right up up"},
            {"enemies", "1", "right up right down down"},
            {"enemies", "2", "right up left down"},
            {"enemies", "3", "up right up right down"},
            {"time_trial", "1", "right up up"},
            {"time_trial", "2", "right left left up"},
            {"time_trial", "3", "up up down down left down left"},
            {"fog", "1", "right up left right up"},
            {"fog", "2", "up right left left down"},
            {"fog", "3", "right down up"},
            {"lightning", "1", "up right up left up"},
            {"lightning", "2", "up up up right right"},
            {"lightning", "3", "up up right down down down left up up"},
    };

    /**
     * Held in a field only so tearDown can reach it; it stays null if a test fails before start.
     */
    private Device device;

    @After
    public void tearDown() {
        if (device != null) device.controller.pause().stop().destroy();
    }

    @Test
    public void everyShippedLevelIsSolvedBySlidesThatStopAtWallsJunctionsAndTheGoal() {
        device = Device.start(null);
        device.waitSeconds(4);
        device.passAgeGate();
        MazeGame game = device.game();
        int levels = 0;
        for (String[] solution : SOLUTIONS) {
            // The screen is built and set directly, skipping the category and level-select menus;
            // the 1.6-second wait lets the walls drop in and the character appear.
            GameScreen screen = new GameScreen(game, solution[0], Integer.parseInt(solution[1]));
            game.setScreen(screen);
            device.waitSeconds(1.6);
            GameLogic logic = Board.logic(screen);
            // the roaming enemies are taken out as a hint does, so only the maze is checked here
            for (int i = 0; i < logic.enemies.size; i++) logic.enemies.get(i).setState(EnemyGO.STATE_DEAD);
            for (String direction : solution[2].split(" ")) {
                // Each swipe is asserted to begin from STATE_STILL, so a slide that stops in the
                // wrong place shows up at the next swipe with its category and level in the
                // message.
                assertEquals(solution[0] + " " + solution[1], GameLogic.STATE_STILL, logic.state);
                device.swipe(direction);
                // At most 300 frames per slide, after which the loop moves on whatever the state.
                for (int i = 0; i < 300 && logic.state == GameLogic.STATE_MOVING; i++) device.frames(1);
            }
            assertEquals(solution[0] + " " + solution[1], GameLogic.STATE_LEVEL_COMPLETE, logic.state);
            levels++;
        }
        // every category with level files ships as many levels as gameparams lists
        int listed = 0;
        // Sums getLevels over every category; the 24 rows of SOLUTIONS, three for each of eight
        // categories, must match that sum.
        for (int i = 0; i < game.gameParams.getCategories().size; i++) listed += game.gameParams.getCategories().get(i).getLevels();
        assertEquals(listed, levels);
    }

    @Test
    public void experienceFollowsTheBoardSizeAndComesOnlyOnce() {
        device = Device.start(null);
        device.waitSeconds(4);
        SaveDataManager save = device.game().saveDataManager;
        // Grids 7, 10, 14, 18 and 22 earn 20, 30, 40, 50 and 60, and a grid of 5, below the
        // smallest step, still earns 20.
        int[] grids = {7, 10, 14, 18, 22, 5};
        int[] gains = {20, 30, 40, 50, 60, 20};
        for (int i = 0; i < grids.length; i++) {
            assertEquals("grid " + grids[i], gains[i], save.getExperienceGained("fog", 2, grids[i]));
        }
        // An unknown category earns 0, and once fog level 2 is complete the same query also gives
        // 0.
        assertEquals(0, save.getExperienceGained("no_such_category", 2, 7));
        save.setLevelComplete("fog", 2, 10);
        assertEquals(0, save.getExperienceGained("fog", 2, 10));
        assertTrue(save.getLevelComplete("fog", 2));
    }
}
