package com.symenia.games.classic.maze.labyrinth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.symenia.games.classic.maze.labyrinth.screen.LoadingScreen;
import com.symenia.games.classic.maze.labyrinth.screen.TitleScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsTheGameAndReachesTheTitleScreen() {
        Device device = Device.start(null);
        assertNotNull("the libGDX view", device.view);
        assertTrue(device.game().getScreen() instanceof LoadingScreen);

        // waitSeconds(4) draws ceil(4000 / 16) = 250 frames.
        device.waitSeconds(4);
        assertTrue(device.describe(), device.game().getScreen() instanceof TitleScreen);
        assertEquals(1L, Gdx.app.getPreferences(device.activity().getPackageName()).getLong("app_opens_count"));

        device.passAgeGate();
        assertTrue("age gate answered", com.symenia.android.AgeGateUtils.hasSeenAgeGate(device.activity()));
        // describe() prints the screen line first, then any unanswered permission request before
        // other dialogs.
        assertTrue(device.describe(), device.describe().startsWith("screen: TitleScreen\ndialog: system permission"));
        device.controller.pause().stop().destroy();
    }
}
