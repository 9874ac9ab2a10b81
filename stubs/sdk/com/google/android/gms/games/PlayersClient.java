// Stand-in for com.google.android.gms.games.PlayersClient of Google Play Games services v1
// (play-services-games, not served by any package registry). The app only keeps a reference to it.
package com.google.android.gms.games;

public class PlayersClient {
    PlayersClient() {
    }
}
