/*
 * Central libGDX game object. create() reads game parameters from data/gameparams.json, builds the
 * renderers, managers, pools and safe-area margins that screens read through its public fields,
 * then shows a LoadingScreen. The platform services arrive through the constructor and are wrapped
 * in create(). The class also serves Android calls for the upgrade window, the categories screen
 * and ad removal, each guarded against running before create() or while that UI is already
 * showing. render advances the current screen and tweens, and pause and resume are forwarded to
 * the prestitial ad manager.
 */
package com.symenia.games.classic.maze.labyrinth;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.android.SystemUtils;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.symenia.ad.Ivory;
import com.symenia.ad.IvoryInterface;
import com.symenia.email.EmailCollection;
import com.symenia.email.EmailCollectionInterface;
import com.symenia.games.classic.maze.labyrinth.ad.PrestitialManager;
import com.symenia.games.classic.maze.labyrinth.assetmanager.AssetManager;
import com.symenia.games.classic.maze.labyrinth.edgeinsetsmanager.EdgeInsetsGO;
import com.symenia.games.classic.maze.labyrinth.edgeinsetsmanager.EdgeInsetsInterface;
import com.symenia.games.classic.maze.labyrinth.gameservices.GameServicesManager;
import com.symenia.games.classic.maze.labyrinth.go.bullets.BulletGO;
import com.symenia.games.classic.maze.labyrinth.go.gameparams.GameParamsGO;
import com.symenia.games.classic.maze.labyrinth.iap.IAPManager;
import com.symenia.games.classic.maze.labyrinth.particlesmanager.ParticlesManager;
import com.symenia.games.classic.maze.labyrinth.remoteconfig.RemoteConfig;
import com.symenia.games.classic.maze.labyrinth.remoteconfig.RemoteConfigInterface;
import com.symenia.games.classic.maze.labyrinth.savedatamanager.SaveDataManager;
import com.symenia.games.classic.maze.labyrinth.screen.CategoryScreen;
import com.symenia.games.classic.maze.labyrinth.screen.LoadingScreen;
import com.symenia.games.classic.maze.labyrinth.screen.ShopingScreen;
import com.symenia.games.classic.maze.labyrinth.soundmanager.SoundManager;
import com.symenia.games.classic.maze.labyrinth.textmanager.TextManager;
import com.symenia.games.classic.maze.labyrinth.timehelper.TimeHelper;
import com.symenia.games.classic.maze.labyrinth.trackermanager.DynamicLinkManager;
import com.symenia.games.classic.maze.labyrinth.trackermanager.TrackerManager;
import com.symenia.games.classic.maze.labyrinth.tween.FloatTweenAccessor;
import com.symenia.games.classic.maze.labyrinth.tween.PolygonTweenAccessor;
import com.symenia.games.classic.maze.labyrinth.tween.RectangleTweenAccessor;
import com.symenia.games.classic.maze.labyrinth.ui.UpgradeWindow;
import com.symenia.games.gameservices.GameServicesInterface;
import com.symenia.googleplusmanager.GooglePlusManagerInterface;
import com.symenia.iap.IAPInterface;
import com.symenia.tracker.DynamicLinkInterface;
import com.symenia.tracker.TrackerInterface;

public class MazeGame extends Game {

    public static final String CATEGORY_CLASSIC = "classic";
    public static final String CATEGORY_CLASSIC_MIRROR = "classic_mirror";
    public static final String CATEGORY_TRAPS = "traps";
    public static final String CATEGORY_ICE_FLOOR = "ice_floor";
    public static final String CATEGORY_ENEMIES = "enemies";
    public static final String CATEGORY_TIME_TRIAL = "time_trial";
    public static final String CATEGORY_FOG = "fog";
    public static final String CATEGORY_SHUFFLE = "shuffle";
    public static final String CATEGORY_LIGHTNING = "lightning";

    public SpriteBatch batcher;
    public SpriteBatch hudBatcher;
    public Stage hudStage;
    public PolygonSpriteBatch polyBatch;
    public Json json;
    public TextManager textManager;
    public AssetManager assetManager;
    public GameServicesInterface gameServicesInterface;
    public GooglePlusManagerInterface googlePlusManagerInterface;
    public GameServicesManager gameServicesManager;
    public ClickListener buttonSoundListener;
    public TweenManager tweenManager;
    public TimeHelper timeHelper;
    public SaveDataManager saveDataManager;
    public TrackerManager trackerManager;
    public SystemUtils systemUtils;
    public IAPManager iapManager;
    public Pool<Vector2> vectorsPools;
    public Pool<BulletGO> bulletsPool;
    public UpgradeWindow upgradeWindow;
    public SoundManager soundManager;
    public ShapeRenderer shapeRenderer;
    public GameParamsGO gameParams;
    public ParticlesManager particlesManager;
    public boolean konamiCodeEntered;
    public RemoteConfig remoteConfig;
    public PrestitialManager prestitialManager;

    public Ivory ivory;

    public int currentGameInSession = 0;
    public int nextOutOfHintsGame;
    public int timesUserHasSeenOutOfHintsScreen = 0;
    public int titleScreenCounts = 0;

