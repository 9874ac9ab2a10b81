/*
 * Holds one category's parameters as plain fields: five per-board experience values, two colour
 * strings, an id, a level count, a required level and a list of time ranges. The setters store
 * values as given with no checks. getTimeParams returns the stored Array itself, so editing that
 * Array changes this object.
 */
package com.symenia.games.classic.maze.labyrinth.go.gameparams;

import com.badlogic.gdx.utils.Array;

public class CategoryGO {

	private int board1Experience;
	private int board2Experience;
	private int board3Experience;
	private int board4Experience;
	private int board5Experience;
	private String color;
	private String helpColor;
	/**
	 * GameParamsGO.getCategoryById compares this id ignoring case, so ids that differ only in case
	 * cannot be told apart there.
	 */
	private String id;
	private int levels;
	private int requiredLevel;
	/**
	 * Each entry holds an initLevel, an endLevel and a time; nothing in this class orders the
	 * entries or validates them.
	 */
	private Array<TimeParamsGO> timeParams;
	
	public int getBoard1Experience() {
		return board1Experience;
	}
	public int getBoard2Experience() {
		return board2Experience;
	}
	public int getBoard3Experience() {
		return board3Experience;
	}
	public int getBoard4Experience() {
		return board4Experience;
	}
	public int getBoard5Experience() {
		return board5Experience;
	}
	public String getColor() {
		return color;
	}
	public String getHelpColor() {
		return helpColor;
	}
	public String getId() {
		return id;
	}
	public int getLevels() {
		return levels;
	}
	public int getRequiredLevel() {
		return requiredLevel;
	}
	public Array<TimeParamsGO> getTimeParams() {
		return timeParams;
	}
	public void setBoard1Experience(int board1Experience) {
		this.board1Experience = board1Experience;
	}
	public void setBoard2Experience(int board2Experience) {
		this.board2Experience = board2Experience;
	}
	public void setBoard3Experience(int board3Experience) {
		this.board3Experience = board3Experience;
	}
	public void setBoard4Experience(int board4Experience) {
		this.board4Experience = board4Experience;
	}
	public void setBoard5Experience(int board5Experience) {
		this.board5Experience = board5Experience;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public void setHelpColor(String helpColor) {
		this.helpColor = helpColor;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setLevels(int levels) {
		this.levels = levels;
	}
	public void setRequiredLevel(int requiredLevel) {
		this.requiredLevel = requiredLevel;
	}
	public void setTimeParams(Array<TimeParamsGO> timeParams) {
		this.timeParams = timeParams;
	}
	
	
}
