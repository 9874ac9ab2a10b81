package com.symenia.games.classic.maze.labyrinth.go.gameparams;

/**
 * One entry of the settings menu. Only the number of entries is read: with at least one entry the
 * settings button style is registered.
 */
public class SettingsParamsGo {
	private String id;
	
	public String getId() {
		return id;
	}
}
