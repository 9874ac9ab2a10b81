/*
 * Builds and runs the title menu on the shared game.hudStage. The menu has a centred play button,
 * the player level, the logo, a bottom row of sound, leaderboard, rate, settings and store
 * buttons, and an optional rewarded-video button. buildStage creates the actors and popup windows,
 * and their click listeners switch screens or open those windows. On each visit, show decides
 * whether the What's New or the upgrade popup appears, and backButtonPressed closes open popups
 * before offering to quit. The daily reset of the rewarded-video count runs on server time:
 * checkRewardVideoAvailabilityStatus finds the local day and the time left to midnight, and render
 * counts it down.
 */
package com.symenia.games.classic.maze.labyrinth.screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.symenia.ad.IvoryInterface;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.inputprocessor.KonamiCodeInputProcessor;
import com.symenia.games.classic.maze.labyrinth.trackermanager.DynamicLinkManager;
import com.symenia.games.classic.maze.labyrinth.ui.PleaseWaitWindow;
import com.symenia.games.classic.maze.labyrinth.ui.QuitGameWindow;
import com.symenia.games.classic.maze.labyrinth.ui.RewardVideoHintEarnedWindow;
import com.symenia.games.classic.maze.labyrinth.ui.RewardVideoHintForFeitedWindow;
import com.symenia.games.classic.maze.labyrinth.ui.RewardVideoMaxWatchedWidow;
import com.symenia.games.classic.maze.labyrinth.ui.RewardVideoNotAvailableWidow;
import com.symenia.games.classic.maze.labyrinth.ui.UpgradeWindow;
import com.symenia.games.classic.maze.labyrinth.ui.WhatsNewWindow;

import java.util.Calendar;

public class TitleScreen extends Screen {

	/**
	 * Compile-time switch read in show. Because the && short-circuits, turning it off also skips
	 * shouldDisplayWhatsNew and the seen-version bookkeeping it does.
	 */
	private static final boolean WHATS_NEW_ENABLED = true;

	ImageButton soundButton;

	Color backgroundColor;
	/**
	 * Reused every frame in render to carry the sound button's anchor through stage and screen
	 * coordinates, so no new vector is made per frame.
	 */
	Vector2 plusOnePosition;
    /**
     * Seconds left until the next local midnight. It is set by checkRewardVideoAvailabilityStatus
     * and counted down in render, where reaching zero resets the daily reward.
     */
    private double dailyRewardTimer;

	Table buttonTable;

	QuitGameWindow quitGameWindow;
	PleaseWaitWindow pleaseWaitWindow;
	RewardVideoHintEarnedWindow rewardVideoHintEarnedWindow;
	RewardVideoHintForFeitedWindow rewardVideoHintForfeitedWindow;
	RewardVideoNotAvailableWidow rewardVideoNotAvailableWindow;
	RewardVideoMaxWatchedWidow rewardVideoMaxWatchedWindow;
	ImageButton.ImageButtonStyle soundOnStyle;
	ImageButton.ImageButtonStyle soundOffStyle;

	Button.ButtonStyle rewardVideoActiveStyle;
	Button.ButtonStyle rewardVideoInactiveStyle;
	Button rewardVideoButton;
	WhatsNewWindow whatsNewWindow;
	UpgradeWindow upgradeWindow;
	/**
	 * Read only in show, where it gates the upgrade popup; the one-argument constructor leaves it
	 * false.
	 */
	private boolean isAppStart;

	/**
	 * Delegates with isAppStart false, so screens built this way never offer the upgrade popup.
	 */
	public TitleScreen(MazeGame game) {
		this(game, false);
		buildStage();

	}

