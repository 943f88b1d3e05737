/*
 * Robolectric tests on MyPreferenceActivity. Preferences are looked up by their string-resource
 * keys, and the tests check that every setting is present and that quick-response and timer titles
 * show their default or saved text. They also check that the read-me entry opens its dialog and
 * the publisher entry starts a market search. The last test checks that the dialer list setting
 * decides which dialer layout a WatchHost sees after clicking the dialer icon. Each test gets a
 * fresh activity from setUp.
 */
package com.mitanor.smartwatch.callhandlingpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.mitanor.smartwatch.callhandlingpro.extension.MyPreferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MyPreferenceActivity activity;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the preferences exist before any test looks
        // one up.
        activity = Robolectric.buildActivity(MyPreferenceActivity.class).setup().get();
    }

    private Preference preference(int key) {
        return activity.findPreference(activity.getString(key));
    }

    /**
     * Calls the preference's click listener directly, without going through a view. A preference
     * with no listener makes this throw NullPointerException.
     */
    private void click(int key) {
        Preference preference = preference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void showsEverySettingAndTitlesFollowTheTexts() {
        int[] keys = { R.string.preference_key_show_on_outgoing_call, R.string.preference_key_show_summary_after_call,
                R.string.preference_key_contact_pictures_round, R.string.preference_key_dialer_search,
                R.string.preference_key_ringermode_show, R.string.preference_screen_app_background_layout_key,
                R.string.preference_screen_app_layout_key, R.string.preference_dialer_layout_key };
        for (int key : keys) {
            // The key's own string is the assertion message, so a failure names the missing
            // setting.
            assertNotNull(activity.getString(key), preference(key));
        }
        // Nothing has been saved yet, so the title must equal the default text of quick response
        // 7.
        assertEquals(activity.getString(R.string.preference_key_quick_response_default_7),
                preference(R.string.preference_key_quick_response_7).getTitle());
        assertEquals(activity.getString(R.string.preference_key_screen_timer_seconds_default),
                preference(R.string.preference_key_screen_timer_seconds).getTitle());

        // commit() writes synchronously, so the stored text is in place before the title is read.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.preference_key_quick_response_3), "On my way").commit();
        // The activity was built before this value was saved, so the title has to follow the
        // stored text and not only what it showed at creation.
        assertEquals("On my way", preference(R.string.preference_key_quick_response_3).getTitle());
    }

    @Test
    public void readMeOpensItsDialogAndThePublisherEntrySearchesTheMarket() {
        click(R.string.preference_key_read_me);
        // The cast assumes the read-me entry opens an AlertDialog; any other dialog type would
        // throw ClassCastException.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.preference_option_read_me_txt),
                shadowOf(dialog).getMessage().toString());

        click(R.string.preference_key_nixi_com_apps);
        // getNextStartedActivity takes the intent that the publisher entry started, and only its
        // data uri is compared.
        assertEquals("market://search?q=pub:ExampleDeveloper",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void dialerSettingChangesTheDialerTheWatchOpens() {
        ((ListPreference) preference(R.string.preference_dialer_layout_key)).setValue("1");
        WatchHost watch = new WatchHost(WatchHost.SW2);
        watch.start().click(R.id.imageViewDialer);
        // The value "1" has to lead to the simple dialer, while StartScreenTest shows that the
        // default leads to the abc dialer.
        assertEquals(R.layout.dialer_simple_control, watch.layout());
    }
}
