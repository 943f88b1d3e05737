/*
 * Opens the ringer mode screen on a simulated SW2 host and checks how its buttons, the system
 * ringer broadcast, the timer editing screens and the countdown change the audio service and what
 * the host is sent. setUp turns the screen on in the settings and taps it open from the start
 * screen, so every test begins on layout_ringermode_start. shown and shownImage read the last full
 * layout the host got: one returns a view's text, the other its image URI.
 */
package com.mitanor.smartwatch.callhandlingpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ringer mode screen, its timer and the timer editing. */
@RunWith(RobolectricTestRunner.class)
public class RingerModeTest {

    private WatchHost watch;
    private AudioManager audioManager;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        watch = new WatchHost(WatchHost.SW2);
        audioManager = (AudioManager) watch.app.getSystemService(Context.AUDIO_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(watch.app);
        // Stored before start(), which the tap on imageViewVibrate below then relies on to reach
        // the ringer screen.
        preferences.edit().putBoolean(watch.app.getString(R.string.preference_key_ringermode_show), true).commit();
        watch.start().click(R.id.imageViewVibrate);
    }

    private String shown(int view) {
        return WatchHost.text(watch.last(ControlExtension.PROCESS_LAYOUT), view);
    }

    /**
     * Returns null when the last layout has no bundle for that view.
     */
    private String shownImage(int view) {
        for (Parcelable data : watch.last(ControlExtension.PROCESS_LAYOUT)
                .getParcelableArrayExtra(ControlExtension.EXTRA_LAYOUT_DATA)) {
            if (((Bundle) data).getInt("layout_reference") == view) {
                return ((Bundle) data).getString("data_uri");
            }
        }
        return null;
    }

    @Test
    public void buttonsSetTheRingerModeAndASystemChangeRedrawsTheScreen() {
        assertEquals(R.layout.layout_ringermode_start, watch.layout());
        assertEquals("Normal", shown(R.id.textViewMsg));

        watch.click(R.id.imageViewSilent);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
        watch.click(R.id.imageViewVibrate);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());

        // The mode is already vibrate here; the text is checked after this broadcast is handled,
        // which shows that the receiver redraws the screen.
        watch.app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_VIBRATE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Vibrate", shown(R.id.textViewMsg));

        watch.click(R.id.imageViewNormal);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
    }

    @Test
    public void editedDurationAndTargetModeShowOnTheRingerScreen() {
        // The default timer is 30 minutes.
        assertEquals("00:30:00", shown(R.id.textViewTimer));
        watch.click(R.id.imageViewEdit);
        assertEquals(R.layout.layout_ringermode_hour_list, watch.layout());
        assertEquals(24, watch.count(R.id.listViewHours));
        // The hour rows run from 0 to 23, so row 1 reads "1".
        assertEquals("1", WatchHost.text(watch.item(R.id.listViewHours, 1), R.id.hour));

        watch.listClick(R.id.listViewHours, 1, 1, R.id.hour);
        assertEquals(60, watch.count(R.id.listViewMinutes));
        // Opening the minute list moves it to position 30, the minutes of the default timer.
        assertEquals("the ringer screen's default", 30,
                watch.last(ControlExtension.LIST_MOVE).getIntExtra(ControlExtension.EXTRA_LIST_ITEM_POSITION, -1));
        // Hour 1 and minute 5 make the 01:05:00 that the ringer screen shows once a mode is
        // picked.
        watch.listClick(R.id.listViewMinutes, 5, 5, R.id.minute);
        assertEquals(R.layout.layout_ringermode_select_mode, watch.layout());
        // Picking vibrate and then pressing back returns to the ringer screen, which shows the new
        // target mode's icon.
        watch.click(R.id.imageViewVibrate).key(7);

        assertEquals(R.layout.layout_ringermode_start, watch.layout());
        assertEquals("01:05:00", shown(R.id.textViewTimer));
        assertEquals(ExtensionUtils.getUriString(watch.app, R.drawable.ringermode_vibrate_black),
                shownImage(R.id.imageViewRingerModeTimer));
        // Two backs reach the start list, skipping the hour, minute and mode screens.
        watch.key(7).key(7);
        assertEquals("the editing steps are left behind", R.layout.layout_test_list_start, watch.layout());
        watch.key(7);
        assertNotNull(watch.last(ControlExtension.STOP_REQUEST));
    }

    @Test
    public void countdownAppliesTheSavedModeWhenItEnds() throws InterruptedException {
        // Zero minutes, so the countdown ends almost at once; silent is the mode it must apply.
        preferences.edit().putInt(watch.app.getString(R.string.preference_key_ringermode_minutes), 0)
                .putInt(watch.app.getString(R.string.preference_key_ringermode_mode), AudioManager.RINGER_MODE_SILENT)
                .commit();
        // Pausing and resuming while the countdown runs checks that the redraw keeps the stop
        // icon.
        watch.click(R.id.imageViewStartStop).send(ControlExtension.PAUSE).send(ControlExtension.RESUME);
        assertEquals("a resumed screen shows the running countdown",
                ExtensionUtils.getUriString(watch.app, R.drawable.ic_action_playback_stop_red),
                shownImage(R.id.imageViewStartStop));
        awaitSilent();
        assertEquals("00:00:00", watch.sentText(R.id.textViewTimer));

        // Resetting to normal and starting again shows that the countdown can run and apply the
        // mode a second time.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        watch.click(R.id.imageViewStartStop);
        awaitSilent();
    }

    /**
     * Polls up to 50 times at 100 ms, about 5 s in all, idling the main looper each round so work
     * the countdown posts can run; it fails if the mode is still not silent.
     */
    private void awaitSilent() throws InterruptedException {
        for (int i = 0; i < 50 && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
    }
}
