/*
 * Keeps the maze game's player progress, settings and purchase flags in one libGDX Preferences
 * store, and caches the most-used values (level, experience, levels count, hints, purchase and
 * login flags) in public fields. The constructor and setPlayerState fill that cache through
 * syncData, and setters update the cached field and the stored key together. Completing a level
 * looks up experience for the category and grid size in GameParamsGO, rolls the player level over
 * against a cap derived from the experience params, and writes everything with one flush. Attempts
 * are stored per level as a bracketed list of millisecond timestamps and counted by age.
 * setPlayerState merges an outside key/value map into the store.
 */
package com.symenia.games.classic.maze.labyrinth.savedatamanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.symenia.games.classic.maze.labyrinth.go.gameparams.CategoryGO;
import com.symenia.games.classic.maze.labyrinth.go.gameparams.GameParamsGO;
import com.symenia.iap.ProductGO;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SaveDataManager {

	/**
	 * setPlayerState skips these keys when merging an incoming map, so a merged state never
	 * changes the stored no-ads flag.
	 */
	private static final String[] SYNC_BLACKLIST = new String[] { "no_ads_purchased" };

	private static final String FORCE_PLAY_PASS = "force_play_pass";
	private static final String IAP_DATA = "iap_data";
	public static final String RV_WATCH_COUNTER = "rv_watch_counter";
	public static final String RV_CURRENT_DAY = "rv_current_day";
	private static final String HELPS = "helps";
	private static final String PLAYER_LEVEL = "player_level";
	private static final String PLAYER_EXPERIENCE = "player_experience";
	private static final String PLAYER_LEVEL_EXPERIENCE = "player_level_experience";
	private static final String LEVELS_COUNT = "levels_count";
	private static final String GAME_RATED = "game_rated";
	private static final String RATE_US_WINDOW_DISPLAY_COUNT = "rate_us_window_display_count";
	private static final String SOUND_ENABLED = "sound_enabled";
	public static final String RESTORED_PURCHASES = "restored_purchases";
	private static final String NO_ADS_PURCHASED = "no_ads_purchased";
	private static final String IS_PLAY_PASS = "is_play_pass";
	private static final String APP_OPENS_COUNT = "app_opens_count";
	private static final String ON_SCREEN_CONTROLS_ENABLED = "on_screen_controls_enabled";
	/**
	 * Prefix of a per-level key: prefix + categoryId + "_" + levelId. Its value is the
	 * Arrays.toString form of the attempt timestamps.
	 */
	private static final String ATTEMPTS = "attempts_";
	private static final String SKIP_PLAY_SERVICES_INITIALIZATION = "skip_play_services_initialization";
	/**
	 * Completion and skip flags use the same prefix + category + "_" + levelIndex key layout.
	 */
	private static final String LEVEL_COMPLETE = "level_complete_";
	private static final String LEVEL_SKIPPED = "level_skipped_";

	private static final String HAS_SEEN_WHATS_NEW = "has_seen_whats_new_";

	private static final String SHOULD_SHOW_CATEGORY_UNLOCKED_POPUP = "should_show_category_unlocked_popup";
	/**
	 * Grid sizes that getExperienceGained matches to pick a board's experience. Any other size
	 * falls back to the board 1 value.
	 */
	private static final int GRID_SIZE_1 = 7;
	private static final int GRID_SIZE_2 = 10;
	private static final int GRID_SIZE_3 = 14;
	private static final int GRID_SIZE_4 = 18;
	private static final int GRID_SIZE_5 = 22;

	private static final String UNLOCK_ALL = "unlock_all_";
	private static final String GAME_SERVICES_AUTO_LOGIN = "game_services_auto_login";
	private static final String HAS_SEEN_LIGHTNING_TUTORIAL = "has_seen_lightning_tutorial";
	private static final String KONAMI_CODE_ENTERED = "konami_code_entered";
	private static final String SELECTED_CHARACTER_ICON = "selected_character_icon";
	private static final String SELECTED_PATH_COLOR = "selected_path_color";
	private static final String LAST_LIGHTNING_GAME_COMPLETED = "last_lightning_game_completed";

	// -----------------------------------------
	// ---------Data for the Player ------------
	// -----------------------------------------
	private final Preferences prefs;
	/**
	 * Cached copies of stored keys, reloaded by syncData. Their setters write the field and the
	 * key together so the two stay in step.
	 */
	public boolean restoredPurchases;
	public boolean gameRated;
	public int helps;
	public boolean noAdsPurchased;
	public boolean gameServicesAutoLogin;

	public int playerLevel;
	public int playerExperience;
	public int playerLevelExperience;
	public int levelsCount;
	/**
	 * Experience needed to leave the current playerLevel. It is set only by
	 * updateLevelMaxExperience and stays 0 while gameParams is null.
	 */
	public int levelMaxExperience;

	private final GameParamsGO gameParams;
	/**
	 * Used by the IAP save and load methods. It is created at the end of the constructor, so
	 * nothing before that point can use it.
	 */
	Json json;

	public SaveDataManager(GameParamsGO gameParams) {
		this.gameParams = gameParams;
		prefs = Gdx.app.getPreferences("com.symenia.games.classic.maze.labyrinth");
		// Must run before updateLevelMaxExperience, because the cap is computed from the
		// playerLevel this loads.
		syncData();

		// On first run the hint count is seeded from the initial-hints param and persisted, so
		// later launches read the stored count. With no key and no gameParams, helps stays 0.
		if (prefs.contains(HELPS)) {
			helps = (int) getLongSafe(HELPS);
		} else if (gameParams != null) {
			helps = gameParams.getHintsParams().getInitialHints();
			prefs.putInteger(HELPS, helps);
			prefs.flush();
		}
		updateLevelMaxExperience();

		json = new Json();
	}

	/**
	 * Parses the format recordAttempt writes: "[1700, 1800]" loses its brackets and is split on ",
	 * " into {1700, 1800}. Null or empty input gives an empty array.
	 */
	private static long[] fromString(String string) {
		if (string == null || string.isEmpty()) {
			return new long[0];
		} else {
			String[] parts = string.replace("[", "").replace("]", "").split(", ");
			long[] result = new long[parts.length];

			for (int i = 0; i < result.length; i++) {
				result[i] = Long.parseLong(parts[i]);
			}
			return result;
		}
	}

	private long getLongSafe(String key) {
		return getLongSafe(key, 0);
	}

	/**
	 * Reads the key as an integer first. If it was stored as a long, the ClassCastException path
	 * reads it as a long, so keys written by putInteger or by setPlayerState's putLong both load.
	 * Callers cast the result as needed.
	 */
	private long getLongSafe(String key, int defValue) {
		try {
			return prefs.getInteger(key, defValue);
		} catch (ClassCastException e) {
			e.printStackTrace();
			return prefs.getLong(key, defValue);
		}
	}

	/**
	 * Reloads every cached field from the store; the constructor and setPlayerState call it. The
	 * player level defaults to 1 and auto login to true.
	 */
	private void syncData() {
		playerLevel = (int) getLongSafe(PLAYER_LEVEL, 1);
		try {
			playerExperience = prefs.getInteger(PLAYER_EXPERIENCE, 0);
		} catch (ClassCastException e) {
			playerExperience = (int) prefs.getLong(PLAYER_EXPERIENCE, 0);
		}
		try {
			playerLevelExperience = prefs.getInteger(PLAYER_LEVEL_EXPERIENCE, 0);
		} catch (ClassCastException e) {
			playerLevelExperience = (int) prefs.getLong(PLAYER_LEVEL_EXPERIENCE, 0);
		}
		levelsCount = (int) getLongSafe(LEVELS_COUNT, 0);
		gameRated = prefs.getBoolean(GAME_RATED, false);
		noAdsPurchased = prefs.getBoolean(NO_ADS_PURCHASED, false);
		restoredPurchases = prefs.getBoolean(RESTORED_PURCHASES, false);
		gameServicesAutoLogin = prefs.getBoolean(GAME_SERVICES_AUTO_LOGIN, true);
	}

	/**
	 * Cap = base + (level - 1) * growth. With base 100, growth 50 and level 3 the cap is 200. It
	 * is left unchanged when gameParams is null.
	 */
	private void updateLevelMaxExperience() {
		if (gameParams != null) {
			levelMaxExperience = gameParams.getExperienceParams().getBaseExperience() + (playerLevel - 1)
					* gameParams.getExperienceParams().getExperienceGrowt();
		}
	}

	// -----------------------------------------------
	// Reward Video Ad
	// returns number of videos watched
	// -----------------------------------------------
	public long getRewardVideoWatchCount() {
		return getLongSafe(RV_WATCH_COUNTER);
	}

	// -----------------------------------------------
	// Used to track how many times we've shown the user Rate Us
	// -----------------------------------------------
	public int getRateUsWindowDisplayCount() {
		return (int) getLongSafe(RATE_US_WINDOW_DISPLAY_COUNT);
	}

	// -----------------------------------------------
	// returns if the sound is enabled or not
	// -----------------------------------------------
	public boolean getSoundEnabled() {
		return prefs.getBoolean(SOUND_ENABLED, true);
	}

	// -----------------------------------------------
	// returns if the on-screen controls are enabled or not
	// -----------------------------------------------
	public boolean isOnScreenControlsEnabled() {
		return prefs.getBoolean(ON_SCREEN_CONTROLS_ENABLED, false);
	}

	// -----------------------------------------------
	// returns if all levels are unlocked in a given category
	// -----------------------------------------------
	public boolean getUnlockLevel(String category) {
		return prefs.getBoolean(UNLOCK_ALL + category);
	}

	/**
	 * Counts stored timestamps whose age in whole days is below days. toDays truncates, so with
	 * days = 1 an attempt 23 hours old counts (0 < 1) and one 25 hours old does not (1).
	 */
	public int attemptsInPeriod(String categoryId, int levelId, int days) {
		long[] record = fromString(prefs.getString(ATTEMPTS + categoryId + "_" + levelId));
		if (record.length == 0)
			return 0;
		long now = System.currentTimeMillis();
		int result = 0;
		for (long time : record) {
			long diff = now - time;
			if (TimeUnit.MILLISECONDS.toDays(diff) < days) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Counts attempts younger than 24 hours; weeklyAttempts uses the same rule with 7 days,
	 * meaning younger than 168 hours.
	 */
	public int dailyAttempts(String categoryId, int levelId) {
		return attemptsInPeriod(categoryId, levelId, 1);
	}

	public boolean canShowAds() {
		return !isAdFree();
	}

	// -----------------------------------------------
	// Records an attempt at this level with the current time
	// -----------------------------------------------
	public void recordAttempt(String categoryId, int levelId) {
		// Copies the existing timestamps into an array one longer and puts the current time last.
		// The result is stored as "[t1, t2, ...]", which fromString reads back.
		long[] record = fromString(prefs.getString(ATTEMPTS + categoryId + "_" + levelId));
		long[] updated = new long[record.length + 1];
		System.arraycopy(record, 0, updated, 0, record.length);
		updated[record.length] = System.currentTimeMillis();
		prefs.putString(ATTEMPTS + categoryId + "_" + levelId, Arrays.toString(updated)).flush();
	}

	public int weeklyAttempts(String categoryId, int levelId) {
		return attemptsInPeriod(categoryId, levelId, 7);
	}

	// -----------------------------------------------
	// Records that the user skipped this level
	// -----------------------------------------------
	public void setLevelSkipped(String category, int levelIndex) {
		prefs.putBoolean(LEVEL_SKIPPED + category + "_" + levelIndex, true).flush();
	}

	// -----------------------------------------------
	// returns true if the player skipped this level
	// -----------------------------------------------
	public boolean isLevelSkipped(String category, int levelIndex) {
		return prefs.getBoolean(LEVEL_SKIPPED + category + "_" + levelIndex);
	}

	// -----------------------------------------------
	// Marks the level as complete and awards the experience gained
	// -----------------------------------------------
	public void setLevelComplete(String category, int levelIndex, int grid) {
		// Gain is computed before the level is flagged complete, because getExperienceGained
		// returns 0 for completed levels. Replaying a finished level therefore adds no experience.
		int gain = getExperienceGained(category, levelIndex, grid);
		playerExperience += gain;
		playerLevelExperience += gain;

		// May pass several levels at once. With cap 100, 90 level experience and a gain of 130,
		// the total is 220: level +1, 120 carried over, then the cap is recomputed from the new
		// level (say 150) and the loop stops.
		while (playerLevelExperience >= levelMaxExperience) {
			playerLevel++;
			playerLevelExperience -= levelMaxExperience;
			updateLevelMaxExperience();
		}

		// Incremented on every completion, replays included. isFirstLevelWon tests for exactly 1.
		levelsCount++;
		prefs.putInteger(PLAYER_LEVEL, playerLevel);
		prefs.putInteger(PLAYER_EXPERIENCE, playerExperience);
		prefs.putInteger(PLAYER_LEVEL_EXPERIENCE, playerLevelExperience);
		prefs.putBoolean(LEVEL_COMPLETE + category + "_" + levelIndex, true);
		prefs.putInteger(LEVELS_COUNT, levelsCount);
		// One flush writes the level, both experience totals, the completion flag and the count
		// together.
		prefs.flush();

		// Matched ignoring case, while getExperienceGained matches category ids exactly. The
		// last-lightning index is written with its own flush.
		if (category.equalsIgnoreCase("lightning")) {
			setLastLightningGameCompleted(levelIndex);
		}
	}

	// -----------------------------------------------
	// returns true if the level is complete
	// -----------------------------------------------
	public boolean getLevelComplete(String category, int levelIndex) {
		return prefs.getBoolean(LEVEL_COMPLETE + category + "_" + levelIndex, false);
	}

	/**
	 * Returns 0 for an already completed level or for a category id not found by exact match.
	 * Otherwise the grid size picks the board value; for example, grid 14 gives the board 3
	 * experience.
	 */
	public int getExperienceGained(String category, int levelIndex, int grid) {
		int gain = 0;
		if (!getLevelComplete(category, levelIndex)) {
			// The loop does not stop at a match, so if ids repeat, the last matching category sets
			// the gain.
			for (int i = 0; i < gameParams.getCategories().size; i++) {
				CategoryGO categoryGO = gameParams.getCategories().get(i);
				if (categoryGO.getId().equals(category)) {
					switch (grid) {
					case GRID_SIZE_1:
						gain = categoryGO.getBoard1Experience();
						break;
					case GRID_SIZE_2:
						gain = categoryGO.getBoard2Experience();
						break;
					case GRID_SIZE_3:
						gain = categoryGO.getBoard3Experience();
						break;
					case GRID_SIZE_4:
						gain = categoryGO.getBoard4Experience();
						break;
					case GRID_SIZE_5:
						gain = categoryGO.getBoard5Experience();
						break;
					default:
						gain = categoryGO.getBoard1Experience();
						break;
					}
				}
			}
		}
		return gain;
	}

	// -----------------------------------------------
	// Returns if this player is an ad-free player
	// -----------------------------------------------
	public boolean isAdFree() {
		// Ad-free comes from the cached no-ads flag or from either stored play-pass flag.
		return noAdsPurchased || isPlayPass();
	}

	// -----------------------------------------------
	// Returns if this player is a play pass
	// -----------------------------------------------
	public boolean isPlayPass() {
		// Either the real play-pass flag or the forced one is enough.
		return prefs.getBoolean(IS_PLAY_PASS) || prefs.getBoolean(FORCE_PLAY_PASS);
	}

	// -----------------------------------------------
	// Returns number of times the app was opened
	// -----------------------------------------------
	public long getAppOpensCount() {
		// Tries a long first, the reverse of getLongSafe, because setAppOpensCount stores a long.
		// The integer path covers values stored as integers.
		try {
			return prefs.getLong(APP_OPENS_COUNT, 0);
		} catch (ClassCastException e) {
			e.printStackTrace();
			return prefs.getInteger(APP_OPENS_COUNT, 0);
		}
	}

	public void setAppOpensCount(long count) {
		prefs.putLong(APP_OPENS_COUNT, count).flush();
	}

	// --------------------------------------------------
	// Returns the day of the last reward video watched
	// --------------------------------------------------
	public long getDailyRewardLastDay() {
		// Stored as an integer by setDailyRewardLastDay and read back through getLongSafe.
		return getLongSafe(RV_CURRENT_DAY);
	}

	public void setGameServicesAutoLogin(boolean autoLogin) {
		this.gameServicesAutoLogin = autoLogin;
		prefs.putBoolean(GAME_SERVICES_AUTO_LOGIN, autoLogin);
		prefs.flush();
	}

	public boolean isFirstLevelWon() {
		return levelsCount == 1;
	}

	// -----------------------------------------------
	// Stores if the no-ads product was purchased
	// -----------------------------------------------
	public void setNoAdsPurchased(boolean isBought) {
		this.noAdsPurchased = isBought;
		prefs.putBoolean(NO_ADS_PURCHASED, isBought);
		prefs.flush();
	}

	public void setForcePlayPass(boolean forcePlayPass) {
		prefs.putBoolean(FORCE_PLAY_PASS, forcePlayPass).flush();
	}

	public void setPlayPass(boolean isPlayPass) {
		prefs.putBoolean(IS_PLAY_PASS, isPlayPass).flush();
	}

	// -----------------------------------------------
	// returns if there is a new available category
	// -----------------------------------------------
	public boolean isCategoryUnlocked() {
		return prefs.getBoolean(SHOULD_SHOW_CATEGORY_UNLOCKED_POPUP);
	}

	public void setNewCategoryUnlocked(boolean unlocked) {
		prefs.putBoolean(SHOULD_SHOW_CATEGORY_UNLOCKED_POPUP, unlocked);
		prefs.flush();
	}

	// --------------------------------------------------
	// returns the first level not yet completed in a category
	// --------------------------------------------------
	public int getFirstUnbeatenLevel(String category) {
		// Levels are numbered from 1 to the category's total. When every level is complete the
		// result wraps to 1. The category id must be one that getCategoryById resolves.
		int categoryTotalLevels = gameParams.getCategoryById(category).getLevels();
		for (int i = 1; i <= categoryTotalLevels; i++) {
			if (!getLevelComplete(category, i)) {
				return i;
			}
		}
		return 1;
	}

	// --------------------------------------------------
	// Stores the IAP data into prefs
	// --------------------------------------------------
	public void saveIAPData(Array<ProductGO> IAPDataList) {
		// Serialises the whole product list with the shared Json instance into a single string
		// key.
		String json = this.json.toJson(IAPDataList);
		prefs.putString(IAP_DATA, json);
		prefs.flush();
	}

	/**
	 * Returns null when nothing was ever saved, but an empty Array when parsing fails, so callers
	 * can tell "never saved" from "unreadable".
	 */
	public Array<ProductGO> getIAPData() {
		if (!prefs.contains(IAP_DATA)) {
			return null;
		}

		String json = prefs.getString(IAP_DATA);
		Array<ProductGO> IAPDataList;
		try {
			IAPDataList = this.json.fromJson(Array.class, json);
		} catch (Throwable ex) {
			ex.printStackTrace();
			IAPDataList = new Array<>();
		}

		return IAPDataList;
	}

	/**
	 * One flag per version string, so each new version string reads as unseen until
	 * setHasSeenWhatsNew marks it.
	 */
	public boolean hasSeenWhatsNewPopup(String version) {
		return prefs.getBoolean(HAS_SEEN_WHATS_NEW + version, false);
	}

	public void setHasSeenWhatsNew(String version) {
		prefs.putBoolean(HAS_SEEN_WHATS_NEW + version, true).flush();
	}

	/**
	 * Returns all stored key/value pairs, the same form of map that setPlayerState accepts.
	 */
	public Map<String, ?> getPlayerState() {
		return prefs.get();
	}

	/**
	 * Returns false for a null or empty map without reloading anything. Otherwise each entry is
	 * written only if it differs from or exceeds the stored value, and the result tells whether
	 * anything was written.
	 */
	public boolean setPlayerState(final Map<String, ?> map) {
		if (map == null || map.isEmpty()) {
			return false;
		}
		boolean hasUpdate = false;
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			Gdx.app.log("map values", entry.getKey() + ": " + entry.getValue().toString());
			String key = entry.getKey();
			if (Arrays.asList(SYNC_BLACKLIST).contains(key)) {
				continue;
			}
			// Strings replace the stored value whenever they differ.
			if (entry.getValue() instanceof String) {
				String value = entry.getValue().toString();
				if (value.equals(prefs.getString(key, "")))
					continue;
				prefs.putString(key, value);
			} else if (entry.getValue() instanceof Long) {
				Long value = (Long) entry.getValue();
				// Numbers only ever grow: with 5 stored, an incoming 3 is skipped and an incoming
				// 8 is written.
				if (prefs.getLong(key, 0) >= value)
					continue;
				prefs.putLong(key, value);
			} else if (entry.getValue() instanceof Integer) {
				int value = (Integer) entry.getValue();
				// getLongSafe is used here because the stored key may hold either an integer or a
				// long.
				if (getLongSafe(key) >= value)
					continue;
				prefs.putInteger(key, value);
			} else if (entry.getValue() instanceof Boolean) {
				Boolean value = (Boolean) entry.getValue();
				// Booleans are written only when they differ from the stored value, with absent
				// keys read as false.
				if (prefs.getBoolean(key, false) == value)
					continue;
				prefs.putBoolean(key, value);
			} else {
				// Entries of any other type are ignored and do not count as an update.
				continue;
			}
			hasUpdate = true;
		}
		if (hasUpdate) {
			// Flushed once after the loop, and only if at least one entry was written.
			prefs.flush();
		}
		// Always reloads the cached fields, even when nothing changed: the hints and the level's
		// experience cap too.
		syncData();
		helps = (int) getLongSafe(HELPS);
		updateLevelMaxExperience();

		return hasUpdate;
	}

	public int getCharacterIcon() {
		return prefs.getInteger(SELECTED_CHARACTER_ICON, 0);
	}

	public void setCharacterIcon(int characterIcon) {
		prefs.putInteger(SELECTED_CHARACTER_ICON, characterIcon).flush();
	}

	public int getPathColor() {
		return prefs.getInteger(SELECTED_PATH_COLOR, 0);
	}

	public void setPathColor(int pathColor) {
		prefs.putInteger(SELECTED_PATH_COLOR, pathColor).flush();
	}

	public void setDailyRewardLastDay(long day) {
		// The day is narrowed to int before storing; getDailyRewardLastDay widens it back.
		prefs.putInteger(RV_CURRENT_DAY, (int) day);
		prefs.flush();
	}

	public void setRewardVideoWatchCounter(long value) {
		// Stored as an integer, like the day above, and read back through getLongSafe.
		prefs.putInteger(RV_WATCH_COUNTER, (int) value);
		prefs.flush();
	}

	public void setRateUsWindowDisplayCount(int value) {
		prefs.putInteger(RATE_US_WINDOW_DISPLAY_COUNT, value);
		prefs.flush();
	}

	public void setGameRated(boolean gameRated) {
		this.gameRated = gameRated;
		prefs.putBoolean(GAME_RATED, gameRated);
		prefs.flush();
	}

	public void setSoundEnabled(boolean value) {
		prefs.putBoolean(SOUND_ENABLED, value);
		prefs.flush();
	}

	public void setOnScreenControlsEnabled(boolean value) {
		prefs.putBoolean(ON_SCREEN_CONTROLS_ENABLED, value).flush();
	}

	public void setRestoredPurchases(boolean value) {
		this.restoredPurchases = value;
		prefs.putBoolean(RESTORED_PURCHASES, value);
		prefs.flush();
	}

	/**
	 * Takes the value first and the category second; the key is UNLOCK_ALL + category, the one
	 * getUnlockLevel reads.
	 */
	public void setUnlockLevel(boolean value, String category) {
		prefs.putBoolean(UNLOCK_ALL + category, value);
		prefs.flush();
	}

	public int getLastLightningLevelCompleted() {
		return prefs.getInteger(LAST_LIGHTNING_GAME_COMPLETED, 0);
	}

	public void setLastLightningGameCompleted(int lastLightningGameCompleted) {
		prefs.putInteger(LAST_LIGHTNING_GAME_COMPLETED, lastLightningGameCompleted).flush();
	}

	public boolean hasSeenLightningTutorial() {
		return prefs.getBoolean(HAS_SEEN_LIGHTNING_TUTORIAL, false);
	}

	public void setHasSeenLightningTutorial() {
		prefs.putBoolean(HAS_SEEN_LIGHTNING_TUTORIAL, true).flush();
	}

	/**
	 * Lists every stored pair on its own indented line with a trailing comma, wrapped in braces.
	 */
	public String mapToString() {
		StringBuilder result = new StringBuilder("{\n");
		for (String key : prefs.get().keySet()) {
			result.append("    ").append(key).append(": ").append(prefs.get().get(key)).append(",\n");
		}
		result.append("}\n");
		return result.toString();
	}

	/**
	 * Changes the cached count and then persists it, so the helps field and the HELPS key stay
	 * equal.
	 */
	public void addHelps(int additionalHelps) {
		helps += additionalHelps;
		prefs.putInteger(HELPS, helps);
		prefs.flush();
	}

	/**
	 * Lowers the count by one with no check here against zero, and persists it at once.
	 */
	public void useHelp() {
		helps--;
		prefs.putInteger(HELPS, helps);
		prefs.flush();
	}
}
