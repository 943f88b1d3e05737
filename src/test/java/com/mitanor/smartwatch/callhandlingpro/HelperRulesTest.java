/*
 * Checks helpers against fixed inputs: the relative-time text for a timestamp some milliseconds
 * before now, the long and short duration strings for a count of seconds, the numeric check for
 * dialable numbers, and the background bundle picked from a stored setting.
 */
package com.mitanor.smartwatch.callhandlingpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.mitanor.smartwatch.callhandlingpro.calllog.controls.data.HelperUtils;
import com.mitanor.smartwatch.callhandlingpro.utils.AppUtils;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the watch screens rest on: relative times, durations, dialable numbers, backgrounds. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final HelperUtils helper = new HelperUtils();

    /**
     * Passes a timestamp that many milliseconds before now; a negative value gives a time in the
     * future.
     */
    private String ago(long millis) {
        return helper.getTimeAgo(System.currentTimeMillis() - millis, app);
    }

    @Test
    public void timeAgoNamesEachRange() {
        assertEquals("Just now", ago(30 * 1000));
        assertEquals("1 minute ago", ago(61 * 1000));
        // 50 minutes already reads as one hour, and 30 hours reads as Yesterday.
        assertEquals("1 hour ago", ago(50 * 60 * 1000));
        assertEquals("Yesterday", ago(30 * 3600 * 1000L));
        assertEquals("2 days ago", ago(50 * 3600 * 1000L));
        // A future time and a zero timestamp both give an empty string.
        assertEquals("", ago(-60 * 1000));
        assertEquals("", helper.getTimeAgo(0, app));
    }

    @Test
    public void durationsAndDialableNumbers() {
        // 3725 s is 1 h 2 min 5 s; the short form keeps only the minutes and seconds.
        assertEquals("01:02:05", helper.getDurationString(3725));
        assertEquals("02:05", helper.getDurationShortString(3725));
        assertTrue(helper.isNumeric("+49301234"));
        // A leading + passes, but a leading - does not.
        assertFalse(helper.isNumeric("-2"));
    }

    @Test
    public void backgroundSettingPicksTheBackground() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.preference_screen_app_background_layout_key), "99").commit();
        // With the setting stored as "99", the bundle's data_uri is the white background.
        assertEquals(ExtensionUtils.getUriString(app, R.drawable.background_white),
                new AppUtils().getBackgroundBundle(app).getString("data_uri"));
        // Passing true sets the bundle's layout reference to imageCallerBackground2.
        assertEquals(R.id.imageCallerBackground2, new AppUtils().getBackgroundBundle(app, true).getInt("layout_reference"));
    }
}
