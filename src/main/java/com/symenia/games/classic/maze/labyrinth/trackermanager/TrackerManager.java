/*
 * Wraps an optional platform tracker so game code can report screen views and named analytics
 * events without checking for the tracker first. Each call does nothing when the tracker passed to
 * the constructor is null. The string constants are the names sent unchanged. Each track method
 * forwards one of them through sendEvent. The more-games variant can add a suffix, and the player
 * pick is the only event that attaches a parameter map.
 */
package com.symenia.games.classic.maze.labyrinth.trackermanager;

import com.symenia.tracker.TrackerInterface;

import java.util.HashMap;
import java.util.Map;

public class TrackerManager {

	//Screens
	public static final String SCREEN_TITLE = "title_screen";
	public static final String SCREEN_CATEGORY_SELECT = "category_select_screen";
	public static final String SCREEN_LEVEL_SELECT = "level_select_screen";
	public static final String SCREEN_GAME = "game_screen";
	public static final String SCREEN_STORE = "main_store_screen";
	public static final String SCREEN_IN_GAME_STORE_WINDOW_SCREEN = "in_game_store_window_screen";

	//Events
	public static final String EVENT_PLAY_CLASSIC = "play_classic";
	public static final String EVENT_PLAY_TIME_TRIAL = "play_timetrial";
	public static final String EVENT_PLAY_MIRROR = "play_mirror";
	public static final String EVENT_PLAY_SHUFFLE = "play_shuffle";
	public static final String EVENT_PLAY_TRAPS = "play_traps";
	public static final String EVENT_PLAY_ICE_FLOOR = "play_icefloor";
	public static final String EVENT_PLAY_LIGHTNING = "play_lightning";
	public static final String EVENT_PLAY_ENEMIES = "play_enemies";
	/**
	 * The constant name and its value differ, and the tracker receives "play_darkness".
	 */
	public static final String EVENT_PLAY_FOG = "play_darkness";

	public static final String EVENT_DISABLE_ADS_CONVERTED = "disable_ads_converted";
	public static final String EVENT_IAP_TRIGGERED = "iap_triggered";
	/**
	 * The name says upgrade screen, but the event sent is "iap_popup_show".
	 */
	public static final String EVENT_UPGRADE_SCREEN_DISPLAYED = "iap_popup_show";
	public static final String EVENT_SHOW_BUY_HINT_SCREEN = "show_buy_hint_screen";
	public static final String EVENT_GAME_ABANDON = "game_abandon";
	public static final String EVENT_GAME_LOST = "game_lost";
	public static final String EVENT_FIRST_WIN = "first_win";
	public static final String EVENT_RATE_APP_CLICK = "rate_app_click";
	public static final String EVENT_RATE_US_TRIGGERED = "rate_us_triggered";
	public static final String EVENT_CLC_RESTART = "clc_restart";
	public static final String EVENT_CLC_RATE_LATER = "clc_rate_later";
	public static final String EVENT_CLC_PAUSE_GAME = "clc_pause_game";
	public static final String EVENT_CLC_RESUME_GAME = "clc_resume_game";
	public static final String EVENT_TRIGGER_HINT_PROMPT = "trigger_hint_prompt";
	public static final String EVENT_MORE_GAMES = "more_games";
	public static final String EVENT_PLAYER_PICK = "player_pick";

	public static final String EVENT_UNLOCKED_LEVEL = "unlocked_level";
	
	public static final String CATEGORY_LEVELS_COMPLETED = "Completed Levels";

	public static final String LABEL_NULL = "";
		
	public static final Long VALUE_0 = 0l;


	/**
	 * Holds the platform tracker supplied at construction. It may be null, and then every method
	 * below does nothing.
	 */
	TrackerInterface tracker;
	
	public TrackerManager(TrackerInterface deviceInterface){
		tracker = deviceInterface;
	}
	
	/**
	 * Starts the underlying tracker, and does nothing when there is no tracker.
	 */
	public void initialize(){
		if(tracker != null)
			tracker.initTracker();
	}

