/*
 * Holds two integers, experienceGrowt and baseExperience, through plain getters and setters with
 * no validation; both start at zero.
 */
package com.symenia.games.classic.maze.labyrinth.go.gameparams;

public class ExperienceParamsGO {
	private int experienceGrowt;
	private int baseExperience;
	
	public int getBaseExperience() {
		return baseExperience;
	}
	public int getExperienceGrowt() {
		return experienceGrowt;
	}
	public void setBaseExperience(int baseExperience) {
		this.baseExperience = baseExperience;
	}
	public void setExperienceGrowt(int experienceGrowt) {
		this.experienceGrowt = experienceGrowt;
	}
	
	
}