	/**
	 * Clears the shared HUD stage before adding this screen's actors, then asks for the server
	 * time, which the daily reward logic waits on through serverTimeValid.
	 */
	private void buildStage() {
		game.hudStage.clear();
		game.gameServicesManager.getServerTime();

		soundOnStyle = game.assetManager.uiSkin.get("sound_on_button", ImageButton.ImageButtonStyle.class);
		soundOffStyle = game.assetManager.uiSkin.get("sound_off_button", ImageButton.ImageButtonStyle.class);
		rewardVideoActiveStyle = game.assetManager.uiSkin.get("reward_video_active", Button.ButtonStyle.class);
		rewardVideoInactiveStyle = game.assetManager.uiSkin.get("reward_video_inactive", Button.ButtonStyle.class);
		backgroundColor = game.assetManager.colorsMap.get(game.gameParams.getTitleScreen().getBackground());

		final ImageButton playButton = new ImageButton(game.assetManager.uiSkin, "play_button");
		// Sizes are given in a 1080-wide reference layout and scaled by hudWidth; with hudWidth
		// 720 the play button is 365 × 720 / 1080 ≈ 243 units square.
		playButton.setSize(hudWidth * 365f / 1080, hudWidth * 365f / 1080);
		playButton.getImage().setFillParent(true);
		playButton.getImage().setAlign(Align.center);
		// Centred horizontally, with its centre 5% of the HUD height below the vertical middle.
		playButton.setPosition(hudWidth * 0.5f - playButton.getWidth() * 0.5f, hudHeight * 0.5f - hudHeight * 0.05f - playButton.getHeight() * 0.5f);
		playButton.getImageCell().size(hudWidth * 365f / 1080, hudWidth * 365f / 1080);
		playButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.setScreen(new CategoryScreen(game));
			}
		});
		playButton.addListener(game.buttonSoundListener);

		Label playerLevelLabel = new Label(game.saveDataManager.playerLevel + "", game.assetManager.uiSkin, "level_label");
		playerLevelLabel.setSize(hudWidth * 154f / 1080, hudWidth * 146f / 1080);
		// Its left edge is at 80% of the width, and a gap of 0.4 label heights is left between its
		// top and the top of the HUD.
		playerLevelLabel.setPosition(hudWidth * 0.8f, hudHeight - (playerLevelLabel.getHeight() + playerLevelLabel.getHeight() * 0.4f));
		playerLevelLabel.setAlignment(Align.center);

		rewardVideoButton = new Button(game.assetManager.uiSkin, "reward_video_active");
		rewardVideoButton.setSize(hudWidth * 90f / 1080, hudWidth * 90f / 1080);
		// Its top sits one button height below the top of the HUD, 28/1080 of the width in from
		// the left.
		rewardVideoButton.setPosition(hudWidth * 28f / 1080, hudHeight - (rewardVideoButton.getHeight() + rewardVideoButton.getHeight()));

		buttonTable = new Table();
		buttonTable.setSize(hudWidth, hudWidth * 150f / 1080);
		// On iOS the row is raised by a fixed 120/720 of the width plus game.bottomSafeSpace.
		// Other platforms use getBottomBarOffset, which render also applies once the player is
		// ad-free.
		if (Gdx.app.getType() == Application.ApplicationType.iOS)
			buttonTable.setPosition(0, hudWidth * 120.0f / 720.0f + game.bottomSafeSpace - 3);
		else
			buttonTable.setPosition(0, hudWidth * getBottomBarOffset() / 720.0f);

		soundButton = new ImageButton(game.assetManager.uiSkin, "sound_on_button");
		final ImageButton leaderboardButton = new ImageButton(game.assetManager.uiSkin, "leaderboard_button");
		final ImageButton rateUsButton = new ImageButton(game.assetManager.uiSkin, "rateus_button");
		final ImageButton settingButton = new ImageButton(game.assetManager.uiSkin, "image_setting_button");
		final ImageButton storeButton = new ImageButton(game.assetManager.uiSkin, "image_buy_store");

		soundButton.getImageCell().size(hudWidth * 107f / 1080, hudWidth * 99f / 1080);
		leaderboardButton.getImageCell().size(hudWidth * 130f / 1080, hudWidth * 115f / 1080);
		rateUsButton.getImageCell().size(hudWidth * 140f / 1080, hudWidth * 125f / 1080);
		settingButton.getImageCell().size(hudWidth * 120f / 1080, hudWidth * 115f / 1080);
		storeButton.getImageCell().size(hudWidth * 130f / 1080, hudWidth * 115f / 1080);
		soundButton.setSize(hudWidth * 140f / 1080, hudWidth * 140f / 1080);
		leaderboardButton.setSize(hudWidth * 150f / 1080, hudWidth * 150f / 1080);
		rateUsButton.setSize(hudWidth * 150f / 1080, hudWidth * 150f / 1080);
		settingButton.setSize(hudWidth * 150f / 1080, hudWidth * 150f / 1080);
		storeButton.setSize(hudWidth * 150f / 1080, hudWidth * 150f / 1080);

		// Each cell takes its button's own size, and expand and uniform spread the four or five
		// cells evenly across the full-width table.
		buttonTable.add(soundButton).size(soundButton.getWidth(), soundButton.getHeight()).expand().uniform();
		buttonTable.add(leaderboardButton).size(leaderboardButton.getWidth(), leaderboardButton.getHeight()).expand().uniform();
		buttonTable.add(rateUsButton).size(rateUsButton.getWidth(), rateUsButton.getHeight()).expand().uniform();
		buttonTable.add(settingButton).size(settingButton.getWidth(), settingButton.getHeight()).expand().uniform();
		// Play Pass users get no store button; its listener is still attached below, but the
		// button is never on stage.
		if (!game.saveDataManager.isPlayPass()){
			buttonTable.add(storeButton).size(storeButton.getWidth(), storeButton.getHeight()).expand().uniform();
		}
		Image logo = new Image(game.assetManager.uiSkin.getDrawable("logo"));
		logo.setSize(hudWidth * 972f / 1080, hudWidth * 108f / 1080);

		// The logo's centre sits above the play button's top by half of (HUD height minus the
		// button's y minus 1.5 button heights). It is then nudged up by screenRatio × 0.5 below
		// ratio 1.5, or screenRatio × 2 otherwise; e.g. ratio 2.0 adds 4 units.
		if (screenRatio < 1.5) {
			logo.setPosition(hudWidth * 0.5f - logo.getWidth() * 0.5f, playButton.getY() + playButton.getHeight() + ((hudHeight - playButton.getY() - (playButton.getHeight() * 1.5f)) * 0.5f) - logo.getHeight() * 0.5f + screenRatio*0.5f);
		} else {
			logo.setPosition(hudWidth * 0.5f - logo.getWidth() * 0.5f, playButton.getY() + playButton.getHeight() + ((hudHeight - playButton.getY() - (playButton.getHeight() * 1.5f)) * 0.5f) - logo.getHeight() * 0.5f + screenRatio*2f);
		}
		// Three watches a day is the limit. The same 3 is checked in the click listener and in the
		// earned popup's listener, so they must change together.
		if (game.saveDataManager.getRewardVideoWatchCount()>=3){
			rewardVideoButton.setStyle(rewardVideoInactiveStyle);
		}else{
			rewardVideoButton.setStyle(rewardVideoActiveStyle);
		}
		game.hudStage.addActor(playButton);
		game.hudStage.addActor(playerLevelLabel);
		// The reward button is staged only on Android when ads are allowed; elsewhere it is built
		// and given listeners but never shown.
		if(Gdx.app.getType() == Application.ApplicationType.Android && game.saveDataManager.canShowAds())
			game.hudStage.addActor(rewardVideoButton);
		game.hudStage.addActor(buttonTable);
		game.hudStage.addActor(logo);

		pleaseWaitWindow = new PleaseWaitWindow(game);

		rateUsButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				game.gotoRateUsPage();
			}
		});
		rateUsButton.addListener(game.buttonSoundListener);

		settingButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				game.setScreen(new SettingScreen(game));
			}
		});
		settingButton.addListener(game.buttonSoundListener);

		storeButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				game.setScreen(new ShopingScreen(game));
			}
		});
		storeButton.addListener(game.buttonSoundListener);

		// A new DynamicLinkManager replaces the game's previous one and is initialised every time
		// buildStage runs.
		game.dynamicLinkManager = new DynamicLinkManager(game.dynamicLinkInterface, game);
		game.dynamicLinkManager.initDynamicLinks();

		leaderboardButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {

				game.gameServicesManager.loadLeaderboardScreen();
			}
		});
		leaderboardButton.addListener(game.buttonSoundListener);

		soundButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The saved flag is flipped first and then read back, so the sound manager and the
				// button style follow the stored value.
				game.saveDataManager.setSoundEnabled(!game.saveDataManager.getSoundEnabled());
				game.soundManager.setSoundEnabled(game.saveDataManager.getSoundEnabled());
				updateSoundButtonStyle();
			}
		});
		soundButton.addListener(game.buttonSoundListener);

		updateSoundButtonStyle();
		plusOnePosition = new Vector2();

		// Cancel only closes the dialog; OK ends the application.
		quitGameWindow = new QuitGameWindow(game, new QuitGameWindow.QuitGameWindowListener() {

			@Override
			public void cancelButtonPressed() {
				quitGameWindow.end();
			}

			@Override
			public void okButtonPressed() {
				Gdx.app.exit();
			}
		});

		// The popups opened here are assigned further down in buildStage. That works because the
		// listener runs only on a click, after buildStage has returned.
		rewardVideoButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// At the limit no video is requested; the max-watched popup opens instead.
				if (game.saveDataManager.getRewardVideoWatchCount() >= 3) {
					rewardVideoMaxWatchedWindow.init();
					return;
				}

				// Each outcome of the rewarded-video call opens its own popup: closed maps to
				// forfeited, rewarded to earned, and unavailable to not available.
				game.ivory.onRewardedVideoButtonPressed(new IvoryInterface.RewardedVideoActionListener() {
					@Override
					public void onVideoClosed() {
						rewardVideoHintForfeitedWindow.init();
					}

					@Override
					public void onVideoRewarded() {
						rewardVideoHintEarnedWindow.init();
					}

					@Override
					public void onVideoUnavailable() {
						rewardVideoNotAvailableWindow.init();
					}
				});
			}
		});

		rewardVideoHintEarnedWindow = new RewardVideoHintEarnedWindow(game, new RewardVideoHintEarnedWindow.QuitGameWindowListener() {
			@Override
			public void okButtonPressed() {
				rewardVideoHintEarnedWindow.end();
				// Re-reads the count when the earned popup is dismissed, so the button greys out
				// as soon as the count reaches 3.
				if (game.saveDataManager.getRewardVideoWatchCount() >= 3) {
					rewardVideoButton.setStyle(rewardVideoInactiveStyle);
				}
			}
		});

		rewardVideoHintForfeitedWindow = new RewardVideoHintForFeitedWindow(game, new RewardVideoHintForFeitedWindow.QuitGameWindowListener() {
			@Override
			public void okButtonPressed() {
				rewardVideoHintForfeitedWindow.end();
			}
		});

		rewardVideoNotAvailableWindow = new RewardVideoNotAvailableWidow(game, new RewardVideoNotAvailableWidow.QuitGameWindowListener() {
			@Override
			public void okButtonPressed() {
				rewardVideoNotAvailableWindow.end();
			}
		});
		rewardVideoMaxWatchedWindow = new RewardVideoMaxWatchedWidow(game, new RewardVideoMaxWatchedWidow.QuitGameWindowListener() {
			@Override
			public void okButtonPressed() {
				rewardVideoMaxWatchedWindow.end();
			}
		});
		whatsNewWindow = new WhatsNewWindow(game, new WhatsNewWindow.Listener() {
			@Override
			public void onPlayClicked() {
				whatsNewWindow.end();
				game.setScreen(new CategoryScreen(game));
			}

			@Override
			public void onCloseClicked() {
				whatsNewWindow.end();
			}
		});
	}

	/**
	 * Shows What's New only after an app update and only once per game.whatsNewVersion; show
	 * records the version as seen right after opening the window.
	 */
	private boolean shouldDisplayWhatsNew() {
		if (game.systemUtils.wasAppUpdated()) {
			return !game.saveDataManager.hasSeenWhatsNewPopup(game.whatsNewVersion);
		} else {
			// not an update: mark the current version as seen without showing the window
			game.saveDataManager.setHasSeenWhatsNew(game.whatsNewVersion);
			return false;
		}
	}

	/**
	 * Offers the upgrade on the third app open, then every showUpgradeFrequencyAppOpen opens after
	 * that; with a frequency of 5 it shows on opens 3, 8, 13 and so on. Play Pass or a frequency
	 * of zero or less turns it off, and the > 0 check also keeps the modulo from dividing by zero.
	 */
	private boolean shouldDisplayUpgrade(){
		if(!game.saveDataManager.isPlayPass()){
			int showUpgradeFrequencyAppOpen = game.remoteConfig.getShowUpgradeFrequencyAppOpen();
			if (showUpgradeFrequencyAppOpen > 0) {
				long appOpensCount = game.saveDataManager.getAppOpensCount();
				if(appOpensCount<3)
					return false;
				else if (appOpensCount == 3)
					return true;
				else if ((appOpensCount - 3) % showUpgradeFrequencyAppOpen == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Creates the upgrade popup at most once, and not while the UI skin is null; its listener only
	 * closes it.
	 */
	private void initializeUpgradeWindow() {
		if (upgradeWindow != null) return;
		if (game.assetManager.uiSkin == null) return;
		upgradeWindow = new UpgradeWindow(game, () -> upgradeWindow.end());
	}
	private void updateSoundButtonStyle() {
		if (game.saveDataManager.getSoundEnabled())
			soundButton.setStyle(soundOnStyle);
		else
			soundButton.setStyle(soundOffStyle);
	}

	@Override
	public void backButtonPressed() {
		game.soundManager.playSound(game.assetManager.buttonSound);
		if (game.hudStage.getActors().contains(rewardVideoHintEarnedWindow, true)) {
			rewardVideoHintEarnedWindow.end();
		} else if (game.hudStage.getActors().contains(rewardVideoHintForfeitedWindow, true)) {
			rewardVideoHintForfeitedWindow.end();
		} else if (game.hudStage.getActors().contains(rewardVideoNotAvailableWindow, true)) {
			rewardVideoNotAvailableWindow.end();
		} else if (game.hudStage.getActors().contains(rewardVideoMaxWatchedWindow, true)) {
			rewardVideoMaxWatchedWindow.end();
		} else if (game.hudStage.getActors().contains(quitGameWindow, true)) {
			quitGameWindow.end();
		} else if (game.hudStage.getActors().contains(whatsNewWindow, true)) {
			whatsNewWindow.end();
		} else if (game.hudStage.getActors().contains(upgradeWindow, true)) {
			upgradeWindow.end();
		} else {
			quitGameWindow.init();
		}
	}

	public void checkRewardVideoAvailabilityStatus() {
		// Nothing happens until the server time is valid, so the device clock alone never triggers
		// the daily reset.
		if (game.gameServicesManager.serverTimeValid) {
			long date = game.gameServicesManager.serverTime;
			// The server time is shifted into local time by adding the raw zone offset and the
			// DST savings in effect at that time, so day boundaries fall at local midnight.
			long offsetFromUtc = Calendar.getInstance().getTimeZone().getRawOffset();
			long offsetFromUtcDST = Calendar.getInstance().getTimeZone().getOffset(date) - offsetFromUtc;

			date = date + offsetFromUtc + offsetFromUtcDST;
			// Rounds to the nearest day and steps back one day when that lands past the time,
			// which floors to local midnight. E.g. 2.5 days (216,000,000 ms) rounds to day 3,
			// which is past, so it becomes day 2 (172,800,000 ms).
			long millis = Math.round(date / 86400000f) * 86400000L;
			if (millis > date) {
				millis -= 86400000L;
			}
			long lastDay = game.saveDataManager.getDailyRewardLastDay();
			// now is the local day index, 2 in that example.
			long now = Math.round(millis / 86400000f);
			// Seconds until the next local midnight: with day 2 and a time of 216,000 s this is
			// 259,200 − 216,000 = 43,200 s, which render then counts down.
			dailyRewardTimer = ((now + 1d) * 86400000L) / 1000d - ((game.gameServicesManager.serverTime + offsetFromUtc + offsetFromUtcDST) / 1000d);
			// Any day after the saved one, next or later, stores today and resets the watch count;
			// on the same or an earlier day the count is kept.
			if (now - lastDay == 1) {
				game.saveDataManager.setDailyRewardLastDay(now);
				enableRewardVideo();
			} else if (now > lastDay) {
				game.saveDataManager.setDailyRewardLastDay(now);
				enableRewardVideo();
			}
		}
	}

	private void enableRewardVideo() {
		// Resetting the counter to 0 and restoring the active style make the daily videos
		// available again.
		game.saveDataManager.setRewardVideoWatchCounter(0);
		rewardVideoButton.setStyle(rewardVideoActiveStyle);
	}

	public void konamiCode() {
		// Sets a flag on the game object; show registers a KonamiCodeInputProcessor that is given
		// this screen.
		game.konamiCodeEntered = true;
	}

	@Override
	public void render(float delta) {
		// Reset to the origin before conversion, because localToStageCoordinates and
		// stageToScreenCoordinates write into the vector passed in.
		plusOnePosition.set(0, 0);
		plusOnePosition = soundButton.localToStageCoordinates(plusOnePosition);
		// The anchor is the sound button's bottom-left corner raised by its height plus 50/1080 of
		// the width, so it lands just above the button.
		plusOnePosition.y += soundButton.getHeight() + (hudWidth * 50f / 1080);
		plusOnePosition = game.hudStage.stageToScreenCoordinates(plusOnePosition);
		game.gameServicesManager.setPlusOneButtonPosition((int) plusOnePosition.x, (int) plusOnePosition.y);

		if(game.gameServicesManager.serverTimeValid){
			// Only a positive timer counts down, so the reset fires once per countdown. After that
			// the timer stays at or below zero until the next availability check sets it again.
			if (dailyRewardTimer > 0) {
				dailyRewardTimer -= delta;
				if (dailyRewardTimer <= 0) {
					// The new day is saved, so the next check does not reset the count again.
					game.saveDataManager.setDailyRewardLastDay(game.saveDataManager.getDailyRewardLastDay() + 1);
					enableRewardVideo();
				}
			}
		}

		// The clear colour is the title screen background looked up from gameParams in buildStage.
		Gdx.graphics.getGL20().glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
		Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

		game.hudStage.act(delta);
		try{
			game.hudStage.draw();
		} catch (Throwable t) {
			// Catch and log rendering errors without crashing the app
			Gdx.app.log("TitleScreen", "Error drawing stage", t);
		}


		// Checked every frame, so once the player is ad-free the reward button is removed and the
		// row moves to the getBottomBarOffset height, on iOS too.
		if (game.saveDataManager.isAdFree()) {
			game.hudStage.getRoot().removeActor(rewardVideoButton);
			buttonTable.setPosition(0, hudWidth * getBottomBarOffset() / 720.0f);
		}
	}
   @Override
	public void resume(){
   	super.resume();
   	// Notifies game.ivory that the title screen is showing again after the app resumes.
   	game.ivory.onTitleScreenLoaded();
	}
	@Override
	public void serverTimeObtained() {
		// Runs the daily reward check each time a server time is reported.
		checkRewardVideoAvailabilityStatus();
	}

	@Override
	public void show() {
		super.show();
		game.gameServicesManager.setPlusOneButtonVisible(true);
		multiplexer.addProcessor(new KonamiCodeInputProcessor(this));
		game.trackerManager.sendScreenView("title_screen");

		game.titleScreenCounts += 1;

		// What's New takes priority, and at most one of the two popups opens per visit; the
		// upgrade popup opens only on an app-start visit.
		if (WHATS_NEW_ENABLED && shouldDisplayWhatsNew()) {
			whatsNewWindow.init();
			// Marking the version as seen right away keeps the popup from reappearing on later
			// visits.
			game.saveDataManager.setHasSeenWhatsNew(game.whatsNewVersion);
		} else if (isAppStart && shouldDisplayUpgrade()) {
			initializeUpgradeWindow();
			upgradeWindow.init();
		}

		// Refresh purchases when entering title screen
		game.iapManager.refreshPurchases(game);
	}

	public TitleScreen(MazeGame game, boolean isAppStart) {
		super(game);
		buildStage();
		// isAppStart is only read in show, so assigning it after buildStage is enough.
		this.isAppStart = isAppStart;
	}

}
