/*
 * Holds the level-complete popup's strings: a background, a font colour, and a button with an icon
 * for each of maximize, next level and home. Values are stored and returned unchanged and are null
 * until set.
 */
package com.symenia.games.classic.maze.labyrinth.go.gameparams;

public class LevelCompletePopupGO {
	private String background;
	/**
	 * Minimize has a button field but no icon field, unlike the other three controls.
	 */
	private String minimizeButton;
	private String maximizeButton;
	private String maximizeIcon;
	/**
	 * Kept as a plain string like the other fields; nothing here parses or checks it.
	 */
	private String fontColor;
	private String nextLevelButton;
	private String nextLevelIcon;
	private String homeButton;
	private String homeIcon;
	
	public String getBackground() {
		return background;
	}
	public String getFontColor() {
		return fontColor;
	}
	public String getHomeButton() {
		return homeButton;
	}
	public String getHomeIcon() {
		return homeIcon;
	}
	public String getMaximizeButton() {
		return maximizeButton;
	}
	public String getMaximizeIcon() {
		return maximizeIcon;
	}
	public String getMinimizeButton() {
		return minimizeButton;
	}
	public String getNextLevelButton() {
		return nextLevelButton;
	}
	public String getNextLevelIcon() {
		return nextLevelIcon;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
	public void setHomeButton(String homeButton) {
		this.homeButton = homeButton;
	}
	public void setHomeIcon(String homeIcon) {
		this.homeIcon = homeIcon;
	}
	public void setMaximizeButton(String maximizeButton) {
		this.maximizeButton = maximizeButton;
	}
	public void setMaximizeIcon(String maximizeIcon) {
		this.maximizeIcon = maximizeIcon;
	}
	public void setMinimizeButton(String minimizeButton) {
		this.minimizeButton = minimizeButton;
	}
	public void setNextLevelButton(String nextLevelButton) {
		this.nextLevelButton = nextLevelButton;
	}
	public void setNextLevelIcon(String nextLevelIcon) {
		this.nextLevelIcon = nextLevelIcon;
	}
	
	
}
