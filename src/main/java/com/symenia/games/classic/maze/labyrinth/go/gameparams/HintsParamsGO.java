/*
 * Holds hint parameters, namely a starting hint count, an extra time amount and three fog
 * percentages, each stored and returned unchanged.
 */
package com.symenia.games.classic.maze.labyrinth.go.gameparams;

public class HintsParamsGO {
	private int initialHints;
	/**
	 * A float, unlike the integer hint count; no unit is applied in this class.
	 */
	private float timeTrialAdditionalTime;
	/**
	 * The three fog values are independent fields; nothing here relates them to each other or
	 * limits them to a percentage range.
	 */
	private float fogHint1Percent;
	private float fogHint2Percent;
	private float fogHint3Percent;
	
	public float getFogHint1Percent() {
		return fogHint1Percent;
	}
	public float getFogHint2Percent() {
		return fogHint2Percent;
	}
	public float getFogHint3Percent() {
		return fogHint3Percent;
	}
	public int getInitialHints() {
		return initialHints;
	}
	public float getTimeTrialAdditionalTime() {
		return timeTrialAdditionalTime;
	}
	public void setFogHint1Percent(float fogHint1Percent) {
		this.fogHint1Percent = fogHint1Percent;
	}
	public void setFogHint2Percent(float fogHint2Percent) {
		this.fogHint2Percent = fogHint2Percent;
	}
	public void setFogHint3Percent(float fogHint3Percent) {
		this.fogHint3Percent = fogHint3Percent;
	}
	public void setInitialHints(int initialHints) {
		this.initialHints = initialHints;
	}
	public void setTimeTrialAdditionalTime(float timeTrialAdditionalTime) {
		this.timeTrialAdditionalTime = timeTrialAdditionalTime;
	}
	
	
}
