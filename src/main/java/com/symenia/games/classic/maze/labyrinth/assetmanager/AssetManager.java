/*
 * Loads and owns the game's textures, sounds and generated fonts, and builds a scene2d Skin of
 * named label, button and window styles that other code looks up by the public string keys. The
 * constructor fills colorsMap from the game parameters and prepares the font generator and size
 * settings. loadAssets queues files on a libGDX AssetManager and generates the fonts at once.
 * update is then polled, with getProgress as the progress value, until the queue is done, and
 * finishLoadingAssets reads the loaded files into public fields and registers the styles. dispose
 * releases the loaded files, the fonts and the generator.
 */
package com.symenia.games.classic.maze.labyrinth.assetmanager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.symenia.games.classic.maze.labyrinth.go.gameparams.GameParamsGO;
import com.symenia.games.classic.maze.labyrinth.screen.Screen;

import java.util.HashMap;
import java.util.Map;

/**
 * State fills in over the load sequence. The Sound, NinePatch and uiSkin fields stay null until
 * finishLoadingAssets runs, so nothing should read them before that call.
 */
public class AssetManager {
	/**
	 * Maps color id strings from the game parameters to colors. Styles read it with literal ids
	 * such as "white" or "white_transparent", or with ids taken from screen settings, so the
	 * configured ids and those strings must agree. An id that is absent yields null from the map.
	 */
	public Map<String, Color> colorsMap;
	
	/**
	 * Written out in full because this class has the same simple name. It does the file loading in
	 * steps as update is called, and its dispose also releases everything it loaded.
	 */
	com.badlogic.gdx.assets.AssetManager gdxAssets;

	/**
	 * Built once in the constructor from ASSET_FONT and reused for every generated size. dispose
	 * releases it after the fonts.
	 */
	FreeTypeFontGenerator fontGenerator;
	/**
	 * One parameter set per size. Each is filled in the constructor and read in loadAssets, and
	 * the medium set feeds two separate fonts.
	 */
	FreeTypeFontGenerator.FreeTypeFontParameter tinyFontParameter;
	FreeTypeFontGenerator.FreeTypeFontParameter smallFontParameter;
	FreeTypeFontGenerator.FreeTypeFontParameter mediumFontParameter;
	FreeTypeFontGenerator.FreeTypeFontParameter bigFontParameter;

	// Suffixes
	private static final String RES_LD = "_ld";
	/**
	 * Resolution suffixes that getResolution picks from the screen width. One is appended to
	 * ASSET_TEXTURE to choose which of three atlas files is loaded.
	 */
	private static final String RES_MD = "_md";
	private static final String RES_HD = "_hd";
	/**
	 * Sound file extensions. loadAssets picks MP3 on iOS and OGG on every other platform, and
	 * finishLoadingAssets repeats the same choice so the names it fetches match the names that
	 * were queued.
	 */
	private static final String OGG_SUFFIX = ".ogg";
	private static final String MP3_SUFFIX = ".mp3";

	// Assets
	private static final String ASSET_TEXTURE = "texture/texture";
	/**
	 * Paths are relative to the internal asset root. These two are loaded as plain textures, and
	 * finishLoadingAssets wraps them in NinePatch objects with fixed border widths.
	 */
	private static final String ASSET_MAZE_WALL_NINEPATCH = "ninepatch/maze_wall.png";
	private static final String ASSET_CHARACTER_TRACE_NINEPATCH = "ninepatch/character_trace.png";
	/**
	 * Source file that the FreeType generator opens in the constructor. Every BitmapFont field is
	 * generated from it at a different size.
	 */
	private static final String ASSET_FONT = "font/bebas_neue.otf";
	private static final String ASSET_FONT_HI = "font/mangal.ttf";

	// Sounds
	private static final String SOUND_LEVEL_UP = "sound/level_up";
	/**
	 * Sound base paths with no extension. Both loading methods append the platform suffix, so
	 * sound/button becomes sound/button.mp3 on iOS and sound/button.ogg elsewhere.
	 */
	private static final String SOUND_LEVEL_COMPLETE = "sound/level_complete";
	private static final String SOUND_TIME_UP = "sound/time_up";
	private static final String SOUND_EATEN_BY_ENEMY = "sound/eaten_by_enemy";
	private static final String SOUND_BUTTON = "sound/button";
	private static final String SOUND_CORNER = "sound/corner";
	private static final String SOUND_EXPERIENCE_BAR = "sound/experience_bar";
	private static final String SOUND_CLOCK_TICKING = "sound/clock_ticking";
	private static final String SOUND_HINT = "sound/hint";
	private static final String SOUND_LEVEL_CREATION = "sound/level_creation";
	private static final String SOUND_TIME_TRIAL_LEVEL_SWAP = "sound/time_trial_level_swap";
	private static final String SOUND_BULLET_SHOOT = "sound/bullet_shoot";
	private static final String SOUND_BULLET_DESTROY = "sound/bullet_destroy";

	/**
	 * Filled by finishLoadingAssets from the loaded files and null before then. gdxAssets keeps
	 * these Sound objects and releases them in dispose, so any sound played after dispose refers
	 * to a released resource.
	 */
	public Sound bulletShootSound;
	public Sound bulletDestroySound;
	public Sound levelUpSound;
	public Sound levelCompleteSound;
	public Sound timeUpSound;
	public Sound eatenByEnemySound;
	public Sound buttonSound;
	public Sound cornerSound;
	public Sound experienceBarSound;
	public Sound clockTickingSound;
	public Sound hintSound;
	public Sound levelCreationSound;
	public Sound timeTrialLevelSwapSound;

	// Fonts
	private static final int FONT_TINY = 20;
	/**
	 * Base font sizes before scaling by Screen.SIZE_MULTIPLIER. With a multiplier of 1.5, tiny 20
	 * becomes 30, small 40 becomes 60, medium 60 becomes 90 and big 88 becomes 132 after the int
	 * cast.
	 */
	private static final int FONT_SMALL = 40;
	private static final int FONT_MEDIUM = 60;
	private static final int FONT_BIG = 88;

	// Fonts
	BitmapFont tinyFont;
	/**
	 * Generated in loadAssets and null until then. dispose checks each one for null, so it still
	 * works when loadAssets never ran.
	 */
	BitmapFont smallFont;
	BitmapFont mediumFont;
	/**
	 * Same glyphs and size as mediumFont. It is a separate instance so that giving it a taller
	 * line height leaves mediumFont's spacing unchanged.
	 */
	BitmapFont mediumExtraLineSpacingFont;
	BitmapFont bigFont;

	// UI skin
	public Skin uiSkin;

	// Game labels
	public static final String LABEL_DEFAULT_TINY = "tiny_label";
	/**
	 * Names of Label.LabelStyle entries that finishLoadingAssets registers in uiSkin. A label asks
	 * the skin for its style by one of these names.
	 */
	public static final String LABEL_DEFAULT_SMALL = "small_label";
	public static final String LABEL_DEFAULT_MEDIUM = "medium_label";
	public static final String LABEL_DEFAULT_MEDIUM_EXTRA_LINE_SPACING = "medium_label_extra_line_spacing";
	public static final String LABEL_DEFAULT_BIG = "big_label";
	public static final String LABEL_DEFAULT_BLACK_SMALL = "small_black_label";
	public static final String LABEL_DEFAULT_BLACK_MEDIUM = "medium_black_label";
	public static final String LABEL_DEFAULT_BLACK_BIG = "big_black_label";
	public static final String LABEL_DEFAULT_WHITE_MEDIUM = "medium_white_label";
	public static final String LABEL_DEFAULT_WHITE_BIG = "big_white_label";
	public static final String LABEL_DEFAULT_BLUE_MEDIUM = "medium_blue_label";
	public static final String LABEL_LEVEL = "level_label";
	public static final String LABEL_LEVEL_BIG = "level_label_big";
	public static final String LABEL_LEVEL_BIG_WHITE = "level_label_big_white";
	public static final String LABEL_LIGHT_BLUE = "label_light_blue";
	public static final String LABEL_GRAY_MEDIUM = "label_gray_medium";

