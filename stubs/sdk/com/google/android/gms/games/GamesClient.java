// Stand-in for com.google.android.gms.games.GamesClient of Google Play Games services v1
// (play-services-games, not served by any package registry). No Play Games popups are drawn here.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    GamesClient() {
    }

    /**
     * Popups (such as "welcome back") would be attached to this view; the stand-in shows none.
     */
    public Task<Void> setViewForPopups(View view) {
        return Tasks.forResult(null);
    }
}
