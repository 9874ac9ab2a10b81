package com.symenia.games.classic.maze.labyrinth.go.gameparams;

/**
 * Colour id for the category screen background, also used by the settings and shop screens. An
 * unset field reads as null.
 */
public class CategoryScreenGO {
	private String background;
	
	public String getBackground() {
		return background;
	}
}
