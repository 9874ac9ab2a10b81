/*
 * Holds eighteen title-screen strings: a background, buttons, icons, a level label and font, and
 * the normal and pressed fonts for the no-ads control. Each field has one getter and one setter
 * that store and return the value unchanged, so every field is null until set. The accessors are
 * in alphabetical order, not in field order.
 */
package com.symenia.games.classic.maze.labyrinth.go.gameparams;

public class TitleScreenGO {
	private String background;
	private String playButton;
	private String rateUsButton;
	/**
	 * Play, rate us, sound and leaderboard each pair a button with an icon field; the other four
	 * buttons have no icon field.
	 */
	private String facebookButton;
	private String soundButton;
	private String playIcon;
	/**
	 * A separate field from playIcon with its own accessors; this class never chooses between the
	 * two.
	 */
	private String playIconNew;
	private String rateUsIcon;
	private String soundIcon;
	private String levelLabel;
	private String levelFont;
	private String leaderboardButton;
	private String leaderboardIcon;
	/**
	 * The pressed and normal fonts are two independent strings, and neither falls back to the
	 * other when unset.
	 */
	private String noAdsFontPressed;
	private String noAdsFont;
	private String privacyButton;
	private String personalizedAdsButton;
	private String noAdsButton;
	
	public String getBackground() {
		return background;
	}
	public String getFacebookButton() {
		return facebookButton;
	}
	public String getLeaderboardButton() {
		return leaderboardButton;
	}
	public String getLeaderboardIcon() {
		return leaderboardIcon;
	}
	public String getLevelFont() {
		return levelFont;
	}
	public String getLevelLabel() {
		return levelLabel;
	}
	public String getNoAdsButton() {
		return noAdsButton;
	}
	public String getNoAdsFont() {
		return noAdsFont;
	}
	public String getNoAdsFontPressed() {
		return noAdsFontPressed;
	}
	public String getPersonalizedAdsButton() {
		return personalizedAdsButton;
	}
	public String getPlayButton() {
		return playButton;
	}
	public String getPlayIcon() {
		return playIcon;
	}
	public String getPlayIconNew() {
		return playIconNew;
	}
	public String getPrivacyButton() {
		return privacyButton;
	}
	public String getRateUsButton() {
		return rateUsButton;
	}
	public String getRateUsIcon() {
		return rateUsIcon;
	}
	public String getSoundButton() {
		return soundButton;
	}
	public String getSoundIcon() {
		return soundIcon;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public void setFacebookButton(String facebookButton) {
		this.facebookButton = facebookButton;
	}
	public void setLeaderboardButton(String leaderboardButton) {
		this.leaderboardButton = leaderboardButton;
	}
	public void setLeaderboardIcon(String leaderboardIcon) {
		this.leaderboardIcon = leaderboardIcon;
	}
	public void setLevelFont(String levelFont) {
		this.levelFont = levelFont;
	}
	public void setLevelLabel(String levelLabel) {
		this.levelLabel = levelLabel;
	}
	public void setNoAdsButton(String noAdsButton) {
		this.noAdsButton = noAdsButton;
	}
	public void setNoAdsFont(String noAdsFont) {
		this.noAdsFont = noAdsFont;
	}
	public void setNoAdsFontPressed(String noAdsFontPressed) {
		this.noAdsFontPressed = noAdsFontPressed;
	}
	public void setPersonalizedAdsButton(String personalizedAdsButton) {
		this.personalizedAdsButton = personalizedAdsButton;
	}
	public void setPlayButton(String playButton) {
		this.playButton = playButton;
	}
	public void setPlayIcon(String playIcon) {
		this.playIcon = playIcon;
	}
	public void setPlayIconNew(String playIconNew) {
		this.playIconNew = playIconNew;
	}
	public void setPrivacyButton(String privacyButton) {
		this.privacyButton = privacyButton;
	}
	public void setRateUsButton(String rateUsButton) {
		this.rateUsButton = rateUsButton;
	}
	public void setRateUsIcon(String rateUsIcon) {
		this.rateUsIcon = rateUsIcon;
	}
	public void setSoundButton(String soundButton) {
		this.soundButton = soundButton;
	}
	public void setSoundIcon(String soundIcon) {
		this.soundIcon = soundIcon;
	}
	
	
}
