/*
 * Maps integer character icon ids 0 to 15 to asset name strings, and derives a short emoji name by
 * stripping the asset prefix.
 */
package com.symenia.games.classic.maze.labyrinth.assetmanager;

import java.util.HashMap;
import java.util.Map;

public class CharacterIcons {

    public static final int DEFAULT = 0;
    public static final int SUNGLASSES = 1;
    public static final int THINKING = 2;
    public static final int RELIEVED = 3;
    public static final int ALIEN = 4;
    public static final int ROBOT = 5;
    public static final int UNICORN = 6;
    public static final int BALL = 7;
    public static final int GHOST = 8;
    public static final int PIXEL_ALIEN = 9;
    public static final int ROCKET = 10;
    public static final int ONI = 11;
    public static final int CAT = 12;
    public static final int DOG = 13;
    public static final int HEART = 14;
    public static final int POO = 15;

    /**
     * Filled once in the static block below. An id outside 0 to 15 has no entry, so get returns
     * null for it.
     */
    private static final Map<Integer, String> characterIcons = new HashMap<Integer, String>();
    static {
        characterIcons.put(DEFAULT, "character");
        characterIcons.put(SUNGLASSES, "emoji_sunglasses");
        characterIcons.put(THINKING, "emoji_thinking");
        characterIcons.put(RELIEVED, "emoji_relieved");
        characterIcons.put(ALIEN, "emoji_alien");
        characterIcons.put(ROBOT, "emoji_robot");
        characterIcons.put(UNICORN, "emoji_unicorn");
        characterIcons.put(BALL, "emoji_ball");
        characterIcons.put(GHOST, "emoji_ghost");
        characterIcons.put(PIXEL_ALIEN, "emoji_pixel_alien");
        characterIcons.put(ROCKET, "emoji_rocket");
        characterIcons.put(ONI, "emoji_oni");
        characterIcons.put(CAT, "emoji_cat");
        characterIcons.put(DOG, "emoji_dog");
        characterIcons.put(HEART, "emoji_heart");
        characterIcons.put(POO, "emoji_poo");
    }

    public static String emojiName(int icon) {
        // DEFAULT maps to "character", which has no emoji_ prefix, so it gets its own name here.
        if (icon == DEFAULT) return "default";
        // Example: ROBOT (5) looks up "emoji_robot" and returns "robot". An unmapped id makes get
        // return null, and calling replace on null throws a NullPointerException.
        return get(icon).replace("emoji_", "");
    }

    public static String get(int icon) {
        return characterIcons.get(icon);
    }
}
