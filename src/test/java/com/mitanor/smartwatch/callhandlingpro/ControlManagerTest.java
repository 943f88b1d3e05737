/*
 * Builds a ControlManagerSmartWatch2 directly against a simulated SW2 host to check that back
 * walks the manager's history. It also checks that starting the watch while the stored call state
 * is ringing opens the call screen instead of the start list.
 */
package com.mitanor.smartwatch.callhandlingpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ControlManagerSmartWatch2;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ListControlExtension;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ManagedControlExtension;
import com.mitanor.smartwatch.callhandlingpro.ringermode.RingerModeControlSmartWatch2;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The control manager's history and back key, and the start screen during a call. */
@RunWith(RobolectricTestRunner.class)
public class ControlManagerTest {

    @Test
    public void backReturnsThroughTheHistoryAndThenAsksTheHostToStop() {
        WatchHost watch = new WatchHost(WatchHost.SW2);
        ControlManagerSmartWatch2 manager = new ControlManagerSmartWatch2(watch.app, WatchHost.SW2);
        // EXTENSION_NO_HISTORY keeps the ringer control out of the history, so back must not
        // return to it.
        manager.startControl(new Intent(watch.app, RingerModeControlSmartWatch2.class)
                .putExtra(ManagedControlExtension.EXTENSION_NO_HISTORY, true));
        manager.startControl(new Intent(watch.app, ListControlExtension.class));
        // The first back lands on the start list and sends no stop request; the second back sends
        // the stop request.
        manager.onKey(1, 7, 0);
        assertEquals("a control without history is skipped", R.layout.layout_test_list_start, watch.layout());
        assertNull(watch.last(ControlExtension.STOP_REQUEST));
        manager.onKey(1, 7, 0);
        assertNotNull(watch.last(ControlExtension.STOP_REQUEST));
    }

    @Test
    public void startScreenOpensTheCallScreenWhileACallRings() {
        WatchHost watch = new WatchHost(WatchHost.SW2);
        // Only the stored call state is set and no phone-state broadcast is sent, so the start
        // screen has to read the preference itself when it opens.
        PreferenceManager.getDefaultSharedPreferences(watch.app).edit()
                .putInt(watch.app.getString(R.string.preference_current_state), TelephonyManager.CALL_STATE_RINGING)
                .commit();
        watch.start();
        assertEquals(R.layout.control_call_ringing2, watch.layout());
    }
}