	/**
	 * Passes a null parameter map, so the tracker gets only the event name.
	 */
	public void sendEvent(String  event){
		sendEvent(event, null);
	}
	
	/**
	 * Every track helper ends up here, so the single null check covers all events.
	 */
	public void sendEvent(String  event, Map<String, Object> eventMap) {
		if (tracker != null)
			tracker.sendEvent(event, eventMap);
	}
	
	/**
	 * Screen names such as the SCREEN_ constants go straight to the tracker under the same null
	 * check.
	 */
	public void sendScreenView(String screen){
		if(tracker != null)
			tracker.sendScreenView(screen);
	}
	
	public void trackPlayClassic(){
		sendEvent(EVENT_PLAY_CLASSIC);
	}
	
	public void trackPlayTimeTrial(){
		sendEvent(EVENT_PLAY_TIME_TRIAL);
	}

	public void trackPlayMirror(){
		sendEvent(EVENT_PLAY_MIRROR);
	}
	
	public void trackPlayShuffle(){
		sendEvent(EVENT_PLAY_SHUFFLE);
	}
	
	public void trackPlayTraps(){
		sendEvent(EVENT_PLAY_TRAPS);
	}
	
	public void trackPlayIceFloor(){
		sendEvent(EVENT_PLAY_ICE_FLOOR);
	}

	public void trackPlayLightning(){
		sendEvent(EVENT_PLAY_LIGHTNING);
	}
	
	public void trackPlayEnemies(){
		sendEvent(EVENT_PLAY_ENEMIES);
	}

	public void trackPlayFog(){
		sendEvent(EVENT_PLAY_FOG);
	}
	
	public void trackAdsDisabled(){
		sendEvent(EVENT_DISABLE_ADS_CONVERTED);
	}
	
	public void trackIapClicked(){
		sendEvent(EVENT_IAP_TRIGGERED);
	}

	/**
	 * Builds the event name with an underscore between the parts. For example, "puzzle" sends
	 * "more_games_puzzle", and string concatenation turns a null name into "more_games_null".
	 */
	public void trackMoreGamesClicked(String name){
		sendEvent(EVENT_MORE_GAMES + "_" + name);
	}

	public void trackMoreGamesClicked(){
		sendEvent(EVENT_MORE_GAMES);
	}
	
	public void trackUpgradeScreenDisplayed(){
		sendEvent(EVENT_UPGRADE_SCREEN_DISPLAYED);
	}
	
	public void trackBuyHintScreen(){
		sendEvent(EVENT_SHOW_BUY_HINT_SCREEN);
	}
	
	public void trackGameAbandoned(){
		sendEvent(EVENT_GAME_ABANDON);
	}
	
	public void trackGameLost(){
		sendEvent(EVENT_GAME_LOST);
	}
	
	public void trackFirstWin(){
		sendEvent(EVENT_FIRST_WIN);
	}
	
	public void trackRateAppClicked(){
		sendEvent(EVENT_RATE_APP_CLICK);
	}
	
	public void trackRateUsTriggered(){
		sendEvent(EVENT_RATE_US_TRIGGERED);
	}
	
	public void trackGameRestarted(){
		sendEvent(EVENT_CLC_RESTART);
	}
	
	public void trackRateLaterClicked(){
		sendEvent(EVENT_CLC_RATE_LATER);
	}
	
	public void trackGamePaused(){
		sendEvent(EVENT_CLC_PAUSE_GAME);
	}
	
	public void trackGameResumed(){
		sendEvent(EVENT_CLC_RESUME_GAME);
	}
	
	public void trackHintPromptTriggered(){
		sendEvent(EVENT_TRIGGER_HINT_PROMPT);
	}
	
	/**
	 * Builds a new map for each call and puts the chosen player under the key "emoji".
	 */
	public void trackPlayerPicked(String player){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("emoji", player);
		sendEvent(EVENT_PLAYER_PICK, map);
	}
	
	public void trackUnlockedLevel(){
		sendEvent(EVENT_UNLOCKED_LEVEL);
	}
}
