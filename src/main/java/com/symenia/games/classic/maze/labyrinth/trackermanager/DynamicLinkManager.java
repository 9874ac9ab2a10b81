/*
 * Registers a listener on the platform dynamic-link interface that switches the game to the shop
 * screen when a link succeeds. It does nothing when no interface was supplied.
 */
package com.symenia.games.classic.maze.labyrinth.trackermanager;

import com.symenia.games.classic.maze.labyrinth.MazeGame;
import com.symenia.games.classic.maze.labyrinth.screen.ShopingScreen;
import com.symenia.tracker.DynamicLinkInterface;
import com.symenia.tracker.DynamicLinkListener;

public class DynamicLinkManager {
	DynamicLinkInterface linkInterface;
	MazeGame game;

	public DynamicLinkManager(DynamicLinkInterface linkInterface, MazeGame game){
		this.linkInterface = linkInterface;
		this.game = game;
	}


	public void initDynamicLinks(){
		if(linkInterface != null) {
			linkInterface.init(new DynamicLinkListener() {
				@Override
				public void onFailed() {
					System.out.println("DynamicLinks failed");
				}

				@Override
				public void onSuccess(String deeplink) {
					// The deeplink text is not read, so any successful link opens the shop.
					game.setScreen(new ShopingScreen(game));
				}
			});
		}
	}
}
