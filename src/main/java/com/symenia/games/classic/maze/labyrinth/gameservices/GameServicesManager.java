/*
 * Wraps optional game-services and plus-one interfaces behind calls for server time, achievements,
 * leaderboards, login, snapshots and scores. Each method does nothing when its interface is null.
 * The screen-opening methods log in first when not connected and open the screen from the
 * connected callback, which also enables auto-login and stores the returned player state. Server
 * time arrives asynchronously into the public serverTime and serverTimeValid fields, and the
 * current Screen is notified on success.
 */
package com.symenia.games.classic.maze.labyrinth.gameservices;

import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.screen.Screen;
import com.symenia.games.gameservices.CloudServerGetTimeListener;
import com.symenia.games.gameservices.GameServicesInterface;
import com.symenia.games.gameservices.GameServicesLoginInterface;
import com.symenia.googleplusmanager.GooglePlusManagerInterface;

import java.util.Map;

public class GameServicesManager {
    final public static String LEADERBOARD_PLAYER_LEVEL  = "mazes_and_more_leaderboard_player_level";

    /**
     * Holds the time from the last successful getServerTime callback; it has meaning only while
     * serverTimeValid is true.
     */
    public long serverTime;
    /**
     * Starts false and stays false until a request succeeds. It becomes true on success and false
     * on error.
     */
    public boolean serverTimeValid;
    
    GameServicesInterface gameServices;
    GooglePlusManagerInterface googlePlusManager;
    MazeGame game;
    
    public GameServicesManager(GameServicesInterface gameServices, GooglePlusManagerInterface googlePlusManager, MazeGame game) {
        super();
        this.gameServices = gameServices;
        this.googlePlusManager = googlePlusManager;
        this.game = game;
    }
    
    public void getServerTime() {
        if(gameServices != null) {
            gameServices.getServerTime(new CloudServerGetTimeListener() {
                
                @Override
                public void getTimeOk(long time) {
                    serverTime = time;
                    serverTimeValid = true;

                    // Only a current screen of the program's Screen type is notified; any other
                    // screen must read the fields itself.
                    if(game.getScreen() != null && game.getScreen() instanceof Screen) {
                        ((Screen)game.getScreen()).serverTimeObtained();
                    }
                }
                
                @Override
                public void getTimeError() {
                    // serverTime keeps its previous value here, so readers must check the flag
                    // before using it.
                    serverTimeValid = false;
                }
            });
        }
    }
    
    /**
     * When not connected, the screen opens only after a successful login. Failed and suspended
     * connections are ignored, so nothing opens in those cases.
     */
    public void loadAchievementsScreen() {
        if(gameServices != null) {
            if(gameServices.isConnected()) {
                gameServices.loadAchievementsScreen();
            } else {
                // Unlike login(), this call passes true as a second argument to the login method.
                gameServices.login(new GameServicesLoginInterface() {
                    
                    @Override
                    public void connected(Map<String, ?> achievementsData) {
                        game.saveDataManager.setGameServicesAutoLogin(true);
                        game.saveDataManager.setPlayerState(achievementsData);
                        gameServices.loadAchievementsScreen();
                    }
                    
                    @Override
                    public void connectionFailed() {
                    }
                    
                    @Override
                    public void connectionSuspended() {
                    }
                    
                    @Override
                    public void achievementsDataObtained() {
                    }
                }, true);
            }
        }
    }
    
    public void loadLeaderboardScreen() {
        if(gameServices != null) {
            if(gameServices.isConnected()) {
                gameServices.loadLeaderboardScreen(LEADERBOARD_PLAYER_LEVEL);
            } else {
                gameServices.login(new GameServicesLoginInterface() {
                    
                    @Override
                    public void connected(Map<String, ?> achievementsData) {
                        game.saveDataManager.setGameServicesAutoLogin(true);
                        // Submits the player's current level before opening the leaderboard
                        // screen.
                        gameServices.updateLeaderboardScore(LEADERBOARD_PLAYER_LEVEL, game.saveDataManager.playerLevel);
                        gameServices.loadLeaderboardScreen(LEADERBOARD_PLAYER_LEVEL);
                        game.saveDataManager.setPlayerState(achievementsData);
                    }
                    
                    @Override
                    public void connectionFailed() {
                    }
                    
                    @Override
                    public void connectionSuspended() {
                    }
                    
                    @Override
                    public void achievementsDataObtained() {
                    }
                }, true);
            }
        }
    }
    
    /**
     * Does nothing when already connected. On connection it submits the player level, enables
     * auto-login and stores the player state.
     */
    public void login() {
        if(gameServices != null) {
            if(! gameServices.isConnected()) {
                gameServices.login(new GameServicesLoginInterface() {
                    
                    @Override
                    public void connected(Map<String, ?> achievementsData) {
                        gameServices.updateLeaderboardScore(LEADERBOARD_PLAYER_LEVEL, game.saveDataManager.playerLevel);
                        game.saveDataManager.setGameServicesAutoLogin(true);
                        game.saveDataManager.setPlayerState(achievementsData);
                    }
                    
                    @Override
                    public void connectionFailed() {
                        // Only this login path clears auto-login on failure; the screen-opening
                        // paths leave it unchanged.
                        game.saveDataManager.setGameServicesAutoLogin(false);
                    }
                    
                    @Override
                    public void connectionSuspended() {
                    }
                    
                    @Override
                    public void achievementsDataObtained() {
                    }
                });
            }
        }
    }
    
    /**
     * Skipped silently while disconnected; the data is not kept for a later attempt.
     */
    public void saveSnapshot(Map<String, Integer> achievementsData) {
        if(gameServices != null) {
            if(gameServices.isConnected()) {
                gameServices.saveSnapshot(achievementsData);
            }
        }
    }
    
    /**
     * Forwards the gravity values unchanged, and does nothing if no plus-one manager was given.
     */
    public void setPlusOneButtonPosition(int horizontalGravity, int verticalGravity) {
        if(googlePlusManager != null) {
            googlePlusManager.setPlusOneButtonPosition(horizontalGravity, verticalGravity);
        }
    }
    
    public void setPlusOneButtonVisible(boolean visible) {
        if(googlePlusManager != null) {
            googlePlusManager.setPlusOneButtonVisible(visible);
        }
    }
    
    /**
     * Dropped while disconnected. login() submits saveDataManager.playerLevel once it connects.
     */
    public void updateLeaderboardScore(int score) {
        if(gameServices != null) {
            if(gameServices.isConnected()) {
                gameServices.updateLeaderboardScore(LEADERBOARD_PLAYER_LEVEL, score);
            }
        }
    }
}