    /**
     * Screen edge insets scaled to a width of 1080 units. They are set once in create(), and
     * resize does not update them.
     */
    public float leftSafeSpace;
    public float rightSafeSpace;
    public float topSafeSpace;
    public float bottomSafeSpace;

    IAPInterface iapInterface;
    TrackerInterface trackerInterface;
    public DynamicLinkManager dynamicLinkManager;
    public DynamicLinkInterface dynamicLinkInterface;
    public EdgeInsetsInterface edgeInsetsInterface;
    public RemoteConfigInterface remoteConfigInterface;
    public String whatsNewVersion;
    private final EmailCollectionInterface emailCollectionInterface;
    public EmailCollection emailCollection;
    private final IvoryInterface ivoryInterface;

    /**
     * Only stores the platform services; nothing that needs a GL context is built until create().
     */
    public MazeGame(final GameServicesInterface gameServicesInterface,
                    final GooglePlusManagerInterface googlePlusManagerInterface,
                    final IAPInterface iapInterface,
                    final TrackerInterface trackerInterface,
                    final DynamicLinkInterface dynamicLinkInterface,
                    final EdgeInsetsInterface edgeInsetsInterface,
                    final SystemUtils systemUtils,
                    final RemoteConfigInterface remoteConfigInterface,
                    final IvoryInterface ivoryInterface,
                    final EmailCollectionInterface emailCollectionInterface,
                    final String whatsNewVersion) {
        this.gameServicesInterface = gameServicesInterface;
        this.googlePlusManagerInterface = googlePlusManagerInterface;
        this.iapInterface = iapInterface;
        this.trackerInterface = trackerInterface;
        this.dynamicLinkInterface = dynamicLinkInterface;
        this.edgeInsetsInterface = edgeInsetsInterface;
        this.systemUtils = systemUtils;
        this.remoteConfigInterface = remoteConfigInterface;
        this.ivoryInterface = ivoryInterface;
        this.whatsNewVersion = whatsNewVersion;
        this.emailCollectionInterface = emailCollectionInterface;
    }

    @Override
    public void create() {
        Gdx.graphics.getGL20().glClearColor(0, 0, 0, 1);
        batcher = new SpriteBatch();
        shapeRenderer = new ShapeRenderer();

        hudBatcher = new SpriteBatch();
        // The HUD stage has its own batch and a FillViewport sized to the screen in pixels at
        // creation time.
        hudStage = new Stage(new FillViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()), hudBatcher);

        polyBatch = new PolygonSpriteBatch();

        json = new Json();
        // OutputType.json makes written JSON fully quoted; the same Json instance parses
        // gameparams.json, and the result feeds the asset and save managers.
        json.setOutputType(JsonWriter.OutputType.json);
        gameParams = json.fromJson(GameParamsGO.class, Gdx.files.internal("data/gameparams.json"));

        assetManager = new AssetManager(gameParams);
        textManager = new TextManager();

        saveDataManager = new SaveDataManager(gameParams);
        // Counts app opens: each create() run adds one to the stored count.
        saveDataManager.setAppOpensCount(saveDataManager.getAppOpensCount() + 1);

        soundManager = new SoundManager();
        // The sound manager starts with the saved on/off setting, so SaveDataManager must exist
        // first.
        soundManager.setSoundEnabled(saveDataManager.getSoundEnabled());

        iapManager = new IAPManager(this, iapInterface);
        trackerManager = new TrackerManager(trackerInterface);
        timeHelper = new TimeHelper();
        tweenManager = new TweenManager();
        // GameServicesManager receives the game itself along with both service interfaces;
        // googlePlusManagerInterface is null when GameFragment creates the game.
        gameServicesManager = new GameServicesManager(gameServicesInterface, googlePlusManagerInterface, this);

        particlesManager = new ParticlesManager();

        // RemoteConfig must be built before EmailCollection, which reads it on every popup call;
        // Ivory likewise takes the SaveDataManager built above.
        remoteConfig = new RemoteConfig(remoteConfigInterface);

        prestitialManager = new PrestitialManager(ivoryInterface, this);
        ivory = new Ivory(ivoryInterface, saveDataManager);

        this.emailCollection = new EmailCollection(emailCollectionInterface, saveDataManager, remoteConfig);

        // Tween Accessors
        Tween.registerAccessor(Rectangle.class, new RectangleTweenAccessor());
        // Registration is global to Tween and must come before any tween on these types; the
        // Rectangle accessor is registered just above.
        Tween.registerAccessor(Polygon.class, new PolygonTweenAccessor());
        Tween.registerAccessor(Float.class, new FloatTweenAccessor());

        // The pools hand out reused Vector2 and BulletGO objects and create new ones only when
        // empty, which limits allocation during play.
        vectorsPools = new Pool<Vector2>() {
            @Override
            protected Vector2 newObject() {
                return new Vector2();
            }
        };

        bulletsPool = new Pool<BulletGO>() {
            @Override
            protected BulletGO newObject() {
                return new BulletGO();
            }
        };

        iapManager.initialize(this);

