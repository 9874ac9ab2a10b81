/*
 * Maps integer path color ids 0 to 14 to asset name strings; get returns null for any id without
 * an entry.
 */
package com.symenia.games.classic.maze.labyrinth.assetmanager;

import java.util.HashMap;
import java.util.Map;

public class PathColors {

    public static final int DEFAULT = 0;
    public static final int RED = 1;
    public static final int BLUE = 2;
    public static final int GREEN = 3;
    public static final int YELLOW = 4;
    public static final int PINK = 5;
    public static final int PURPLE = 6;
    public static final int BROWN = 7;
    public static final int ORANGE = 8;
    public static final int WHITE = 9;
    public static final int ORANGE_2 = 10;
    public static final int TEAL = 11;
    public static final int GRAY = 12;
    public static final int DARK_BLUE = 13;
    public static final int LIGHT_BLUE = 14;

    private static final Map<Integer, String> pathColors = new HashMap<Integer, String>();
    static {
        // DEFAULT uses "light_blue", with no path_ prefix. It is a different asset from LIGHT_BLUE
        // (14), which maps to "path_light_blue".
        pathColors.put(DEFAULT, "light_blue");
        pathColors.put(RED, "path_red");
        pathColors.put(BLUE, "path_blue");
        pathColors.put(GREEN, "path_green");
        pathColors.put(YELLOW, "path_yellow");
        pathColors.put(PINK, "path_pink");
        pathColors.put(PURPLE, "path_purple");
        pathColors.put(BROWN, "path_brown");
        pathColors.put(ORANGE, "path_orange");
        pathColors.put(WHITE, "path_white");
        pathColors.put(ORANGE_2, "path_orange_2");
        pathColors.put(TEAL, "path_teal");
        pathColors.put(GRAY, "path_gray");
        pathColors.put(DARK_BLUE, "path_dark_blue");
        pathColors.put(LIGHT_BLUE, "path_light_blue");
    }

    public static String get(int pathColor) {
        return pathColors.get(pathColor);
    }
}
