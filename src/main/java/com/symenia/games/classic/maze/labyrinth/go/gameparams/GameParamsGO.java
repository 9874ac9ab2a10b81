/*
 * Gathers the game's parameter objects into one root: experience and hint settings, a list of
 * categories, lists of settings and colours, and objects for each screen and for the
 * level-complete popup. Each field is a plain reference that its setter stores and its getter
 * returns as is, so every field is null until it is set. The only logic is getCategoryById, a
 * linear search over the categories.
 */
package com.symenia.games.classic.maze.labyrinth.go.gameparams;

import com.badlogic.gdx.utils.Array;

public class GameParamsGO {
	private ExperienceParamsGO experienceParams;
	private HintsParamsGO hintsParams;
	private Array<CategoryGO> categories;
	private Array<SettingsParamsGo> settingsParams;
	private Array<ColorGO> colors;
	private TitleScreenGO titleScreen;
	private LevelSelectScreenGO levelSelectScreen;
	private CategoryScreenGO categoryScreen;
	private GameScreenGO gameScreen;
	private LevelCompletePopupGO levelCompletePopup;
	
	public Array<CategoryGO> getCategories() {
		return categories;
	}
	/**
	 * Returns the first category whose id equals id ignoring case, or null if categories is null
	 * or nothing matches; categories with a null id never match. A null id throws
	 * NullPointerException once the list has an entry. For "forest" with ids "Forest" then
	 * "forest", the first is returned.
	 */
	public CategoryGO getCategoryById(String id) {
		if(categories==null){
			return null;
		}
		for(CategoryGO category: categories){
			if(id.equalsIgnoreCase(category.getId())){
				return category;
			}
		}
		return null;
	}
	public CategoryScreenGO getCategoryScreen() {
		return categoryScreen;
	}
	public Array<ColorGO> getColors() {
		return colors;
	}
	public ExperienceParamsGO getExperienceParams() {
		return experienceParams;
	}
	public GameScreenGO getGameScreen() {
		return gameScreen;
	}
	public HintsParamsGO getHintsParams() {
		return hintsParams;
	}
	public LevelCompletePopupGO getLevelCompletePopup() {
		return levelCompletePopup;
	}
	public LevelSelectScreenGO getLevelSelectScreen() {
		return levelSelectScreen;
	}
	public Array<SettingsParamsGo> getSettingsParams() {
		return settingsParams;
	}
	public TitleScreenGO getTitleScreen() {
		return titleScreen;
	}
	public void setCategories(Array<CategoryGO> categories) {
		this.categories = categories;
	}
	public void setCategoryScreen(CategoryScreenGO categoryScreen) {
		this.categoryScreen = categoryScreen;
	}
	public void setColors(Array<ColorGO> colors) {
		this.colors = colors;
	}
	public void setExperienceParams(ExperienceParamsGO experienceParams) {
		this.experienceParams = experienceParams;
	}
	public void setGameScreen(GameScreenGO gameScreen) {
		this.gameScreen = gameScreen;
	}
	public void setHintsParams(HintsParamsGO hintsParams) {
		this.hintsParams = hintsParams;
	}
	public void setLevelCompletePopup(LevelCompletePopupGO levelCompletePopup) {
		this.levelCompletePopup = levelCompletePopup;
	}
	public void setLevelSelectScreen(LevelSelectScreenGO levelSelectScreen) {
		this.levelSelectScreen = levelSelectScreen;
	}
	public void setSettingsParams(Array<SettingsParamsGo> settingsParams) {
		this.settingsParams = settingsParams;
	}
	public void setTitleScreen(TitleScreenGO titleScreen) {
		this.titleScreen = titleScreen;
	}
	
	
}