        final EdgeInsetsGO edgeInsets = edgeInsetsInterface.getScreenEdgeInsets();
        // Maps pixel insets to a screen width of 1080 units: on a 1440-pixel-wide screen the ratio
        // is 0.75, so a 96-pixel top inset becomes 72.
        final float ratio = 1080f / (float) Gdx.graphics.getWidth();
        leftSafeSpace = edgeInsets.getLeftEdge() * ratio;
        rightSafeSpace = edgeInsets.getRightEdge() * ratio;
        topSafeSpace = edgeInsets.getTopEdge() * ratio;
        bottomSafeSpace = edgeInsets.getBottomEdge() * ratio;

        // The LoadingScreen is set last, so every field above exists before any screen reads it.
        setScreen(new LoadingScreen(this));
    }

    /**
     * Persists the no-ads purchase, then turns off ads in Ivory and tells the platform to hide the
     * banner.
     */
    public void disableAds() {
        saveDataManager.setNoAdsPurchased(true);
        ivory.disableAds();
        systemUtils.refreshAdStatus(false);
    }

    @Override
    public void dispose() {
        // super.dispose() only hides the current screen; the GL objects are freed after it.
        super.dispose();
        // What create() built, with its GL buffers and shaders; the stage does not own its batch.
        batcher.dispose();
        shapeRenderer.dispose();
        hudStage.dispose();
        hudBatcher.dispose();
        polyBatch.dispose();
    }

    /**
     * Chooses the store page by platform type; any other type opens nothing.
     */
    public void gotoRateUsPage() {
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            Gdx.net.openURI("market://details?id=com.symenia.games.classic.maze.labyrinth");
        } else if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.symenia.games.classic.maze.labyrinth");
        } else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            Gdx.net.openURI("https://itunes.apple.com/us/app/mazes-more-classic-labyrinth/id1115189251");
        }
    }

    /**
     * Returns without effect before create() or assets exist, while the upgrade window is already
     * on the HUD stage, or on the shop screen. The window is built once, only after the UI skin
     * has loaded, and is then reused; its close callback reads game.upgradeWindow when it runs.
     * init() runs on every accepted call, and only this path also notifies Ivory.
     */
    public void onXButtonPressed() {
        if (hudStage == null || assetManager == null || (upgradeWindow != null && hudStage.getActors() != null && hudStage.getActors().contains(upgradeWindow, true)) || getScreen() instanceof ShopingScreen) {
            return;
        }

        if (upgradeWindow == null) {
            if (assetManager.uiSkin == null) {
                return;
            }
            final MazeGame game = this;
            upgradeWindow = new UpgradeWindow(this, () -> {
                UpgradeWindow upgradeWindow = game.upgradeWindow;
                if (upgradeWindow != null) {
                    upgradeWindow.end();
                }
            });
        }
        upgradeWindow.init();

        ivory.onXButtonPressed();
    }

    /**
     * Does nothing before create() or when a CategoryScreen is already current; otherwise replaces
     * the current screen with a new one.
     */
    public void openCategoriesScreen() {
        if (hudStage == null || assetManager == null || (getScreen() instanceof CategoryScreen)) {
            return;
        }

        setScreen(new CategoryScreen(this));
    }

    /**
     * Same guards and lazy window creation as onXButtonPressed, with the UI skin also checked up
     * front, but Ivory is not notified.
     */
    public void openUpgradeScreen() {
        if (hudStage == null || assetManager == null || assetManager.uiSkin == null
                || (upgradeWindow != null && hudStage.getActors() != null
                && hudStage.getActors().contains(upgradeWindow, true)) || getScreen() instanceof ShopingScreen) {
            return;
        }

        if (upgradeWindow == null) {
            if (assetManager.uiSkin == null) {
                return;
            }
            final MazeGame game = this;
            upgradeWindow = new UpgradeWindow(this, () -> {
                UpgradeWindow upgradeWindow = game.upgradeWindow;
                if (upgradeWindow != null) {
                    upgradeWindow.end();
                }
            });
        }
        upgradeWindow.init();
    }

    @Override
    public void pause() {
        super.pause();
        if (prestitialManager != null) {
            prestitialManager.onPause();
        }
    }

    @Override
    public void render() {
        // Frames whose delta is a second or more are dropped whole. For a delta of 1.5 s, neither
        // the screen nor the tweens advance, which avoids one large jump after a stall.
        if (Gdx.graphics.getDeltaTime() < 1) {
            super.render();
            if (tweenManager != null) {
                tweenManager.update(Gdx.graphics.getDeltaTime());
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
    }

    /**
     * Replaces Game.resume: the clear color is set again and the current screen is resumed
     * directly.
     */
    @Override
    public void resume() {
        if (Gdx.graphics.getGL20() != null) {
            Gdx.graphics.getGL20().glClearColor(0, 0, 0, 1);
        }
        if (getScreen() != null) {
            getScreen().resume();
        }

        // The prestitial manager is not resumed while the shop screen is showing.
        if (prestitialManager != null && !(getScreen() instanceof ShopingScreen)) {
            prestitialManager.onResume();
        }
    }
}
