package com.symenia.games.classic.maze.labyrinth.go.gameparams;

/**
 * Colour ids for the level select screen. An unset field reads as null.
 */
public class LevelSelectScreenGO {
	private String background;
	private String fontColor;
	private String secondaryFontColor;
	
	public String getBackground() {
		return background;
	}
	public String getFontColor() {
		return fontColor;
	}
	public String getSecondaryFontColor() {
		return secondaryFontColor;
	}
}