	/**
	 * Names of ImageButton.ImageButtonStyle entries in uiSkin. IMAGE_BUTTON_MENU,
	 * IMAGE_BUTTON_RESTART and IMAGE_BUTTON_HINT are added inside the per-category loop under the
	 * bare string, so they exist only when the parameters list at least one category.
	 */
	public static final String IMAGE_BUTTON_SOUND_ON = "sound_on_button";
	public static final String IMAGE_BUTTON_SOUND_OFF = "sound_off_button";
	public static final String IMAGE_BUTTON_LEADERBOARD = "leaderboard_button";
	public static final String IMAGE_BUTTON_RATE_US = "rateus_button";
	public static final String IMAGE_BUTTON_PRIVACY_POLICY = "button_privacy_policy";
	public static final String IMAGE_BUTTON_NON_PERSONALIZED_ADS = "button_non_personalized_ads";
	public static final String IMAGE_BUTTON_PERSONALIZED_ADS = "button_personalized_ads";
	public static final String IMAGE_BUTTON_PLAY = "play_button";
	public static final String IMAGE_BUTTON_SETTING = "image_setting_button";
	public static final String IMAGE_BUTTON_SETTING_SELECTED = "image_button_setting_selected";
	public static final String IMAGE_BUTTON_STORE_SELECTED = "image_button_store_selected";
	public static final String IMAGE_BUTTON_STORE = "image_buy_store";
	public static final String IMAGE_BUTTON_STORE_WHITE = "image_button_store_white";
	public static final String IMAGE_BUTTON_SETTINGS_WHITE = "image_button_settings_white";
	public static final String IMAGE_BUTTON_SOUND_ON_WHITE = "image_button_sound_on_white";
	public static final String IMAGE_BUTTON_OK_WHITE_CIRCLED = "image_button_ok_white_circled";
	public static final String IMAGE_BUTTON_CLOSE_WHITE_CIRCLED = "image_button_close_white_circled";
	public static final String IMAGE_BUTTON_CLOSE_WHITE = "image_button_close_white";
	public static final String IMAGE_BUTTON_SOUND_OFF_WHITE = "image_button_sound_off_white";
	public static final String IMAGE_BUTTON_CLOSE = "image_button_close";
	public static final String IMAGE_BUTTON_OK = "button_ok";
	public static final String IMAGE_BUTTON_CANCEL = "cancel_ok";
	public static final String IMAGE_BUTTON_HOME = "button_home";
	public static final String IMAGE_BUTTON_NEXT_LEVEL = "button_next_level";
	public static final String IMAGE_BUTTON_MAXIMIZE = "button_maximize";
	public static final String IMAGE_BUTTON_MINIMIZE = "button_minimize";
	public static final String IMAGE_BUTTON_LOCK_LEVELS = "image_button_lock_levels";
	public static final String IMAGE_BUTTON_UNLOCK_LEVELS = "image_button_unlock_levels";
	public static final String IMAGE_BUTTON_MENU = "image_button_menu_";
	public static final String IMAGE_BUTTON_RESTART = "image_button_restart_";
	public static final String IMAGE_BUTTON_HINT = "image_button_hint_";
	public static final String IMAGE_BUTTON_LOCKED_LEVEL = "button_locked_level";
	public static final String IMAGE_BUTTON_SHOP = "button_shop";
	public static final String BUTTON_SETTINGS_HOME = "button_settings_home";

	/**
	 * Each of these strings is used both as an atlas region name and as a style name: the style
	 * registered under control_up is built from the drawable of the same name.
	 */
	public static final String CONTROL_UP = "control_up";
	public static final String CONTROL_DOWN = "control_down";
	public static final String CONTROL_LEFT = "control_left";
	public static final String CONTROL_RIGHT = "control_right";

	/**
	 * Window.WindowStyle names. WINDOW_UNLOCK_LEVEL is a prefix joined to a category id, for
	 * example window_unlock_level_fog, and is registered only for six fixed ids.
	 * DEFAULT_WINDOW_UNLOCK_LEVEL is one style that is always registered.
	 */
	public static final String WINDOW_COMPLETE = "window_complete";
	public static final String WINDOW_PAUSE = "window_pause";
	public static final String WINDOW_PURCHASE_HINT = "window_purchase";
	public static final String WINDOW_LEVEL_COMPLETE = "window_level_complete";
	public static final String WINDOW_LEVEL_COMPLETE_MINIMIZE = "window_complete_minimize";
	public static final String WINDOW_UNLOCK_LEVEL = "window_unlock_level_";
	public static final String DEFAULT_WINDOW_UNLOCK_LEVEL = "default_window_unlock_level_";
	public static final String WINDOW_LEVEL_COMPLETE_CLEAR = "window_level_complete_clear";
	public static final String WINDOW_UNLOCK_TIME_TRIAL = "window_unlock_time_trial";
	public static final String WINDOW_WHATS_NEW = "window_whats_new";
	public static final String WINDOW_UPGRADE = "window_upgrade";
	public static final String WINDOW_CONSENT = "window_consent";

	/**
	 * TEXT_BUTTON_CATEGORY_LOCK is a prefix that finishLoadingAssets joins to each category id
	 * with no separator. The lock style for category traps is therefore stored as
	 * text_button_category_locktraps.
	 */
	public static final String TEXT_BUTTON_GREEN = "text_button_green";
	public static final String TEXT_BUTTON_GRAY = "text_button_gray";
	public static final String TEXT_BUTTON_CATEGORY_LOCK = "text_button_category_lock";
	public static final String TEXT_BUTTON_NO_ADS = "noads_button";

	/**
	 * Names of Button.ButtonStyle and TextButton.TextButtonStyle entries. The BUY_ entries, the
	 * promo buttons and the rectangles are plain ButtonStyles that draw backgrounds only, with no
	 * font or icon.
	 */
	public static final String BUTTON_LEVEL_SELECT_ACTIVE = "button_level_select_active";
	public static final String BUTTON_STORE = "button_store";
	public static final String BUTTON_BACK = "button_back";
	public static final String BUTTON_PROMO = "button_promo";
	public static final String BUTTON_PROMO2 = "button_promo2";
	public static final String BUTTON_PROMO3 = "button_promo3";
	public static final String BUTTON_RECTANGLE = "button_rectangle";
	public static final String BUTTON_RECTANGLE_TRANSPARENT = "button_rectangle_transparent";
	public static final String BUY_ONE = "button_buy_one";
	public static final String BUY_TWO = "button_buy_two";
	public static final String BUY_THREE = "button_buy_three";
	public static final String BUY_FOUR = "button_buy_four";
	public static final String BUY_FIVE = "button_buy_five";
	public static final String REWARD_VIDEO_ACTIVE = "reward_video_active";
	public static final String REWARD_VIDEO_INACTIVE = "reward_video_inactive";
	public static final String BUTTON_PLAY_NOW = "button_play_now";
	public static final String BUTTON_WHATS_NEW_TRY_NOW = "button_whats_new_try_now";
	public static final String BUTTON_SETTING = "button_setting";
	public static final String CHARACTER_SELECTED = "character_selected";
	public static final String CHARACTER_NOT_SELECTED = "character_not_selected";
	public static final String BUTTON_IC_BACK = "button_ic_back";

	/**
	 * Prefixes joined to a category id in finishLoadingAssets, giving keys such as
	 * button_category_classic and button_level_select_classic. TEXT_BUTTON_LIGHT_BLUE has the same
	 * value as LABEL_LIGHT_BLUE, so either constant reaches the same two entries.
	 */
	public static final String BUTTON_CATEGORY = "button_category_";
	public static final String BUTTON_LEVEL_SELECT = "button_level_select_";
	public static final String TEXT_BUTTON_LIGHT_BLUE = "label_light_blue";

	/**
	 * Built in finishLoadingAssets from plain textures. The wall patch keeps 4-pixel borders and
	 * the trace patch keeps 12-pixel borders unstretched.
	 */
	public NinePatch mazeWallNinePatch;
	public NinePatch characterTraceNinePatch;
	
	/**
	 * Supplies the colors, the per-screen color ids, the categories and the settings list. The
	 * constructor reads it, and finishLoadingAssets reads it again throughout.
	 */
	GameParamsGO gameParams;

	/**
	 * Needs a running libGDX application, because it opens the font through Gdx.files. Font pixel
	 * sizes are computed here from Screen.SIZE_MULTIPLIER, read once at construction.
	 */
	public AssetManager(GameParamsGO gameParams) {
		this.gameParams = gameParams;
		
		this.colorsMap = new HashMap<String, Color>();
		// Copies the configured colors into the map. When an id repeats, put replaces the value,
		// so the last entry with that id wins. size is read as a field, as on a libGDX Array.
		for (int i = 0; i < this.gameParams.getColors().size; i++) {
			this.colorsMap.put(this.gameParams.getColors().get(i).getId(), this.gameParams.getColors().get(i).getColor());
		}
		
		// Creating the manager queues nothing. Files are only queued when loadAssets runs.
		gdxAssets = new com.badlogic.gdx.assets.AssetManager();

		// Opening the generator reads the font file at once, so a missing or unreadable file fails
		// here rather than later in loadAssets.
		fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal(ASSET_FONT));
		tinyFontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		// Pixel size is truncated toward zero by the int cast. A multiplier of 0.75 gives 20 ×
		// 0.75 = 15 for the tiny font, and 1.3 gives 26.
		tinyFontParameter.size = (int) (FONT_TINY * Screen.SIZE_MULTIPLIER);
		// Linear filtering for both magnification and minification keeps text smooth when it is
		// drawn at a scale other than its generated size.
		tinyFontParameter.magFilter = Texture.TextureFilter.Linear;
		tinyFontParameter.minFilter = Texture.TextureFilter.Linear;

		smallFontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		// Small size is 40 × multiplier; for example, 1.5 gives 60.
		smallFontParameter.size = (int) (FONT_SMALL * Screen.SIZE_MULTIPLIER);
		smallFontParameter.magFilter = Texture.TextureFilter.Linear;
		smallFontParameter.minFilter = Texture.TextureFilter.Linear;

		mediumFontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		// Medium size is 60 × multiplier; for example, 1.5 gives 90. loadAssets also uses this
		// parameter set for mediumExtraLineSpacingFont.
		mediumFontParameter.size = (int) (FONT_MEDIUM * Screen.SIZE_MULTIPLIER);
		mediumFontParameter.magFilter = Texture.TextureFilter.Linear;
		mediumFontParameter.minFilter = Texture.TextureFilter.Linear;

		bigFontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		// Big size is 88 × multiplier; for example, 1.5 gives 132 and 1.25 gives 110.
		bigFontParameter.size = (int) (FONT_BIG * Screen.SIZE_MULTIPLIER);
		bigFontParameter.magFilter = Texture.TextureFilter.Linear;
		bigFontParameter.minFilter = Texture.TextureFilter.Linear;
	}

	/**
	 * Works after the constructor alone. gdxAssets.dispose releases the atlas, the two nine-patch
	 * textures and all sounds, so drawables and sounds taken from this object must not be used
	 * afterwards.
	 */
	public void dispose() {
		gdxAssets.dispose();
		// Each font owns its generated texture, so each is released separately. A font that was
		// never generated is still null and is skipped.
		if (tinyFont != null)
			tinyFont.dispose();
		if (smallFont != null)
			smallFont.dispose();
		if (mediumFont != null)
			mediumFont.dispose();
		if (mediumExtraLineSpacingFont != null)
			mediumExtraLineSpacingFont.dispose();
		if (bigFont != null)
			bigFont.dispose();
		// The generator is released last, after every font it produced has already been disposed.
		fontGenerator.dispose();
	}

	/**
	 * Returns the libGDX manager's fraction, from 0 to 1, for the queued files only. It moves only
	 * when update is called. The fonts are not counted because loadAssets generates them
	 * synchronously.
	 */
	public float getProgress() {
		return gdxAssets.getProgress();
	}

	/**
	 * Chooses a band from the width reported by Gdx.graphics. Widths up to 480 give _ld, 481 to
	 * 800 give _md, and wider gives _hd; for example, 720 selects texture/texture_md.atlas.
	 */
	public String getResolution() {
		// Both loadAssets and finishLoadingAssets call this. The width must stay in the same band
		// between those calls, or the fetch names an atlas that was never queued.
		if (Gdx.graphics.getWidth() <= 480) {
			return RES_LD;
		} else if (Gdx.graphics.getWidth() <= 800) {
			return RES_MD;
		} else {
			return RES_HD;
		}
	}

	/**
	 * Queues the file loads and returns; loading continues through update. The fonts, by contrast,
	 * are complete when this returns, because generateFont runs on the calling thread and creates
	 * textures there, so this must run on the rendering thread. Call it before
	 * finishLoadingAssets, which builds styles from these fonts.
	 */
	public void loadAssets() {
		String soundSufix;
		// Same platform test as in finishLoadingAssets. Both methods must pick the same extension,
		// or get will look up names that were never queued.
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			soundSufix = MP3_SUFFIX;
		} else {
			soundSufix = OGG_SUFFIX;
		}

		// Queued by path and type, for example texture/texture_hd.atlas on a screen 1080 wide.
		// Loading the atlas also loads the page textures it refers to.
		gdxAssets.load(ASSET_TEXTURE + getResolution() + ".atlas",
				TextureAtlas.class);
		// Loaded as plain textures, with no atlas. finishLoadingAssets sets their filter and
		// builds the nine-patches.
		gdxAssets.load(ASSET_MAZE_WALL_NINEPATCH, Texture.class);
		gdxAssets.load(ASSET_CHARACTER_TRACE_NINEPATCH, Texture.class);

		// Each sound path is the base name plus the suffix. finishLoadingAssets must pass these
		// exact strings to get.
		gdxAssets.load(SOUND_BUTTON + soundSufix, Sound.class);
		gdxAssets.load(SOUND_CORNER + soundSufix, Sound.class);
		gdxAssets.load(SOUND_EATEN_BY_ENEMY + soundSufix, Sound.class);
		gdxAssets.load(SOUND_LEVEL_COMPLETE + soundSufix, Sound.class);
		gdxAssets.load(SOUND_LEVEL_UP + soundSufix, Sound.class);
		gdxAssets.load(SOUND_TIME_UP + soundSufix, Sound.class);
		gdxAssets.load(SOUND_EXPERIENCE_BAR + soundSufix, Sound.class);
		gdxAssets.load(SOUND_CLOCK_TICKING + soundSufix, Sound.class);
		gdxAssets.load(SOUND_HINT + soundSufix, Sound.class);
		gdxAssets.load(SOUND_LEVEL_CREATION + soundSufix, Sound.class);
		gdxAssets.load(SOUND_TIME_TRIAL_LEVEL_SWAP + soundSufix, Sound.class);
		gdxAssets.load(SOUND_TIME_TRIAL_LEVEL_SWAP + soundSufix, Sound.class);
		gdxAssets.load(SOUND_BULLET_SHOOT + soundSufix, Sound.class);
		gdxAssets.load(SOUND_BULLET_DESTROY + soundSufix, Sound.class);

		// Each call builds a new BitmapFont with its own texture from the matching parameter set.
		// These instances are released in dispose.
		tinyFont = fontGenerator.generateFont(tinyFontParameter);
		smallFont = fontGenerator.generateFont(smallFontParameter);
		mediumFont = fontGenerator.generateFont(mediumFontParameter);
		// Built from the medium parameters, so its glyphs are identical to mediumFont's. Only the
		// line height set below differs.
		mediumExtraLineSpacingFont = fontGenerator.generateFont(mediumFontParameter);
		bigFont = fontGenerator.generateFont(bigFontParameter);

		// Sets linear filtering on each font's texture. getRegion returns the font's first page
		// region, and it is that page's texture that gets the filter.
		tinyFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		smallFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		mediumFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		mediumExtraLineSpacingFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		bigFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// Gives every digit the same advance width, so the width of a number depends only on how
		// many digits it has and not on which digits they are.
		tinyFont.setFixedWidthGlyphs("0123456789");
		smallFont.setFixedWidthGlyphs("0123456789");
		mediumFont.setFixedWidthGlyphs("0123456789");
		mediumExtraLineSpacingFont.setFixedWidthGlyphs("0123456789");
		bigFont.setFixedWidthGlyphs("0123456789");
		// Each line height is three quarters of a reference size times the multiplier. At
		// multiplier 1, tiny gets 20 × 0.75 = 15.
		tinyFont.getData().setLineHeight(FONT_TINY * Screen.SIZE_MULTIPLIER * .75F);
		// Medium uses reference 68, not its glyph size of 60, so at multiplier 1 its line height
		// is 68 × 0.75 = 51.
		mediumFont.getData().setLineHeight(68 * Screen.SIZE_MULTIPLIER * .75F);
		// The extra-spacing font borrows the big reference of 88, giving 66 at multiplier 1. That
		// is 15 more than mediumFont, even though the glyphs are the same size.
		mediumExtraLineSpacingFont.getData().setLineHeight(FONT_BIG * Screen.SIZE_MULTIPLIER * .75F);
		bigFont.getData().setLineHeight(FONT_BIG * Screen.SIZE_MULTIPLIER * .75F);
		smallFont.getData().setLineHeight(48 * Screen.SIZE_MULTIPLIER * .75F);
	}

	/**
	 * Advances loading by one step per call and must be polled until getProgress reaches 1. The
	 * boolean that libGDX returns, true once the queue is empty, is discarded here.
	 */
	public void update() {
		gdxAssets.update();
	}

	/**
	 * Requires every queued file to have finished loading; the libGDX get throws for a name that
	 * is not loaded. It also requires loadAssets to have run, because the styles reference its
	 * fonts. A second call builds a new Skin and replaces every field.
	 */
	public void finishLoadingAssets() {
		String soundSufix;
		// Repeats loadAssets' choice of extension so that the names looked up match the names that
		// were queued.
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			soundSufix = MP3_SUFFIX;
		} else {
			soundSufix = OGG_SUFFIX;
		}

		// Each sound is fetched by the exact path used when it was queued. The Sound objects stay
		// owned by gdxAssets.
		levelUpSound = gdxAssets.get(SOUND_LEVEL_UP + soundSufix);
		levelCompleteSound = gdxAssets.get(SOUND_LEVEL_COMPLETE + soundSufix);
		timeUpSound = gdxAssets.get(SOUND_TIME_UP + soundSufix);
		eatenByEnemySound = gdxAssets.get(SOUND_EATEN_BY_ENEMY + soundSufix);
		buttonSound = gdxAssets.get(SOUND_BUTTON + soundSufix);
		cornerSound = gdxAssets.get(SOUND_CORNER + soundSufix);
		experienceBarSound = gdxAssets.get(SOUND_EXPERIENCE_BAR + soundSufix);
		clockTickingSound = gdxAssets.get(SOUND_CLOCK_TICKING + soundSufix);
		hintSound = gdxAssets.get(SOUND_HINT + soundSufix);
		levelCreationSound = gdxAssets.get(SOUND_LEVEL_CREATION + soundSufix);
		timeTrialLevelSwapSound = gdxAssets.get(SOUND_TIME_TRIAL_LEVEL_SWAP	+ soundSufix);
		bulletShootSound= gdxAssets.get(SOUND_BULLET_SHOOT	+ soundSufix);
		bulletDestroySound= gdxAssets.get(SOUND_BULLET_DESTROY	+ soundSufix);
		
		// Rebuilds the atlas name from the current width; see getResolution for why the band must
		// not change.
		TextureAtlas atlas = (TextureAtlas) gdxAssets.get(ASSET_TEXTURE	+ getResolution() + ".atlas");

		// get returns the same Texture that gdxAssets holds, so setting its filter affects every
		// user of that texture.
		Texture mazeWallTexture = gdxAssets.get(ASSET_MAZE_WALL_NINEPATCH);
		// Linear filtering smooths the wall patch where its middle is stretched to long wall
		// lengths.
		mazeWallTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// Borders in the order left, right, top, bottom, 4 pixels each. A wall drawn 100 wide
		// keeps its two 4-pixel ends and stretches the middle to fill the remaining 92.
		mazeWallNinePatch = new NinePatch(mazeWallTexture, 4, 4, 4, 4);
		
		Texture characterTraceTexture = gdxAssets.get(ASSET_CHARACTER_TRACE_NINEPATCH);
		characterTraceTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// 12-pixel borders on all four sides. The corners only keep their shape while the drawn
		// width and height are each at least 24.
		characterTraceNinePatch = new NinePatch(characterTraceTexture, 12, 12, 12, 12);

		// Building the skin from the atlas registers every region under its own name, which is
		// what lets getDrawable("play") and the other literal names below resolve. getDrawable
		// throws if a name is missing from the atlas.
		uiSkin = new Skin(atlas);

		// Game labels
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		// Plain label styles set only a font and a color, with no background. A fresh style object
		// is made for each entry because the skin stores the instance it is given.
		labelStyle.font = bigFont;
		// "white" must be a configured color id, otherwise this entry gets a null font color.
		labelStyle.fontColor = colorsMap.get("white");
		uiSkin.add(LABEL_DEFAULT_BIG, labelStyle, Label.LabelStyle.class);

		// Reassigning labelStyle to a new object is what keeps the entry registered above from
		// being changed by the lines that follow.
		labelStyle = new Label.LabelStyle();
		labelStyle.font = mediumFont;
		labelStyle.fontColor = colorsMap.get("white");
		uiSkin.add(LABEL_DEFAULT_MEDIUM, labelStyle, Label.LabelStyle.class);
		
		labelStyle = new Label.LabelStyle();
		labelStyle.font = mediumExtraLineSpacingFont;
		labelStyle.fontColor = colorsMap.get("white");
		uiSkin.add(LABEL_DEFAULT_MEDIUM_EXTRA_LINE_SPACING, labelStyle, Label.LabelStyle.class);

		labelStyle = new Label.LabelStyle();
		labelStyle.font = smallFont;
		labelStyle.fontColor = colorsMap.get("white");
		uiSkin.add(LABEL_DEFAULT_SMALL, labelStyle, Label.LabelStyle.class);

		labelStyle = new Label.LabelStyle();
		labelStyle.font = tinyFont;
		labelStyle.fontColor = colorsMap.get("white");
		uiSkin.add(LABEL_DEFAULT_TINY, labelStyle, Label.LabelStyle.class);

		// The black and white variants pair the same fonts with different color ids, so the only
		// thing separating, for example, big_black_label from big_white_label is that color.
		labelStyle = new Label.LabelStyle();
		labelStyle.font = bigFont;
		labelStyle.fontColor = colorsMap.get("black");
		uiSkin.add(LABEL_DEFAULT_BLACK_BIG, labelStyle, Label.LabelStyle.class);

		labelStyle = new Label.LabelStyle();
		labelStyle.font = bigFont;
		labelStyle.fontColor = colorsMap.get("white");
		uiSkin.add(LABEL_DEFAULT_WHITE_BIG, labelStyle, Label.LabelStyle.class);

		labelStyle = new Label.LabelStyle();
		labelStyle.font = mediumFont;
		labelStyle.fontColor = colorsMap.get("black");
		uiSkin.add(LABEL_DEFAULT_BLACK_MEDIUM, labelStyle, Label.LabelStyle.class);

		labelStyle = new Label.LabelStyle();
		labelStyle.font = mediumFont;
		labelStyle.fontColor = colorsMap.get("white");
		uiSkin.add(LABEL_DEFAULT_WHITE_MEDIUM, labelStyle, Label.LabelStyle.class);

		labelStyle = new Label.LabelStyle();
		labelStyle.font = mediumFont;
		labelStyle.fontColor = colorsMap.get("blue");
		uiSkin.add(LABEL_DEFAULT_BLUE_MEDIUM, labelStyle, Label.LabelStyle.class);

		labelStyle = new Label.LabelStyle();
		labelStyle.font = smallFont;
		labelStyle.fontColor = colorsMap.get("black");
		uiSkin.add(LABEL_DEFAULT_BLACK_SMALL, labelStyle, Label.LabelStyle.class);

		labelStyle = new Label.LabelStyle();
		labelStyle.font = mediumFont;
		labelStyle.fontColor = colorsMap.get("gray");
		uiSkin.add(LABEL_GRAY_MEDIUM, labelStyle, Label.LabelStyle.class);

		// Buttons
		ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
		// Play button. The icon switches from region play to play_active while the button is
		// pressed.
		imageButtonStyle.imageUp = uiSkin.getDrawable("play");
		imageButtonStyle.imageDown = uiSkin.getDrawable("play_active");
		// Setting the same X offset for the unpressed, pressed and checked states shifts the icon
		// right by 10 × multiplier in every state, rather than only on press; for example, 15 at
		// multiplier 1.5.
		imageButtonStyle.unpressedOffsetX = 10 * Screen.SIZE_MULTIPLIER;
		imageButtonStyle.pressedOffsetX = 10 * Screen.SIZE_MULTIPLIER;
		imageButtonStyle.checkedOffsetX = 10 * Screen.SIZE_MULTIPLIER;
		uiSkin.add(IMAGE_BUTTON_PLAY, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		labelStyle = new Label.LabelStyle();
		// Level labels draw their text over a star background: star_medium here, star_big below.
		labelStyle.background = uiSkin.getDrawable("star_medium");
		labelStyle.font = mediumFont;
		// The text color comes from the title screen's no-ads font color id, not a literal, so it
		// changes with the configuration.
		labelStyle.fontColor = colorsMap.get(gameParams.getTitleScreen().getNoAdsFont());
		uiSkin.add(LABEL_LEVEL, labelStyle, Label.LabelStyle.class);

		labelStyle = new Label.LabelStyle();
		labelStyle.background = uiSkin.getDrawable("star_big");
		labelStyle.font = bigFont;
		labelStyle.fontColor = colorsMap.get("black");
		uiSkin.add(LABEL_LEVEL_BIG, labelStyle, Label.LabelStyle.class);

		labelStyle = new Label.LabelStyle();
		labelStyle.background = uiSkin.getDrawable("star_big");
		labelStyle.font = bigFont;
		labelStyle.fontColor = colorsMap.get(gameParams.getTitleScreen().getNoAdsFont());
		uiSkin.add(LABEL_LEVEL_BIG_WHITE, labelStyle, Label.LabelStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		// newDrawable(drawable, color) makes a tinted copy and leaves the atlas drawable
		// unchanged. The tints for the sound, leaderboard, privacy, ads and rate buttons are read
		// from title screen color ids.
		imageButtonStyle.imageUp = uiSkin.newDrawable(uiSkin.getDrawable("sound"),	colorsMap.get(gameParams.getTitleScreen().getSoundIcon()));
		imageButtonStyle.imageDown = uiSkin.newDrawable( uiSkin.getDrawable("sound_pressed"), colorsMap.get(gameParams.getTitleScreen().getSoundIcon()));
		uiSkin.add(IMAGE_BUTTON_SOUND_ON, imageButtonStyle,	ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		// Reverses the sound-on style: up shows sound_pressed and down shows sound, so pressing
		// either button shows the other state's image.
		imageButtonStyle.imageUp = uiSkin.newDrawable( uiSkin.getDrawable("sound_pressed"), colorsMap.get(gameParams.getTitleScreen().getSoundIcon()));
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable("sound"), colorsMap.get(gameParams.getTitleScreen().getSoundIcon()));
		uiSkin.add(IMAGE_BUTTON_SOUND_OFF, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.imageUp = uiSkin.newDrawable( uiSkin.getDrawable("leaderboard"),colorsMap.get(gameParams.getTitleScreen().getLeaderboardIcon()));
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable("leaderboard_pressed"), colorsMap.get(gameParams.getTitleScreen().getLeaderboardIcon()));
		uiSkin.add(IMAGE_BUTTON_LEADERBOARD, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		// Combines a tinted background (up and down) with an untinted icon (imageUp and imageDown)
		// drawn on top of it.
		imageButtonStyle.up = uiSkin.newDrawable(uiSkin.getDrawable("button_medium"), colorsMap.get(gameParams.getTitleScreen().getPrivacyButton()));
		imageButtonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("button_medium_pressed"), colorsMap.get(gameParams.getTitleScreen().getPrivacyButton()));
		imageButtonStyle.imageUp = uiSkin.getDrawable("privacy_icon");
		imageButtonStyle.imageDown = uiSkin.getDrawable("privacy_icon_pressed");
		uiSkin.add(IMAGE_BUTTON_PRIVACY_POLICY, imageButtonStyle, ImageButton.ImageButtonStyle.class);
		
		imageButtonStyle = new ImageButton.ImageButtonStyle();
		// The personalized and non-personalized styles share the same background color id and
		// differ only in their icon region.
		imageButtonStyle.up = uiSkin.newDrawable(uiSkin.getDrawable("button_medium"), colorsMap.get(gameParams.getTitleScreen().getPersonalizedAdsButton()));
		imageButtonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("button_medium_pressed"), colorsMap.get(gameParams.getTitleScreen().getPersonalizedAdsButton()));
		imageButtonStyle.imageUp = uiSkin.getDrawable("personalized_ads_on_icon");
		// The pressed icon is the same region tinted with the icon_pressed color id, rather than a
		// separate pressed region.
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable("personalized_ads_on_icon"), colorsMap.get("icon_pressed"));
		uiSkin.add(IMAGE_BUTTON_PERSONALIZED_ADS, imageButtonStyle, ImageButton.ImageButtonStyle.class);
		
		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.up = uiSkin.newDrawable(uiSkin.getDrawable("button_medium"), colorsMap.get(gameParams.getTitleScreen().getPersonalizedAdsButton()));
		imageButtonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("button_medium_pressed"), colorsMap.get(gameParams.getTitleScreen().getPersonalizedAdsButton()));
		imageButtonStyle.imageUp = uiSkin.getDrawable("personalized_ads_off_icon");
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable("personalized_ads_off_icon"), colorsMap.get("icon_pressed"));
		uiSkin.add(IMAGE_BUTTON_NON_PERSONALIZED_ADS, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.imageUp = uiSkin.newDrawable(uiSkin.getDrawable("rate"), colorsMap.get(gameParams.getTitleScreen().getRateUsIcon()));
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable("rate_pressed"), colorsMap.get(gameParams.getTitleScreen().getRateUsIcon()));
		// A negative Y offset in all three states moves the rate icon down by 5 × multiplier; for
		// example, 5 at multiplier 1.
		imageButtonStyle.pressedOffsetY = -5 * Screen.SIZE_MULTIPLIER;
		imageButtonStyle.checkedOffsetY = -5 * Screen.SIZE_MULTIPLIER;
		imageButtonStyle.unpressedOffsetY = -5	* Screen.SIZE_MULTIPLIER;
		uiSkin.add(IMAGE_BUTTON_RATE_US, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.imageUp = uiSkin.getDrawable("settings");
		imageButtonStyle.imageDown = uiSkin.getDrawable("settings_pressed");
		uiSkin.add(IMAGE_BUTTON_SETTING, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		// The selected variants set only imageUp. ImageButton falls back to imageUp when imageDown
		// is null, so a press shows no change.
		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.imageUp = uiSkin.getDrawable("settings_pressed");
		uiSkin.add(IMAGE_BUTTON_SETTING_SELECTED, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.imageUp = uiSkin.getDrawable("store_pressed");
		uiSkin.add(IMAGE_BUTTON_STORE_SELECTED, imageButtonStyle,	ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.imageUp = uiSkin.getDrawable("store");
		imageButtonStyle.imageDown = uiSkin.getDrawable("store_pressed");
		uiSkin.add(IMAGE_BUTTON_STORE, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.imageUp = uiSkin.getDrawable("setting_white");
		// White icons show the press by tinting the same region with white_transparent instead of
		// switching to a pressed region.
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable("setting_white"), colorsMap.get("white_transparent"));
		uiSkin.add(IMAGE_BUTTON_SETTINGS_WHITE, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.imageUp = uiSkin.getDrawable("store_white");
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable("store_white"), colorsMap.get("white_transparent"));
		uiSkin.add(IMAGE_BUTTON_STORE_WHITE, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		// sound_on_button_white and its off counterpart swap the two regions between up and down,
		// in the same way as the tinted sound buttons.
		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.imageUp = uiSkin.getDrawable("sound_on_icon");
		// The on and off styles use the same two regions with their roles exchanged.
		imageButtonStyle.imageDown = uiSkin.getDrawable("sound_off_icon");
		uiSkin.add(IMAGE_BUTTON_SOUND_ON_WHITE, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.imageUp = uiSkin.getDrawable("sound_off_icon");
		imageButtonStyle.imageDown = uiSkin.getDrawable("sound_on_icon");
		uiSkin.add(IMAGE_BUTTON_SOUND_OFF_WHITE, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.imageUp = uiSkin.getDrawable("cancel_icon");
		imageButtonStyle.imageDown = uiSkin.newDrawable( uiSkin.getDrawable("cancel_icon"), colorsMap.get("white_transparent"));
		uiSkin.add(IMAGE_BUTTON_CLOSE, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
		// No-ads text button. Both backgrounds are tinted with the no-ads button color id, and the
		// text uses mediumFont.
		textButtonStyle.up = uiSkin.newDrawable(uiSkin.getDrawable("button_medium"), colorsMap.get(gameParams.getTitleScreen().getNoAdsButton()));
		textButtonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("button_medium_pressed"), colorsMap.get(gameParams.getTitleScreen().getNoAdsButton()));
		textButtonStyle.font = mediumFont;
		textButtonStyle.fontColor = colorsMap.get(gameParams.getTitleScreen().getNoAdsFont());
		// downFontColor replaces fontColor while the button is pressed, so the text color changes
		// along with the background.
		textButtonStyle.downFontColor = colorsMap.get(gameParams.getTitleScreen().getNoAdsFontPressed());
		uiSkin.add(TEXT_BUTTON_NO_ADS,textButtonStyle, TextButton.TextButtonStyle.class);
		
		textButtonStyle = new TextButton.TextButtonStyle();
		// Active level-select button. The background is tinted with the level screen's font color
		// id, and the text is drawn in its secondary font color id.
		textButtonStyle.up = uiSkin.newDrawable(uiSkin.getDrawable("level_button"), colorsMap.get(gameParams.getLevelSelectScreen().getFontColor()));
		textButtonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("level_button_pressed"), colorsMap.get(gameParams.getLevelSelectScreen().getFontColor()));
		textButtonStyle.font = bigFont;
		textButtonStyle.fontColor = colorsMap.get(gameParams.getLevelSelectScreen().getSecondaryFontColor());
		uiSkin.add(BUTTON_LEVEL_SELECT_ACTIVE,textButtonStyle, TextButton.TextButtonStyle.class);

		textButtonStyle = new TextButton.TextButtonStyle();
		// The green and gray popup buttons use the same regions and differ only in the tint id:
		// ok_button or gray_button.
		textButtonStyle.up = uiSkin.newDrawable(uiSkin.getDrawable("popup_button"), colorsMap.get("ok_button"));
		textButtonStyle.down = uiSkin.newDrawable( uiSkin.getDrawable("popup_button_pressed"), colorsMap.get("ok_button"));
		textButtonStyle.font = bigFont;
		textButtonStyle.fontColor = colorsMap.get("white");
		uiSkin.add(TEXT_BUTTON_GREEN, textButtonStyle, TextButton.TextButtonStyle.class);

		textButtonStyle = new TextButton.TextButtonStyle();
		textButtonStyle.up = uiSkin.newDrawable(uiSkin.getDrawable("popup_button"), colorsMap.get("gray_button"));
		textButtonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("popup_button_pressed"), colorsMap.get("gray_button"));
		textButtonStyle.font = bigFont;
		textButtonStyle.fontColor = colorsMap.get("white");
		uiSkin.add(TEXT_BUTTON_GRAY, textButtonStyle, TextButton.TextButtonStyle.class);

		// Light-blue text button. It has no up background, so only the text is visible until a
		// press shows the gray popup background.
		textButtonStyle = new TextButton.TextButtonStyle();
		textButtonStyle.font = mediumFont;
		textButtonStyle.fontColor = colorsMap.get("light_blue");
		textButtonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("popup_button"), colorsMap.get("gray_button"));
		// The skin keys entries by name and type together, so this TextButtonStyle and the
		// LabelStyle added next can share the name label_light_blue.
		uiSkin.add(LABEL_LIGHT_BLUE, textButtonStyle, TextButton.TextButtonStyle.class);

		labelStyle = new Label.LabelStyle();
		labelStyle.font = mediumFont;
		labelStyle.fontColor = colorsMap.get("light_blue");
		// Registered under the same name as the text-button style above. A Label lookup by this
		// name finds this entry, and a TextButton lookup finds the other.
		uiSkin.add(LABEL_LIGHT_BLUE, labelStyle, Label.LabelStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		// Locked level button: a level button tinted white, with a level_lock icon tinted black
		// drawn on top of it.
		imageButtonStyle.up = uiSkin.newDrawable(uiSkin.getDrawable("level_button"), colorsMap.get("white"));
		imageButtonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("level_button_pressed"), colorsMap.get("white"));
		imageButtonStyle.imageUp = uiSkin.newDrawable(uiSkin.getDrawable("level_lock"), colorsMap.get("black"));
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable("level_lock_pressed"), colorsMap.get("black"));
		uiSkin.add(IMAGE_BUTTON_LOCKED_LEVEL, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.up = uiSkin.newDrawable(uiSkin.getDrawable("button_medium"), colorsMap.get("shop_button"));
		imageButtonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("button_medium_pressed"), colorsMap.get("shop_button"));
		imageButtonStyle.imageUp = uiSkin.newDrawable(uiSkin.getDrawable("cart_icon"), colorsMap.get("white"));
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable("cart_icon_pressed"), colorsMap.get("white"));
		uiSkin.add(IMAGE_BUTTON_SHOP, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
		// Button.ButtonStyle draws background drawables only. The store button takes its tint from
		// the purchase_hint_button color id.
		buttonStyle.up = uiSkin.newDrawable(uiSkin.getDrawable("store_button"), colorsMap.get("purchase_hint_button"));
		buttonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("store_button_pressed"), colorsMap.get("purchase_hint_button"));
		uiSkin.add(BUTTON_STORE, buttonStyle, Button.ButtonStyle.class);

		buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = uiSkin.newDrawable(uiSkin.getDrawable("back_button"), colorsMap.get("white"));
		buttonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("back_button_pressed"), colorsMap.get("white"));
		uiSkin.add(BUTTON_BACK, buttonStyle, Button.ButtonStyle.class);

		buttonStyle = new Button.ButtonStyle();
		// The promo buttons use raw atlas regions with separate pressed regions and no tint.
		buttonStyle.up = uiSkin.getDrawable("puzzlerama");
		buttonStyle.down = uiSkin.getDrawable("puzzlerama_pressed");
		uiSkin.add(BUTTON_PROMO, buttonStyle, Button.ButtonStyle.class);

		buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = uiSkin.getDrawable("memorygames");
		buttonStyle.down = uiSkin.getDrawable("memorygames_pressed");
		uiSkin.add(BUTTON_PROMO2, buttonStyle, Button.ButtonStyle.class);

		buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = uiSkin.getDrawable("wordsearch");
		buttonStyle.down = uiSkin.getDrawable("wordsearch_pressed");
		uiSkin.add(BUTTON_PROMO3, buttonStyle, Button.ButtonStyle.class);

		buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = uiSkin.getDrawable("rectangle_button");
		buttonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("rectangle_button"), colorsMap.get("white_transparent"));
		uiSkin.add(BUTTON_RECTANGLE, buttonStyle, Button.ButtonStyle.class);

		buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = uiSkin.getDrawable("rectangle_transparent_button");
		buttonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("rectangle_transparent_button"), colorsMap.get("white_transparent"));
		uiSkin.add(BUTTON_RECTANGLE_TRANSPARENT, buttonStyle, Button.ButtonStyle.class);

		buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = uiSkin.getDrawable("buy_one");
		// The buy buttons use a separate pressed region and also tint it with white_transparent.
		buttonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("buy_one_pressed"), colorsMap.get("white_transparent"));
		uiSkin.add(BUY_ONE, buttonStyle, Button.ButtonStyle.class);

		buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = uiSkin.getDrawable("buy_two");
		buttonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("buy_two_pressed"), colorsMap.get("white_transparent"));
		uiSkin.add(BUY_TWO, buttonStyle, Button.ButtonStyle.class);

		buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = uiSkin.getDrawable("buy_three");
		buttonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("buy_three_pressed"), colorsMap.get("white_transparent"));
		uiSkin.add(BUY_THREE, buttonStyle, Button.ButtonStyle.class);

		buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = uiSkin.getDrawable("buy_four");
		buttonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("buy_four_pressed"), colorsMap.get("white_transparent"));
		uiSkin.add(BUY_FOUR, buttonStyle, Button.ButtonStyle.class);

		buttonStyle = new Button.ButtonStyle();
		buttonStyle.up = uiSkin.getDrawable("buy_five");
		buttonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("buy_five_pressed"), colorsMap.get("white_transparent"));
		uiSkin.add(BUY_FIVE, buttonStyle, Button.ButtonStyle.class);

		buttonStyle = new Button.ButtonStyle();
		// The active and inactive reward styles swap the same two regions, so pressing either
		// shows the other state.
		buttonStyle.up = uiSkin.getDrawable("reward_video_active");
		buttonStyle.down = uiSkin.getDrawable("reward_video_inactive");
		uiSkin.add(REWARD_VIDEO_ACTIVE, buttonStyle, Button.ButtonStyle.class);

		buttonStyle = new Button.ButtonStyle();
		// Mirror of REWARD_VIDEO_ACTIVE: up and down are exchanged.
		buttonStyle.up = uiSkin.getDrawable("reward_video_inactive");
		buttonStyle.down = uiSkin.getDrawable("reward_video_active");
		uiSkin.add(REWARD_VIDEO_INACTIVE, buttonStyle, Button.ButtonStyle.class);

		textButtonStyle = new TextButton.TextButtonStyle();
		// Play-now text button. It draws bigFont over the time_trial_locked region and darkens or
		// fades it on press through the white_transparent tint.
		textButtonStyle.up = uiSkin.getDrawable("time_trial_locked");
		textButtonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("time_trial_locked"), colorsMap.get("white_transparent"));
		textButtonStyle.font = bigFont;
		uiSkin.add(BUTTON_PLAY_NOW, textButtonStyle, TextButton.TextButtonStyle.class);

		textButtonStyle = new TextButton.TextButtonStyle();
		// newDrawable with only a drawable argument makes an untinted copy of it.
		textButtonStyle.up = uiSkin.newDrawable(uiSkin.getDrawable("button_try_now"));
		textButtonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("button_try_now"), colorsMap.get("white_transparent"));
		textButtonStyle.font = mediumFont;
		uiSkin.add(BUTTON_WHATS_NEW_TRY_NOW, textButtonStyle, TextButton.TextButtonStyle.class);

		// Runs once for each settings entry. Each pass builds a style by region name, since
		// newDrawable(String) copies the named region, and registers it under BUTTON_SETTING.
		for (int j = 0; j < gameParams.getSettingsParams().size; j++) {
			buttonStyle = new Button.ButtonStyle();
			buttonStyle.up = uiSkin.newDrawable("setting_menu_button");
			buttonStyle.down = uiSkin.newDrawable("setting_menu_button_pressed");
			uiSkin.add(BUTTON_SETTING, buttonStyle, Button.ButtonStyle.class);
		}

		// Category ids are compared with a fixed list, ignoring case, but the key appends the id
		// as written: an id of Classic gets button_category_Classic, built from the classic
		// regions. An id that matches none of the nine branches gets no category button, though it
		// still gets the level-select and lock styles below.
		for (int j = 0; j < gameParams.getCategories().size; j++) {
			if (gameParams.getCategories().get(j).getId().equalsIgnoreCase("classic")) {
				buttonStyle = new Button.ButtonStyle();
				buttonStyle.up = uiSkin.getDrawable("classic");
				buttonStyle.down = uiSkin.getDrawable("classic_pressed");
				uiSkin.add(BUTTON_CATEGORY + gameParams.getCategories().get(j).getId(), buttonStyle, Button.ButtonStyle.class);
			} else if (gameParams.getCategories().get(j).getId().equalsIgnoreCase("enemies")) {
				buttonStyle = new Button.ButtonStyle();
				buttonStyle.up = uiSkin.getDrawable("enemies");
				buttonStyle.down = uiSkin.getDrawable("enemies_pressed");
				uiSkin.add(BUTTON_CATEGORY + gameParams.getCategories().get(j).getId(), buttonStyle, Button.ButtonStyle.class);
			} else if (gameParams.getCategories().get(j).getId().equalsIgnoreCase("ice_floor")) {
				buttonStyle = new Button.ButtonStyle();
				// The up region name for this category is ice_floor_new, which differs from the
				// category id.
				buttonStyle.up = uiSkin.getDrawable("ice_floor_new");
				buttonStyle.down = uiSkin.getDrawable("ice_floor_pressed");
				uiSkin.add(BUTTON_CATEGORY + gameParams.getCategories().get(j).getId(), buttonStyle, Button.ButtonStyle.class);
			} else if (gameParams.getCategories().get(j).getId().equalsIgnoreCase("fog")) {
				buttonStyle = new Button.ButtonStyle();
				buttonStyle.up = uiSkin.getDrawable("fog");
				buttonStyle.down = uiSkin.getDrawable("fog_pressed");
				uiSkin.add(BUTTON_CATEGORY + gameParams.getCategories().get(j).getId(), buttonStyle, Button.ButtonStyle.class);
			} else if (gameParams.getCategories().get(j).getId().equalsIgnoreCase("traps")) {
				buttonStyle = new Button.ButtonStyle();
				buttonStyle.up = uiSkin.getDrawable("traps");
				buttonStyle.down = uiSkin.getDrawable("traps_pressed");
				uiSkin.add(BUTTON_CATEGORY + gameParams.getCategories().get(j).getId(), buttonStyle, Button.ButtonStyle.class);
			} else if (gameParams.getCategories().get(j).getId().equalsIgnoreCase("time_trial")) {
				buttonStyle = new Button.ButtonStyle();
				buttonStyle.up = uiSkin.getDrawable("time_trial");
				buttonStyle.down = uiSkin.getDrawable("time_trial_pressed");
				uiSkin.add(BUTTON_CATEGORY + gameParams.getCategories().get(j).getId(), buttonStyle, Button.ButtonStyle.class);
			} else if (gameParams.getCategories().get(j).getId().equalsIgnoreCase("lightning")) {
				buttonStyle = new Button.ButtonStyle();
				buttonStyle.up = uiSkin.getDrawable("lightning");
				// lightning, shuffle and classic_mirror have no pressed region. Their down state
				// is the up region tinted with white_transparent.
				buttonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("lightning"), colorsMap.get("white_transparent"));
				uiSkin.add(BUTTON_CATEGORY + gameParams.getCategories().get(j).getId(), buttonStyle, Button.ButtonStyle.class);
			} else if (gameParams.getCategories().get(j).getId().equalsIgnoreCase("shuffle")) {
				buttonStyle = new Button.ButtonStyle();
				buttonStyle.up = uiSkin.getDrawable("shuffle");
				buttonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("shuffle"), colorsMap.get("white_transparent"));
				uiSkin.add(BUTTON_CATEGORY + gameParams.getCategories().get(j).getId(), buttonStyle, Button.ButtonStyle.class);
			} else if (gameParams.getCategories().get(j).getId().equalsIgnoreCase("classic_mirror")) {
				buttonStyle = new Button.ButtonStyle();
				buttonStyle.up = uiSkin.getDrawable("mirror");
				buttonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("mirror"),	colorsMap.get("white_transparent"));
				uiSkin.add(BUTTON_CATEGORY + gameParams.getCategories().get(j).getId(), buttonStyle, Button.ButtonStyle.class);
			}

			// Registered under a literal name that is also its region name, independent of the
			// category being processed.
			buttonStyle = new Button.ButtonStyle();
			buttonStyle.up = uiSkin.getDrawable("time_trial_locked");
			buttonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("time_trial_locked"), colorsMap.get("white_transparent"));
			uiSkin.add("time_trial_locked", buttonStyle, Button.ButtonStyle.class);
			
			textButtonStyle = new TextButton.TextButtonStyle();
			// The key is BUTTON_LEVEL_SELECT plus the id, for example button_level_select_fog. The
			// background is tinted with the category's own color id, and the text uses the level
			// screen font color id.
			textButtonStyle.up = uiSkin.newDrawable(uiSkin.getDrawable("level_button"), colorsMap.get(gameParams.getCategories().get(j).getColor()));
			textButtonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("level_button_pressed"), colorsMap.get(gameParams.getCategories().get(j).getColor()));
			textButtonStyle.font = bigFont;
			textButtonStyle.fontColor = colorsMap.get(gameParams.getLevelSelectScreen().getFontColor());
			uiSkin.add(BUTTON_LEVEL_SELECT	+ gameParams.getCategories().get(j).getId(),textButtonStyle, TextButton.TextButtonStyle.class);

			imageButtonStyle = new ImageButton.ImageButtonStyle();
			// The pause, restart and hint styles are built in this loop under fixed names, so they
			// exist only when at least one category is configured.
			imageButtonStyle.imageUp = uiSkin.getDrawable("pause");
			imageButtonStyle.imageDown = uiSkin.getDrawable("pause_pressed");
			uiSkin.add(IMAGE_BUTTON_MENU, imageButtonStyle,ImageButton.ImageButtonStyle.class);

			imageButtonStyle = new ImageButton.ImageButtonStyle();
			imageButtonStyle.imageUp = uiSkin.getDrawable("restore");
			imageButtonStyle.imageDown = uiSkin.getDrawable("restore_pressed");
			uiSkin.add(IMAGE_BUTTON_RESTART, imageButtonStyle,ImageButton.ImageButtonStyle.class);

			imageButtonStyle = new ImageButton.ImageButtonStyle();
			imageButtonStyle.imageUp = uiSkin.getDrawable("hint_small");
			imageButtonStyle.imageDown = uiSkin.getDrawable("hint_small_pressed");
			uiSkin.add(IMAGE_BUTTON_HINT, imageButtonStyle,	ImageButton.ImageButtonStyle.class);

			// Lock style for this category. The lock background is tinted white, and the text
			// takes the category's color id.
			textButtonStyle = new TextButton.TextButtonStyle();
			textButtonStyle.up = uiSkin.newDrawable(uiSkin.getDrawable("categories_lock"), colorsMap.get("white"));
			textButtonStyle.font = mediumFont;
			textButtonStyle.fontColor = colorsMap.get(gameParams.getCategories().get(j).getColor());
			// A Y offset of -25 × multiplier in all three states moves the text 25 × multiplier
			// down from center at all times; for example, 37.5 at multiplier 1.5.
			textButtonStyle.unpressedOffsetY = -25 * Screen.SIZE_MULTIPLIER;
			textButtonStyle.checkedOffsetY = -25 * Screen.SIZE_MULTIPLIER;
			textButtonStyle.pressedOffsetY = -25 * Screen.SIZE_MULTIPLIER;
			uiSkin.add(TEXT_BUTTON_CATEGORY_LOCK + gameParams.getCategories().get(j).getId(),textButtonStyle, TextButton.TextButtonStyle.class);
		}

		// Windows
		Window.WindowStyle windowStyle = new Window.WindowStyle();
		// Window styles tint their background with the white color id and use smallFont with a
		// white title color.
		windowStyle.background = uiSkin.newDrawable(uiSkin.getDrawable("level_complete_window"), colorsMap.get("white"));
		// stageBackground, when set, is drawn across the whole stage behind the window. This style
		// uses bg, where most of the others use popup_bg.
		windowStyle.stageBackground = uiSkin.getDrawable("bg");
		windowStyle.titleFont = smallFont;
		windowStyle.titleFontColor = Color.WHITE;
		uiSkin.add(WINDOW_LEVEL_COMPLETE, windowStyle, Window.WindowStyle.class);

		windowStyle = new Window.WindowStyle();
		windowStyle.background = uiSkin.newDrawable(uiSkin.getDrawable("store_window_bg"), colorsMap.get("white"));
		windowStyle.stageBackground = uiSkin.getDrawable("popup_bg");
		windowStyle.titleFont = smallFont;
		windowStyle.titleFontColor = Color.WHITE;
		uiSkin.add(WINDOW_PURCHASE_HINT, windowStyle, Window.WindowStyle.class);

		windowStyle = new Window.WindowStyle();
		windowStyle.background = uiSkin.newDrawable(uiSkin.getDrawable("pause_window_bg"), colorsMap.get("white"));
		windowStyle.stageBackground = uiSkin.getDrawable("popup_bg");
		windowStyle.titleFont = smallFont;
		windowStyle.titleFontColor = Color.WHITE;
		uiSkin.add(WINDOW_PAUSE, windowStyle, Window.WindowStyle.class);

		windowStyle = new Window.WindowStyle();
		windowStyle.background = uiSkin.newDrawable(uiSkin.getDrawable("level_complete_window"), colorsMap.get("white"));
		windowStyle.stageBackground = uiSkin.getDrawable("popup_bg");
		windowStyle.titleFont = smallFont;
		windowStyle.titleFontColor = Color.WHITE;
		uiSkin.add(WINDOW_COMPLETE, windowStyle, Window.WindowStyle.class);

		windowStyle = new Window.WindowStyle();
		windowStyle.background = uiSkin.newDrawable(uiSkin.getDrawable("white_bg"), colorsMap.get("white"));
		windowStyle.stageBackground = uiSkin.getDrawable("bg");
		windowStyle.titleFont = smallFont;
		windowStyle.titleFontColor = Color.WHITE;
		uiSkin.add(WINDOW_CONSENT, windowStyle, Window.WindowStyle.class);

		// The minimize, clear, time-trial-unlock and what's-new windows set no stageBackground, so
		// nothing is drawn over the stage behind them.
		windowStyle = new Window.WindowStyle();
		windowStyle.background = uiSkin.newDrawable(uiSkin.getDrawable("pause_window_bg"), colorsMap.get("white"));
		windowStyle.titleFont = smallFont;
		windowStyle.titleFontColor = Color.WHITE;
		uiSkin.add(WINDOW_LEVEL_COMPLETE_MINIMIZE, windowStyle, Window.WindowStyle.class);

		// Unlock windows per category use the same case-insensitive match and as-written key as
		// the button loop. Only six ids match, so lightning, shuffle, classic_mirror and any other
		// id get no entry here.
		for (int j = 0; j < gameParams.getCategories().size; j++) {
			// A style is created on every pass but only registered when one of the branches
			// matches.
			windowStyle = new Window.WindowStyle();
			if (gameParams.getCategories().get(j).getId().equalsIgnoreCase("classic")) {
				windowStyle.background = uiSkin.newDrawable(uiSkin.getDrawable("unlock_classic_window_bg"), colorsMap.get("white"));
				windowStyle.stageBackground = uiSkin.getDrawable("popup_bg");
				windowStyle.titleFont = smallFont;
				windowStyle.titleFontColor = Color.WHITE;
				uiSkin.add(WINDOW_UNLOCK_LEVEL + gameParams.getCategories().get(j).getId(), windowStyle, Window.WindowStyle.class);

			} else if (gameParams.getCategories().get(j).getId().equalsIgnoreCase("enemies")) {
				windowStyle.background = uiSkin.newDrawable(uiSkin.getDrawable("unlock_enemies_window_bg"), colorsMap.get("white"));
				windowStyle.stageBackground = uiSkin.getDrawable("popup_bg");
				windowStyle.titleFont = smallFont;
				windowStyle.titleFontColor = Color.WHITE;
				uiSkin.add(WINDOW_UNLOCK_LEVEL + gameParams.getCategories().get(j).getId(), windowStyle, Window.WindowStyle.class);

			} else if (gameParams.getCategories().get(j).getId().equalsIgnoreCase("ice_floor")) {
				windowStyle.background = uiSkin.newDrawable(uiSkin.getDrawable("unlock_ice_floor_window_bg"), colorsMap.get("white"));
				windowStyle.stageBackground = uiSkin.getDrawable("popup_bg");
				windowStyle.titleFont = smallFont;
				windowStyle.titleFontColor = Color.WHITE;
				uiSkin.add(WINDOW_UNLOCK_LEVEL + gameParams.getCategories().get(j).getId(), windowStyle, Window.WindowStyle.class);

			} else if (gameParams.getCategories().get(j).getId().equalsIgnoreCase("fog")) {
				windowStyle.background = uiSkin.newDrawable(uiSkin.getDrawable("unlock_fog_window_bg"), colorsMap.get("white"));
				windowStyle.stageBackground = uiSkin.getDrawable("popup_bg");
				windowStyle.titleFont = smallFont;
				windowStyle.titleFontColor = Color.WHITE;
				uiSkin.add(WINDOW_UNLOCK_LEVEL + gameParams.getCategories().get(j).getId(), windowStyle, Window.WindowStyle.class);
			} else if (gameParams.getCategories().get(j).getId().equalsIgnoreCase("traps")) {
				windowStyle.background = uiSkin.newDrawable(uiSkin.getDrawable("unlock_traps_window_bg"), colorsMap.get("white"));
				windowStyle.stageBackground = uiSkin.getDrawable("popup_bg");
				windowStyle.titleFont = smallFont;
				windowStyle.titleFontColor = Color.WHITE;
				uiSkin.add(WINDOW_UNLOCK_LEVEL + gameParams.getCategories().get(j).getId(), windowStyle, Window.WindowStyle.class);
			} else if (gameParams.getCategories().get(j).getId().equalsIgnoreCase("time_trial")) {
				windowStyle.background = uiSkin.newDrawable(uiSkin.getDrawable("unlock_time_trial_window_bg"), colorsMap.get("white"));
				windowStyle.stageBackground = uiSkin.getDrawable("popup_bg");
				windowStyle.titleFont = smallFont;
				windowStyle.titleFontColor = Color.WHITE;
				uiSkin.add(WINDOW_UNLOCK_LEVEL + gameParams.getCategories().get(j).getId(), windowStyle, Window.WindowStyle.class);

			}
		}

		windowStyle = new Window.WindowStyle();
		// Generic unlock window, registered once and independent of the category list.
		windowStyle.background = uiSkin.newDrawable(uiSkin.getDrawable("unlock_level_window_bg"), colorsMap.get("white"));
		windowStyle.stageBackground = uiSkin.getDrawable("popup_bg");
		windowStyle.titleFont = smallFont;
		windowStyle.titleFontColor = Color.WHITE;
		uiSkin.add(DEFAULT_WINDOW_UNLOCK_LEVEL, windowStyle, Window.WindowStyle.class);

		windowStyle = new Window.WindowStyle();
		// Like the minimize window, this one has a background tinted white but no stage background
		// behind it.
		windowStyle.background = uiSkin.newDrawable(uiSkin.getDrawable("window"), colorsMap.get("white"));
		windowStyle.titleFont = smallFont;
		windowStyle.titleFontColor = Color.WHITE;
		uiSkin.add(WINDOW_LEVEL_COMPLETE_CLEAR, windowStyle, Window.WindowStyle.class);

		windowStyle = new Window.WindowStyle();
		windowStyle.background = uiSkin.newDrawable(uiSkin.getDrawable("bg_time_trial_popup"), colorsMap.get("white"));
		windowStyle.titleFont = smallFont;
		windowStyle.titleFontColor = Color.WHITE;
		uiSkin.add(WINDOW_UNLOCK_TIME_TRIAL, windowStyle, Window.WindowStyle.class);

		windowStyle = new Window.WindowStyle();
		windowStyle.background = uiSkin.newDrawable(uiSkin.getDrawable("whats_new_bg"), colorsMap.get("white"));
		windowStyle.titleFont = smallFont;
		windowStyle.titleFontColor = Color.WHITE;
		uiSkin.add(WINDOW_WHATS_NEW, windowStyle, Window.WindowStyle.class);

		windowStyle = new Window.WindowStyle();
		windowStyle.background = uiSkin.newDrawable(uiSkin.getDrawable("upgrade_window_bg"), colorsMap.get("white"));
		windowStyle.stageBackground = uiSkin.getDrawable("popup_bg");
		windowStyle.titleFont = smallFont;
		windowStyle.titleFontColor = Color.WHITE;
		uiSkin.add(WINDOW_UPGRADE, windowStyle, Window.WindowStyle.class);

		// Game buttons
		imageButtonStyle = new ImageButton.ImageButtonStyle();
		// Level-complete popup icons are tinted with color ids from the popup settings, the same
		// id for up and for down.
		imageButtonStyle.imageUp = uiSkin.newDrawable(uiSkin.getDrawable("home_white"), colorsMap.get(gameParams.getLevelCompletePopup().getHomeIcon()));
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable("home_white_pressed"),colorsMap.get(gameParams.getLevelCompletePopup().getHomeIcon()));
		uiSkin.add(IMAGE_BUTTON_HOME, imageButtonStyle,ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.imageUp = uiSkin.newDrawable(uiSkin.getDrawable("next_level"), colorsMap.get(gameParams.getLevelCompletePopup().getNextLevelIcon()));
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable("next_level_pressed"), colorsMap.get(gameParams.getLevelCompletePopup().getNextLevelIcon()));
		// The next-level icon is shifted 10 × multiplier to the right in every state, the same as
		// the play button.
		imageButtonStyle.unpressedOffsetX = 10 * Screen.SIZE_MULTIPLIER;
		imageButtonStyle.pressedOffsetX = 10 * Screen.SIZE_MULTIPLIER;
		imageButtonStyle.checkedOffsetX = 10 * Screen.SIZE_MULTIPLIER;
		uiSkin.add(IMAGE_BUTTON_NEXT_LEVEL, imageButtonStyle,ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.imageUp = uiSkin.getDrawable("minimize_icon");
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable("minimize_icon"), colorsMap.get("white_transparent"));
		uiSkin.add(IMAGE_BUTTON_MINIMIZE, imageButtonStyle,	ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		// Maximize button: a small tinted background plus a separately tinted icon, each color
		// taken from its own popup color id.
		imageButtonStyle.up = uiSkin.newDrawable(uiSkin.getDrawable("button_small"),colorsMap.get(gameParams.getLevelCompletePopup().getMaximizeButton()));
		imageButtonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("button_small_pressed"), colorsMap.get(gameParams.getLevelCompletePopup().getMaximizeButton()));
		imageButtonStyle.imageUp = uiSkin.newDrawable(uiSkin.getDrawable("maximize_icon"), colorsMap.get(gameParams.getLevelCompletePopup().getMaximizeIcon()));
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable("maximize_icon_pressed"), colorsMap.get(gameParams.getLevelCompletePopup().getMaximizeIcon()));
		uiSkin.add(IMAGE_BUTTON_MAXIMIZE, imageButtonStyle,	ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.up = uiSkin.newDrawable(uiSkin.getDrawable("button_medium"), colorsMap.get("ok_button"));
		imageButtonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("button_medium_pressed"), colorsMap.get("ok_button"));
		imageButtonStyle.imageUp = uiSkin.newDrawable(uiSkin.getDrawable("ok_icon"), colorsMap.get("white"));
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable("ok_icon_pressed"), colorsMap.get("white"));
		uiSkin.add(IMAGE_BUTTON_OK, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.up = uiSkin.newDrawable(uiSkin.getDrawable("button_medium"), colorsMap.get("cancel_button"));
		imageButtonStyle.down = uiSkin.newDrawable(uiSkin.getDrawable("button_medium_pressed"), colorsMap.get("cancel_button"));
		imageButtonStyle.imageUp = uiSkin.newDrawable(uiSkin.getDrawable("cancel_icon"), colorsMap.get("white"));
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable("cancel_icon_pressed"), colorsMap.get("white"));
		uiSkin.add(IMAGE_BUTTON_CANCEL, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.imageUp = uiSkin.getDrawable("ok_button_white_circled");
		imageButtonStyle.imageDown = uiSkin.getDrawable("ok_button_white_circled_pressed");
		uiSkin.add(IMAGE_BUTTON_OK_WHITE_CIRCLED, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.imageUp = uiSkin.getDrawable("close_button_white_circled");
		imageButtonStyle.imageDown = uiSkin.getDrawable("close_button_white_circled_pressed");
		uiSkin.add(IMAGE_BUTTON_CLOSE_WHITE_CIRCLED, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		// Uses the same region for up and down, so a press shows no visible change.
		imageButtonStyle.imageUp = uiSkin.getDrawable("close_button");
		imageButtonStyle.imageDown = uiSkin.getDrawable("close_button");
		uiSkin.add(IMAGE_BUTTON_CLOSE_WHITE, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.imageUp = uiSkin.getDrawable("lock");
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable("lock"), colorsMap.get("white_transparent"));
		uiSkin.add(IMAGE_BUTTON_LOCK_LEVELS, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.imageUp = uiSkin.getDrawable("unlock");
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable("unlock"), colorsMap.get("white_transparent"));
		uiSkin.add(IMAGE_BUTTON_UNLOCK_LEVELS, imageButtonStyle,	ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		// The arrow controls use an untinted copy for up and a copy tinted with white_transparent
		// for down. Each style shares its name with its region.
		imageButtonStyle.imageUp = uiSkin.newDrawable(uiSkin.getDrawable(CONTROL_UP));
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable(CONTROL_UP), colorsMap.get("white_transparent"));
		uiSkin.add(CONTROL_UP, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.imageUp = uiSkin.newDrawable(uiSkin.getDrawable(CONTROL_DOWN));
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable(CONTROL_DOWN), colorsMap.get("white_transparent"));
		uiSkin.add(CONTROL_DOWN, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.imageUp = uiSkin.newDrawable(uiSkin.getDrawable(CONTROL_LEFT));
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable(CONTROL_LEFT), colorsMap.get("white_transparent"));
		uiSkin.add(CONTROL_LEFT, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.imageUp = uiSkin.newDrawable(uiSkin.getDrawable(CONTROL_RIGHT));
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable(CONTROL_RIGHT), colorsMap.get("white_transparent"));
		uiSkin.add(CONTROL_RIGHT, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		buttonStyle = new Button.ButtonStyle();
		// Selected character: shows the character region normally and tints it with
		// white_transparent while pressed.
		buttonStyle.up = uiSkin.getDrawable("character");
		buttonStyle.down = uiSkin.newDrawable("character",	colorsMap.get("white_transparent"));
		uiSkin.add(CHARACTER_SELECTED, buttonStyle, Button.ButtonStyle.class);

		buttonStyle = new Button.ButtonStyle();
		// Not-selected style sets no up drawable, so it draws nothing until it is pressed, when
		// the tinted character region appears.
		buttonStyle.down = uiSkin.newDrawable("character",	colorsMap.get("white_transparent"));
		uiSkin.add(CHARACTER_NOT_SELECTED, buttonStyle, Button.ButtonStyle.class);
		
		imageButtonStyle = new ImageButton.ImageButtonStyle();
		// The back and settings-home icons follow the same pattern as the arrows: an untinted copy
		// for up and a white_transparent tint for down.
		imageButtonStyle.imageUp = uiSkin.newDrawable(uiSkin.getDrawable("ic_back_button"));
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable("ic_back_button"), colorsMap.get("white_transparent"));
		uiSkin.add(BUTTON_IC_BACK, imageButtonStyle, ImageButton.ImageButtonStyle.class);

		imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.imageUp = uiSkin.newDrawable(uiSkin.getDrawable("ic_home"));
		imageButtonStyle.imageDown = uiSkin.newDrawable(uiSkin.getDrawable("ic_home"), colorsMap.get("white_transparent"));
		uiSkin.add(BUTTON_SETTINGS_HOME, imageButtonStyle, ImageButton.ImageButtonStyle.class);
	}

}
