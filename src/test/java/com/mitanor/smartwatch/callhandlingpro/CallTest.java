/*
 * Drives the call flow by broadcasting phone-state and outgoing-call intents, then checks what the
 * app stores in the default shared preferences and what each simulated watch host receives. The
 * nested shadow replaces the telecom service, so answer and end-call taps become counts instead of
 * real calls. Its counters are static, so setUp must zero them before each test. Every test leans
 * on two helpers: phoneState delivers a broadcast and runs the main looper, and received counts
 * the intents of one action that a host got since its last read.
 */
package com.mitanor.smartwatch.callhandlingpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

/** Call states, and the call screens on SmartWatch 2 and the first SmartWatch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallTest.CountingTelecomManager.class)
public class CallTest {

    /** Counts what the call screens ask of the telecom service. */
    @Implements(TelecomManager.class)
    public static class CountingTelecomManager extends ShadowTelecomManager {
        /**
         * Static, so one count is shared by every screen and host in a test and would survive into
         * the next test unless setUp clears it.
         */
        static int accepted;
        static int ended;

        /**
         * Counts instead of answering, so a test can assert that one tap made exactly one accept.
         */
        @Implementation
        @Override
        protected void acceptRingingCall() {
            accepted++;
        }

        @Implementation
        @Override
        public boolean endCall() {
            // Returns true, so the caller sees the end-call request as granted.
            ended++;
            return true;
        }
    }

    /**
     * The action a host gets when the extension asks to be started; the call tests count it per
     * host.
     */
    private static final String START_REQUEST = "com.sonyericsson.extras.aef.control.START_REQUEST";

    private SharedPreferences preferences;

    @Before
    public void setUp() {
        // Zeroed here because the counters are static and would otherwise carry counts over from
        // an earlier test.
        CountingTelecomManager.accepted = 0;
        CountingTelecomManager.ended = 0;
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void phoneState(WatchHost watch, String state, String number) {
        watch.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Broadcasts are delivered on the main looper, so idling it runs the app's receivers
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many intents with that action the host got since the last look. */
    private static int received(WatchHost watch, String action) {
        int count = 0;
        // Each call reads only what arrived since the previous read, so counts in the tests are
        // per step: after RINGING, OFFHOOK adds 0 and IDLE adds 1.
        for (Intent intent : watch.received()) {
            if (intent.getAction().equals(action)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void ringingStoresTheCallAndAsksBothWatchHostsToStart() {
        WatchHost sw2 = new WatchHost(WatchHost.SW2);
        WatchHost sw1 = new WatchHost(WatchHost.SW1);
        // The broadcast is sent once through the SW2 host's app, yet both hosts get one start
        // request each, so a ringing state starts both watch types.
        phoneState(sw2, TelephonyManager.EXTRA_STATE_RINGING, "0301234");
        assertEquals(TelephonyManager.CALL_STATE_RINGING,
                preferences.getInt(sw2.app.getString(R.string.preference_current_state), -1));
        assertEquals("0301234", preferences.getString(sw2.app.getString(R.string.preference_current_phone_number), null));
        assertEquals(1, received(sw2, START_REQUEST));
        assertEquals(1, received(sw1, START_REQUEST));

        // Going off-hook sends no new start request, and going back to idle sends one more, which
        // the later tests show becomes the summary or the start screen.
        phoneState(sw2, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals(TelephonyManager.CALL_STATE_OFFHOOK,
                preferences.getInt(sw2.app.getString(R.string.preference_current_state), -1));
        assertEquals(0, received(sw2, START_REQUEST));
        phoneState(sw2, TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(1, received(sw2, START_REQUEST));
    }

    @Test
    public void outgoingCallStoresTheNumberAndStartsNoWatchWhenTurnedOff() {
        WatchHost watch = new WatchHost(WatchHost.SW2);
        preferences.edit().putBoolean(watch.app.getString(R.string.preference_key_show_on_outgoing_call), false).commit();
        // The number is stored even with the setting off; only the start request is held back.
        watch.app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "0405678"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0405678", preferences.getString(watch.app.getString(R.string.preference_current_phone_number), null));
        assertEquals(0, received(watch, START_REQUEST));
    }

    @Test
    public void smartWatch2FollowsTheCallFromRingingToTheSummary() {
        WatchHost watch = new WatchHost(WatchHost.SW2);
        // Seeds a contact and an incoming call-log entry, so the ringing screen can resolve the
        // number to a name.
        WatchHost.contact("Ann Lee", "0301234", true);
        WatchHost.call("0301234", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 60, "Ann Lee");
        watch.start();

        phoneState(watch, TelephonyManager.EXTRA_STATE_RINGING, "0301234");
        assertEquals(R.layout.control_call_ringing2, watch.layout());
        // The display name comes from the seeded contact, not from the raw number.
        assertEquals("Ann Lee", WatchHost.text(watch.last(ControlExtension.PROCESS_LAYOUT), R.id.control_current_display_name));
        // The tap reaches the shadowed telecom service, so the count proves that the answer button
        // calls acceptRingingCall.
        watch.click(R.id.imageButtonAnswer);
        assertEquals(1, CountingTelecomManager.accepted);

        phoneState(watch, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals(R.layout.control_call_ongoing2, watch.layout());
        watch.click(R.id.imageButtonEndCall);
        assertEquals(1, CountingTelecomManager.ended);

        phoneState(watch, TelephonyManager.EXTRA_STATE_IDLE, null);
        // With the summary setting left at its default, idle shows the summary gallery layout.
        assertEquals(R.layout.layout_test_gallery, watch.layout());
        // Key 7 is the key the assertion message calls back: the first press leaves the summary
        // for the start list, and the second makes the host get a stop request.
        watch.key(7);
        assertEquals("back leaves the summary", R.layout.layout_test_list_start, watch.layout());
        watch.key(7);
        assertNotNull(watch.last(ControlExtension.STOP_REQUEST));
    }

    @Test
    public void withoutTheSummarySettingACallEndsOnTheStartScreen() {
        WatchHost watch = new WatchHost(WatchHost.SW2);
        preferences.edit().putBoolean(watch.app.getString(R.string.preference_key_show_summary_after_call), false).commit();
        watch.start();
        // A null incoming number is shown as the private-number text.
        phoneState(watch, TelephonyManager.EXTRA_STATE_RINGING, null);
        assertEquals("Private number", WatchHost.text(watch.last(ControlExtension.PROCESS_LAYOUT), R.id.control_current_display_name));
        // With the summary off, idle goes straight to the start list.
        phoneState(watch, TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(R.layout.layout_test_list_start, watch.layout());
    }

    @Test
    public void firstSmartWatchDrawsTheCallAndItsTouchButtonsWork() {
        WatchHost watch = new WatchHost(WatchHost.SW1);
        AudioManager audioManager = (AudioManager) watch.app.getSystemService(Context.AUDIO_SERVICE);
        watch.start();
        // The SW1 host is sent display data rather than layouts: one image after start and one
        // more on ringing.
        assertEquals(1, received(watch, ControlExtension.DISPLAY_DATA));

        phoneState(watch, TelephonyManager.EXTRA_STATE_RINGING, "0301234");
        assertEquals(1, received(watch, ControlExtension.DISPLAY_DATA));
        // A touch with coordinates 10, 90 answers while ringing and ends the call while off-hook;
        // one at 90, 90 toggles the speakerphone on and then off.
        watch.touch(2, 10, 90);
        assertEquals(1, CountingTelecomManager.accepted);

        phoneState(watch, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        watch.touch(2, 90, 90);
        assertTrue(audioManager.isSpeakerphoneOn());
        watch.touch(2, 90, 90);
        assertFalse(audioManager.isSpeakerphoneOn());
        watch.touch(2, 10, 90);
        assertEquals(1, CountingTelecomManager.ended);
    }

}
