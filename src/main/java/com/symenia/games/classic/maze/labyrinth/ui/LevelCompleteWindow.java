/*
 * A modal level-complete popup that slides onto the HUD stage, fills an experience bar toward a
 * target, and bumps a bouncing level number each time the bar overflows. init resets the counters,
 * adds the window to the stage and queues a slide-in followed by startGainingRunnable. act then
 * advances the experience each frame and calls levelUp. draw clips the fill image to the current
 * fraction with a scissor rectangle and draws the level badge over the bar's left end. minimize
 * and maximize swap between two prebuilt tables and window styles, and button presses and level
 * changes are reported to the listener.
 */
package com.symenia.games.classic.maze.labyrinth.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.go.gameparams.CategoryGO;
import com.symenia.games.classic.maze.labyrinth.go.gameparams.GameParamsGO;
import com.symenia.games.classic.maze.labyrinth.screen.Screen;

public class LevelCompleteWindow extends Window{
	/**
	 * act advances the bar only in the gaining state; reaching the target or calling init returns
	 * it to the still state.
	 */
	private final static int STATE_STILL = 0;
	private final static int STATE_GAINING_EXPERIENCE = 1;
	/**
	 * Experience units added per second of frame time, so the bar climbs 5 units each second
	 * regardless of frame rate.
	 */
	private static final float EXP_SPEED = 5f;
	
	public interface LevelCompleteWindowListener{
		void homeButtonPressed();
		void rateUsButtonPressed();
		void nextLevelButtonPressed();
		void levelUp(int newLevel);
	}
	
	int state;
	int level;
	/**
	 * Absolute experience value at which the bar animation stops; it is compared only against
	 * displayedExperience.
	 */
	float targetExperience;
	/**
	 * Progress inside the current level, compared with maxLevelExperience to trigger level-ups and
	 * to size the bar fill.
	 */
	float experience;
	float maxLevelExperience;
	/**
	 * Absolute counter that climbs from the starting experience to targetExperience.
	 */
	float displayedExperience;
	boolean maximized;
	
	MazeGame game;
	WindowStyle maximizedStyle;
	WindowStyle minimizedStyle;
	Stage hudStage;
	LevelCompleteWindowListener listener;
	OrthographicCamera hudCamera;
	
	GameParamsGO gameParams;
	
	float hudWidth;
	float hudHeight;
	/**
	 * Sizes are written in pixels for a 1080-wide layout and scaled by hudWidth / designWidth;
	 * with hudWidth 540 a 583 width becomes 291.5.
	 */
	float designWidth;

	/**
	 * Reused in every draw; localToStageCoordinates writes into the vector it is given and returns
	 * it.
	 */
	Vector2 position;
	Rectangle clipBounds;
	Rectangle scissorBounds;
	
	Table maximizedTable;
	Table minimizedTable;
	
	Image barBackground, barFill;
	Button timeTrialButton;
	
	Runnable startGainingRunnable;
	
	Label levelLabel;
	Container levelContainer;
	
