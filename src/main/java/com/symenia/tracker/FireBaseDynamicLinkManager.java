package com.symenia.tracker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.Gdx;

/**
 * Finds the dynamic link the activity was launched with: a web link (http or https) that opened
 * the app. Firebase Dynamic Links has been shut down, so the link is read from the launch intent
 * itself. App links (mazesmore://) are handled by AndroidLauncher and are not dynamic links.
 */
public class FireBaseDynamicLinkManager implements DynamicLinkInterface {

    private final Activity activity;

    public FireBaseDynamicLinkManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * The listener runs on the render thread after the current frame. A reported link is removed
     * from the intent, so later calls report it no more.
     */
    @Override
    public void init(final DynamicLinkListener listener) {
        final Intent intent = activity.getIntent();
        final Uri data = intent != null ? intent.getData() : null;
        final String scheme = data != null ? data.getScheme() : null;
        if ("http".equals(scheme) || "https".equals(scheme)) {
            intent.setData(null);
            final String deeplink = data.toString();
            Gdx.app.postRunnable(() -> listener.onSuccess(deeplink));
        } else {
            Gdx.app.postRunnable(listener::onFailed);
        }
    }
}
