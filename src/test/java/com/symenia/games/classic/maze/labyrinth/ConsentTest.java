/*
 * Launches the game under Robolectric to check the age gate, what starts after it, the privacy
 * entries in the settings and the SDK debug menu. The first test passes the gate and checks the
 * consent process count, module initialization, the banner and the permission prompt. It then uses
 * a debug menu toggle and the settings screen. The second test works the gate's date pickers,
 * which it finds by walking the dialog's view tree and taps on their upper or lower half. It
 * checks the future-date warning and a minor lock that still holds after a relaunch.
 */
package com.symenia.games.classic.maze.labyrinth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.symenia.games.classic.maze.labyrinth.ScreensTest.button;
import static com.symenia.games.classic.maze.labyrinth.ScreensTest.label;
import static com.symenia.games.classic.maze.labyrinth.ScreensTest.tapActor;

import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.symenia.android.AgeGateUtils;
import com.symenia.games.classic.maze.labyrinth.screen.SettingScreen;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import standin.Device;

/**
 * The age gate, consent and privacy (job P4) and the Ivory debug menu (job P10), each started
 * through AndroidLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @Test
    public void consentAfterTheAgeGateThenTheStartGoesOnWithPrivacyAndDebugMenu() {
        Device device = Device.start(null);
        device.waitSeconds(4);
        // Four seconds after launch the gate is up, and no consent process has run.
        assertEquals("no consent before the age gate", 0, PlatformHelper.Instance.getConsentProcessCount());
        assertFalse(Ivory_Java.Instance.Analytics.isInitialized());

        device.passAgeGate();
        // Passing the gate runs the consent process once, then analytics, notifications and the
        // banner start.
        assertEquals(1, PlatformHelper.Instance.getConsentProcessCount());
        assertTrue("tracker", Ivory_Java.Instance.Analytics.isInitialized());
        assertTrue(Ivory_Java.Instance.Notifications.isInitialized());
        assertEquals("ads shown", View.VISIBLE, device.activity().findViewById(R.id.banner_ad_view).getVisibility());
        assertTrue("notification permission asked", device.describe().contains("dialog: system permission"));

        // the debug menu's Play Pass toggle
        String menu = device.debug(null);
        assertTrue(menu, menu.contains("text \"Play Pass status: Disabled\""));
        assertTrue(device.debug("Enable Play Pass").contains("text \"DONE\""));
        assertTrue(Gdx.app.getPreferences(device.activity().getPackageName()).getBoolean("force_play_pass"));
        assertTrue(device.debug(null).contains("button \"Disable Play Pass\""));

        // privacy center and privacy policy in the settings
        device.tapButton("Don't allow");
        tapActor(device, button(device, "image_setting_button"));
        assertTrue(device.game().getScreen() instanceof SettingScreen);
        // The privacy center label text comes from the SDK helper, and the policy label text from
        // the game's text manager.
        tapActor(device, label(device, Ivory_Java.ConsentHelper.GetPrivacyCenterText()));
        assertEquals(1, Ivory_Java.ConsentHelper.getPrivacyCenterShownCount());
        tapActor(device, label(device, device.game().textManager.getText("settingMenu.privacyPolicy")));
        assertEquals(1, Ivory_Java.ConsentHelper.getPrivacyPolicyShownCount());
    }

    @Test
    public void ageGateWarnsOfAFutureDateAndLocksAMinorOut() {
        Device device = Device.start(null);
        device.waitSeconds(4);
        // The gate is the most recently shown dialog.
        Dialog gate = ShadowDialog.getLatestDialog();
        View confirm = gate.findViewById(R.id.buttonConfirm);
        NumberPicker month = picker(gate, 0), day = picker(gate, 1), year = picker(gate, 2);
        // The confirm button is enabled only once two fields have changed.
        assertFalse(confirm.isEnabled());
        tapPicker(device, month, false);
        assertFalse("one field changed", confirm.isEnabled());
        tapPicker(device, day, false);
        assertTrue("two fields changed", confirm.isEnabled());

        // back to today, the latest date the picker offers
        tapPicker(device, month, true);
        // Day up twice from yesterday stops at today, so the second tap has no later day to go to.
        tapPicker(device, day, true);
        tapPicker(device, day, true);
        assertEquals("no later day", AgeGateUtils.today().get(Calendar.DAY_OF_MONTH), day.getValue());
        device.tap(confirm);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.future_date_warning), ShadowToast.getTextOfLatestToast());
        // A future date only shows the toast. The gate stays open and is not recorded as seen.
        assertTrue(gate.isShowing());
        assertFalse(AgeGateUtils.hasSeenAgeGate(device.activity()));

        // ten years old
        for (int i = 0; i < 10; i++) tapPicker(device, year, false);
        device.tap(confirm);
        assertTrue(gate.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.age_gate_mistake),
                ((TextView) gate.findViewById(R.id.textDescription)).getText().toString());
        // The lock hides the confirm button, so the gate cannot be retried.
        assertEquals(View.GONE, confirm.getVisibility());
        assertTrue(AgeGateUtils.isAgeLocked(device.activity()));
        device.waitSeconds(1);
        // The start does not go past the lock, even after a second.
        assertEquals("the start stops at the gate", 0, PlatformHelper.Instance.getConsentProcessCount());

        // the next launch opens on the lock again
        device.relaunch(false);
        device.waitSeconds(4);
        gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        // The lock is stored, so the relaunch shows the gate with no confirm button and still runs
        // no consent process.
        assertEquals(View.GONE, gate.findViewById(R.id.buttonConfirm).getVisibility());
        assertEquals(0, PlatformHelper.Instance.getConsentProcessCount());
    }

    /** The age gate's picker at index: month, day, year. */
    private static NumberPicker picker(Dialog dialog, int index) {
        View spinners = dialog.findViewById(R.id.datePicker);
        // A fresh array and counter on each call. The index assumes the date picker holds its
        // spinners in month, day, year order.
        return collect(spinners, new NumberPicker[3], new int[1])[index];
    }

    private static NumberPicker[] collect(View view, NumberPicker[] into, int[] count) {
        // Depth-first in child order, keeping the first three pickers found. Any more are ignored.
        if (view instanceof NumberPicker) {
            // The counter is a one-element array, so it carries across the recursive calls.
            if (count[0] < into.length) into[count[0]++] = (NumberPicker) view;
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), into, count);
            }
        }
        return into;
    }

    /** A picker's top half goes one value down, its bottom half one up. */
    private static void tapPicker(Device device, NumberPicker picker, boolean up) {
        int[] at = new int[2];
        picker.getLocationOnScreen(at);
        // Taps at a quarter or three quarters of the picker's height, from its position on screen.
        device.tap(at[0] + picker.getWidth() / 2f, at[1] + picker.getHeight() * (up ? 0.75f : 0.25f));
    }
}
