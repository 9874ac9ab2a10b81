/*
 * Pairs a level range, initLevel to endLevel, with a float time; the fields are stored unchanged,
 * and no check keeps initLevel at or below endLevel.
 */
package com.symenia.games.classic.maze.labyrinth.go.gameparams;

public class TimeParamsGO {
	private int endLevel;
	private int initLevel;
	private float time;
	
	public int getEndLevel() {
		return endLevel;
	}
	public int getInitLevel() {
		return initLevel;
	}
	public float getTime() {
		return time;
	}
	public void setEndLevel(int endLevel) {
		this.endLevel = endLevel;
	}
	public void setInitLevel(int initLevel) {
		this.initLevel = initLevel;
	}
	public void setTime(float time) {
		this.time = time;
	}
	
	
}