	public LevelCompleteWindow(final MazeGame game, LevelCompleteWindowListener listener) {
		super("", game.assetManager.uiSkin, "window_level_complete");
		this.game = game;
		maximizedStyle = game.assetManager.uiSkin.get("window_level_complete", WindowStyle.class);
		minimizedStyle = this.game.assetManager.uiSkin.get("window_complete_minimize", WindowStyle.class);
		hudStage = this.game.hudStage;
		this.listener = listener;
		hudCamera = ((Screen)this.game.getScreen()).hudCamera;
		gameParams = this.game.gameParams;
		hudWidth = ((Screen)this.game.getScreen()).hudWidth;
		hudHeight = ((Screen)this.game.getScreen()).hudHeight;
		designWidth = 1080;
		position = new Vector2();
		clipBounds = new Rectangle();
		scissorBounds = new Rectangle();
		// Only the height stays fixed here; draw resets the position and width on every maximized
		// frame.
		clipBounds.setSize((hudWidth * 583f / designWidth), (hudWidth * 109f / designWidth));
		
		setModal(true);
		setMovable(false);
		setKeepWithinStage(false);
		
		maximizedTable = new Table();
		maximizedTable.setSize(hudWidth * 1080f / designWidth, hudWidth * 650f / designWidth);
		minimizedTable = new Table();
		minimizedTable.setSize(hudWidth * 1080f / designWidth, hudWidth * 225f / designWidth);
		
		// MathUtils.random(int, int) includes both ends, so the title key ends in 1 to 15, and
		// both title labels share the same number.
		int titleNumber = MathUtils.random(1, 15);
		
		Label maximizedTitleLabel = new Label(this.game.textManager.getText("levelcompletepopup.title" + titleNumber), this.game.assetManager.uiSkin, "big_white_label");
		maximizedTitleLabel.setAlignment(Align.center);
		ImageButton maximizeButton = new ImageButton(this.game.assetManager.uiSkin, "button_maximize");
		maximizeButton.setSize((hudWidth * 175f / designWidth), (hudWidth * 175f / designWidth));
		maximizeButton.getImageCell().size((hudWidth * 97f / designWidth), (hudWidth * 98f / designWidth));
		
		// The left padding equals the button width plus its gap, which balances the button on the
		// right so the title centers across the full row.
		minimizedTable.add(maximizedTitleLabel).expand().fill()
		.padLeft(maximizeButton.getWidth() + (hudWidth * 30f / designWidth));
		minimizedTable.add(maximizeButton).size(maximizeButton.getWidth(), maximizeButton.getHeight()).padRight(hudWidth * 30f / designWidth);
		
		Label minimizedTitleLabel = new Label(this.game.textManager.getText("levelcompletepopup.title" + titleNumber), this.game.assetManager.uiSkin, "big_white_label");
		minimizedTitleLabel.setAlignment(Align.center);
		ImageButton minimizeButton = new ImageButton(this.game.assetManager.uiSkin, "button_minimize");
		minimizeButton.setSize((hudWidth * 115f / designWidth), (hudWidth * 115f / designWidth));
		minimizeButton.getImageCell().size((hudWidth * 100f / designWidth), hudWidth * 65f / designWidth);
		
		Drawable barBackgroundDrawable = this.game.assetManager.uiSkin.newDrawable(this.game.assetManager.uiSkin.getDrawable("level_bar_bg"), this.game.assetManager.colorsMap.get("white"));
		barBackground = new Image(barBackgroundDrawable);
		barBackground.setSize((hudWidth * 500f / designWidth), (hudWidth * 109f / designWidth));
		
		Drawable barFillDrawable = this.game.assetManager.uiSkin.newDrawable(this.game.assetManager.uiSkin.getDrawable("level_bar"), this.game.assetManager.colorsMap.get("level_bar"));
		barFill = new Image(barFillDrawable);
		barFill.setSize((hudWidth * 500f / designWidth), (hudWidth * 109f / designWidth));
		
		ImageButton homeButton = new ImageButton(this.game.assetManager.uiSkin, "button_home");
		homeButton.setSize((hudWidth * 150f / designWidth), (hudWidth * 150f / designWidth));
		homeButton.getImageCell().size((hudWidth * 110f / designWidth), (hudWidth * 90f / designWidth));
		
		ImageButton rateUsButton = new ImageButton(this.game.assetManager.uiSkin, "rateus_button");
		rateUsButton.setSize((hudWidth * 150f / designWidth), (hudWidth * 150f / designWidth));
		rateUsButton.getImageCell().size((hudWidth * 132f / designWidth), (hudWidth * 117f / designWidth));
		
		ImageButton nextLevelButton = new ImageButton(this.game.assetManager.uiSkin, "button_next_level");
		nextLevelButton.setSize((hudWidth * 265f / designWidth), (hudWidth * 265f / designWidth));
		nextLevelButton.getImageCell().size((hudWidth * 265f / designWidth), (hudWidth * 265f / designWidth));
		
		Table minimizedTitleTable = new Table();
		Table buttonsTable = new Table();
		
		minimizedTitleTable.add(minimizedTitleLabel).expand().fill()
		.padLeft(minimizeButton.getWidth() + (hudWidth * 30f / designWidth));
		minimizedTitleTable.add(minimizeButton).size(minimizeButton.getWidth(), minimizeButton.getHeight()).padRight(hudWidth * 30f / designWidth);

		// uniform gives the three button cells equal size, so the next-level button sits in the
		// middle.
		buttonsTable.add(homeButton).size(homeButton.getWidth(), homeButton.getHeight()).expand().uniform();
		buttonsTable.add(nextLevelButton).size(nextLevelButton.getWidth(), nextLevelButton.getHeight()).expand().uniform();
		buttonsTable.add(rateUsButton).size(rateUsButton.getWidth(), rateUsButton.getHeight()).expand().uniform();
		
		maximizedTable.add(minimizedTitleTable).expand().fill();
		maximizedTable.row();
		maximizedTable.add(barBackground).size(barBackground.getWidth(), barBackground.getHeight());
		maximizedTable.row();
		maximizedTable.add(buttonsTable).expand().fill();

		// The category at index 5 supplies the level that unlocks time trials.
		CategoryGO timeTrialCategoryGO = (CategoryGO)this.gameParams.getCategories().get(5);
		
		int maxUnlockedLevel = this.game.saveDataManager.levelsCount + 1;
		
		// With a play pass no panel is built; otherwise below the required level a progress panel
		// is shown, at exactly that level an unlocked notice is shown, and above it
		// timeTrialButton stays null.
		if(!this.game.saveDataManager.isPlayPass()){
			if(maxUnlockedLevel < timeTrialCategoryGO.getRequiredLevel()){
				timeTrialButton = new Button(this.game.assetManager.uiSkin, "time_trial_locked");
				Label unlockMessage = new Label(this.game.textManager.getText("levelcompletepopup.unlockTrialLevels", timeTrialCategoryGO.getRequiredLevel() - maxUnlockedLevel), this.game.assetManager.uiSkin, "medium_label");
				unlockMessage.setSize(hudWidth * 0.9f, minimizedTitleLabel.getHeight());
				unlockMessage.setAlignment(Align.center);
				Drawable lockDrawable = this.game.assetManager.uiSkin.newDrawable("lock_category");
				Image lockImage = new Image(lockDrawable);
				lockImage.setSize((hudWidth * 40f / 1080f), (hudWidth * 60f / 1080f));
				lockImage.setAlign(Align.left);
				
				Group progressGroup = new Group();
				progressGroup.setSize((hudWidth * 350f / 1080f), (hudWidth * 80f / 1080f));
				
				Drawable progressBgDrawable = this.game.assetManager.uiSkin.getDrawable("progress_bg");
				Image progressBgImage = new Image(progressBgDrawable);
				progressBgImage.setSize((hudWidth * 350f / 1080f), (hudWidth * 80f / 1080f));
				progressBgImage.setAlign(Align.left);
				progressGroup.addActor(progressBgImage);
				
				if(maxUnlockedLevel > 0){
					// Example: maxUnlockedLevel 3 and required level 12 give 0.25, so the knob
					// region is cut to a quarter of its width.
					float fillValue = (float)maxUnlockedLevel / (float)timeTrialCategoryGO.getRequiredLevel();
					
					// Crop the knob region to the completed fraction
					TextureRegion region = this.game.assetManager.uiSkin.getRegion("progress_knob");
					// The copy lets the crop change only this region and not the one held by the
					// skin.
					TextureRegion newRegion = new TextureRegion(region);
					newRegion.setRegion(newRegion.getRegionX(), newRegion.getRegionY(), (int)((float)newRegion.getRegionWidth() * fillValue), newRegion.getRegionHeight());
					TextureRegionDrawable progressKnobDrawable = new TextureRegionDrawable(newRegion);
					
					// Scaling.none draws the cropped region at its own size instead of stretching
					// it back over the image bounds.
					Image progressKnobImage = new Image(progressKnobDrawable, Scaling.none, Align.left);
					progressKnobImage.setSize((hudWidth * 340f / 1080f), (hudWidth * 80f / 1080f));
					progressKnobImage.setAlign(Align.left);
					progressGroup.addActor(progressKnobImage);
				}
				
				Label howMuchCompletedLabel = new Label(maxUnlockedLevel + "/" + timeTrialCategoryGO.getRequiredLevel(), this.game.assetManager.uiSkin, "small_label");
				howMuchCompletedLabel.setSize((hudWidth * 150f / 1080f), (hudWidth * 80f / 1080f));
				howMuchCompletedLabel.setAlignment(Align.center);
				progressGroup.addActor(howMuchCompletedLabel);
				
				// The message spans all four columns; the empty first and last cells on the second
				// row frame the progress group and lock.
				timeTrialButton.add(unlockMessage).size(unlockMessage.getWidth(), unlockMessage.getHeight()).colspan(4);
				timeTrialButton.row();
				timeTrialButton.add();
				timeTrialButton.add(progressGroup);
				timeTrialButton.add(lockImage).size(lockImage.getWidth(), lockImage.getHeight());
				timeTrialButton.add();
			}else if(maxUnlockedLevel == timeTrialCategoryGO.getRequiredLevel()){
				timeTrialButton = new Button(this.game.assetManager.uiSkin, "time_trial_locked");
				Label unlockMessage = new Label(this.game.textManager.getText("levelcompletepopup.timeTrialsUnlocked"), this.game.assetManager.uiSkin, "medium_label");
				unlockMessage.setSize(hudWidth * 0.9f, minimizedTitleLabel.getHeight());
				unlockMessage.setAlignment(Align.center);
				Drawable lockDrawable = this.game.assetManager.uiSkin.newDrawable("lock_category");
				Image lockImage = new Image(lockDrawable);
				lockImage.setSize((hudWidth * 50f / 1080f), (hudWidth * 70f / 1080f));
				lockImage.setAlign(Align.center);
				timeTrialButton.add(unlockMessage).size(unlockMessage.getWidth(), unlockMessage.getHeight());
				timeTrialButton.row();
				timeTrialButton.add(lockImage).size(lockImage.getWidth(), lockImage.getHeight());
				// The unlock is tracked each time a window is built while the player is exactly at
				// the required level.
				this.game.trackerManager.trackUnlockedLevel();
			}
		}
		
		if(timeTrialButton != null){
			// The table is made taller to hold the extra row for the time-trial panel.
			maximizedTable.setSize(hudWidth * 1080f / designWidth, hudWidth * 900f / designWidth);
			maximizedTable.row();
			maximizedTable.add(timeTrialButton).expand().fill();
		}
		
		homeButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				LevelCompleteWindow.this.listener.homeButtonPressed();
			}
		});
		
		homeButton.addListener(this.game.buttonSoundListener);
		
		rateUsButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				LevelCompleteWindow.this.listener.rateUsButtonPressed();
			}
		});
		
		rateUsButton.addListener(this.game.buttonSoundListener);
		
		nextLevelButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				LevelCompleteWindow.this.listener.nextLevelButtonPressed();
			}
		});
		
		nextLevelButton.addListener(this.game.buttonSoundListener);
		
		minimizeButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				minimize();
			}
		});
		
		minimizeButton.addListener(this.game.buttonSoundListener);
		
		maximizeButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				maximize();
			}
		});
		
		maximizeButton.addListener(this.game.buttonSoundListener);
		
		startGainingRunnable = new Runnable() {
			@Override
			public void run() {
				// Nothing starts when there is no experience to gain; the looping sound is stopped
				// again in act or init.
				if(displayedExperience < targetExperience){
					state = STATE_GAINING_EXPERIENCE;
					LevelCompleteWindow.this.game.soundManager.loopSound(LevelCompleteWindow.this.game.assetManager.experienceBarSound);
				}
			}
		};
		
		// The label is never added to a table; levelContainer is acted in act and drawn by hand in
		// draw, pinned to the bar.
		levelLabel = new Label("", this.game.assetManager.uiSkin, "level_label_big_white");
		levelLabel.setSize((hudWidth * 229f / designWidth), (hudWidth * 219f / designWidth));
		levelLabel.setAlignment(Align.center);
		
		levelContainer = new Container();
		levelContainer.setActor(levelLabel);
		levelContainer.setSize((hudWidth * 229f / designWidth), (hudWidth * 219f / designWidth));
		// The origin is centered so the scale actions in levelUp pulse the badge around its
		// middle.
		levelContainer.setOrigin(levelContainer.getWidth() * 0.5f, levelContainer.getHeight() * 0.5f);
		levelContainer.fill();
		// Transform must be on for the container's scale to affect drawing.
		levelContainer.setTransform(true);
	}
	
	/**
	 * Carries the overflow into the new level, for example experience 130 with a maximum of 100
	 * becomes 30 toward the next level's recomputed maximum.
	 */
	private void levelUp(){
		level++;
		experience = experience - maxLevelExperience;
		// Runs after level++ because the maximum depends on the new level.
		updateMaxLevelExperience();
		levelLabel.setText("" + level);
		
		levelContainer.addAction(Actions.sequence(
				Actions.scaleTo(0.5f, 0.5f, 0.1f),
				Actions.scaleTo(1, 1, 1, Interpolation.elasticOut)
				));
		
		listener.levelUp(level);
	}
	
	private void maximize(){
		// The window first jumps to its minimized top-edge position so the growth below starts
		// from where the strip was.
		this.setPosition(hudStage.getWidth() * 0.5f - this.getWidth() * 0.5f, hudHeight - minimizedTable.getHeight());
		game.ivory.onLevelCompletedWindowsMaximized();
		
		// The top edge is kept so that after resizing the window grows downward from the strip.
		float currentHeight = this.getY() + this.getHeight();
		
		this.clearChildren();
		// Cancels any running slide, including a pending startGainingRunnable from init.
		this.clearActions();
		
		this.add(maximizedTable).size(maximizedTable.getWidth(), maximizedTable.getHeight());
		
		this.setSize(maximizedTable.getWidth(), maximizedTable.getHeight());
		this.setPosition(this.getX(), currentHeight - this.getHeight());
		
		// With ads shown on non-iOS platforms the window settles at three quarters of stage
		// height, otherwise at the center, matching init.
		if(!this.game.saveDataManager.isAdFree() && Gdx.app.getType() != Application.ApplicationType.iOS){
			this.addAction(Actions.moveTo(this.getX(), hudStage.getHeight() * 0.75f - this.getHeight() * 0.5f, 0.75f, Interpolation.swingOut));
		}else{
			this.addAction(Actions.moveTo(this.getX(), hudStage.getHeight() * 0.5f - this.getHeight() * 0.5f, 0.75f, Interpolation.swingOut));
		}
		
		maximized = true;
		
		this.setStyle(maximizedStyle);
	}
	
	private void minimize(){
		// The window is first centered, and its top edge is recorded so it shrinks upward into the
		// title strip.
		this.setPosition(hudStage.getWidth() * 0.5f - this.getWidth() * 0.5f, hudStage.getHeight() * 0.5f - this.getHeight() * 0.5f);
		game.ivory.onLevelCompletedWindowsMinimized();
		
		float currentHeight = this.getY() + this.getHeight();
		
		this.clearChildren();
		this.clearActions();
		// The slide-in that would start the experience gain may have been cleared just now.
		if(state == STATE_STILL) startGainingRunnable.run();
		this.add(minimizedTable).size(minimizedTable.getWidth(), minimizedTable.getHeight());
		
		this.setSize(minimizedTable.getWidth(), minimizedTable.getHeight());
		this.setPosition(this.getX(), currentHeight - this.getHeight());
		
		// Slides to the top of the HUD so only the title strip and maximize button remain visible.
		this.addAction(Actions.moveTo(this.getX(), hudHeight - minimizedTable.getHeight(), 0.75f, Interpolation.swingOut));
		
		maximized = false;
		
		this.setStyle(minimizedStyle);
	}
	
	private void updateMaxLevelExperience(){
		// Linear growth: base 100, growth 20 and level 3 give 100 + 2 * 20 = 140.
		maxLevelExperience = gameParams.getExperienceParams().getBaseExperience() + ((level - 1) * gameParams.getExperienceParams().getExperienceGrowt());
	}
	
	@Override
	public void act(float delta) {
		try{
			// An exception from a child action is printed and the experience step is skipped for
			// this frame.
			super.act(delta);
		}catch(Throwable e){
			e.printStackTrace();
			return;
		}
		
		if(state == STATE_GAINING_EXPERIENCE){
			// With a frame of 0.016 seconds this adds 0.08 units.
			float value = delta * EXP_SPEED;
			
			if(displayedExperience + value > targetExperience)
				value = targetExperience - displayedExperience;
			
			displayedExperience += value;
			experience += value;
			
			boolean exit = false;
			
			if(experience >= maxLevelExperience){
				// exit stops the near-target check below from calling levelUp a second time in the
				// same frame; at most one level is gained per frame.
				exit = true;
				levelUp();
			}
			
			// A 0.1 tolerance absorbs float drift; if experience ends within 0.1 of the maximum it
			// still counts as a level-up before the state returns to still.
			if(Math.abs(displayedExperience - targetExperience) <= 0.1f){
				if(!exit && Math.abs(experience - maxLevelExperience) <= 0.1f){
					levelUp();
				}
				state = STATE_STILL;
				this.game.soundManager.stopSound(this.game.assetManager.experienceBarSound);
			}
		}
		
		// levelContainer is not a child of the window, so its scale actions only run when it is
		// acted here.
		levelContainer.act(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		try{
			super.draw(batch, parentAlpha);
		}catch(Throwable e){
			Gdx.app.log("LevelCompleteWindow", "Error drawing window", e);
		}
		if(maximized){
			// Flushing draws the window's batched sprites before the scissor test is enabled, so
			// they are not clipped.
			batch.flush();
			
			position.set(0, 0);
			// Gives the bar background's bottom-left corner in stage coordinates.
			position = barBackground.localToStageCoordinates(position);
			clipBounds.setPosition(position.x, position.y);
			// The clip width follows the level fraction: with hudWidth 1080, experience 50 and a
			// maximum of 100 the fill shows 291.5 pixels.
			clipBounds.setWidth((hudWidth * 583f / designWidth) * (experience / (float)maxLevelExperience));
			
			// Converts the stage-space clip rectangle to a screen scissor area using the HUD
			// camera and the batch transform.
			ScissorStack.calculateScissors(hudCamera, batch.getTransformMatrix(), clipBounds, scissorBounds);
			// When the scissor area is empty the push fails and no fill is drawn.
			if (ScissorStack.pushScissors(scissorBounds) && barBackground != null) {
				// Here you draw anything that should be clipped with the scissor test
				barFill.setPosition(position.x, position.y);
				barFill.draw(batch, parentAlpha);
				// The fill must be flushed while the scissor is still pushed, otherwise it would
				// be drawn unclipped at the next flush.
				batch.flush();
				ScissorStack.popScissors();
			}
			
			// Centers the badge on the bar's left edge and vertically on the bar's middle, raised
			// by 20 design units.
			levelContainer.setPosition(position.x - (levelContainer.getWidth() * 0.5f), position.y + (barBackground.getHeight() * 0.5f) - (levelContainer.getHeight() * 0.5f) + hudWidth * 20f / designWidth);
			levelContainer.draw(batch, parentAlpha);
		}
	}

	/**
	 * Resets the sound and state left by a previous showing, so the same window can be shown again
	 * after every level.
	 */
	public void init(int currentLevel, long originalExperience, long newExperience, int gainedExperience){
		state = STATE_STILL;
		this.game.soundManager.stopSound(this.game.assetManager.experienceBarSound);
		
		level = currentLevel;
		
		// The bar animates from originalExperience up to originalExperience +
		// gainedExperience. The in-level counter starts from newExperience.
		targetExperience = originalExperience + gainedExperience;
		displayedExperience = originalExperience;
		experience = newExperience;
		
		this.clearChildren();
		this.clearActions();
		this.add(maximizedTable).size(maximizedTable.getWidth(), maximizedTable.getHeight());
		
		this.setSize(maximizedTable.getWidth(), maximizedTable.getHeight());
		// The window starts centered on the stage's top edge; after the 0.75 second slide,
		// Actions.run starts the gain.
		this.setPosition(hudStage.getWidth() * 0.5f - this.getWidth() * 0.5f, hudStage.getHeight() - this.getHeight() * 0.5f);
		
		if(!this.game.saveDataManager.isAdFree() && Gdx.app.getType() != Application.ApplicationType.iOS){
			this.addAction(Actions.sequence(
					Actions.moveTo(hudStage.getWidth() * 0.5f - this.getWidth() * 0.5f, hudStage.getHeight() * 0.75f - this.getHeight() * 0.5f, 0.75f, Interpolation.swingOut),
					Actions.run(startGainingRunnable)));
		}else{
			this.addAction(Actions.sequence(
					Actions.moveTo(hudStage.getWidth() * 0.5f - this.getWidth() * 0.5f, hudStage.getHeight() * 0.5f - this.getHeight() * 0.5f, 0.75f, Interpolation.swingOut),
					Actions.run(startGainingRunnable)));
		}
		
		// A window already on the stage is taken off its old parent and added again by addActor.
		hudStage.addActor(this);
		
		// Must follow the assignment of level, since the maximum is computed from it, and must run
		// before act uses it.
		updateMaxLevelExperience();
		
		levelLabel.setText("" + level);
		
		maximized = true;
		
		this.game.ivory.onLevelCompletedWindowLoaded();
	}
}
