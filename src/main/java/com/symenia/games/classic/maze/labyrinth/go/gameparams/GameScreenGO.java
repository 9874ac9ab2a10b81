package com.symenia.games.classic.maze.labyrinth.go.gameparams;

/**
 * Colour ids for the game screen. An unset field reads as null.
 */
public class GameScreenGO {
	private String background;
	private String fontColor;
	
	public String getBackground() {
		return background;
	}
	public String getFontColor() {
		return fontColor;
	}
}
