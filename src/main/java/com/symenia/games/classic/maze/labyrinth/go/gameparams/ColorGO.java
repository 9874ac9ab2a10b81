package com.symenia.games.classic.maze.labyrinth.go.gameparams;

import com.badlogic.gdx.graphics.Color;

/**
 * A named colour, e.g. {"id":"white","color":{"r":1,"g":1,"b":1,"a":1}}. Components are 0 to 1;
 * a component left out reads as 0.
 */
public class ColorGO {
	private String id;
	private Color color;
	
	public String getId() {
		return id;
	}
	public Color getColor() {
		return color;
	}
}
