/*
 * Robolectric tests of the extension's start screen on an SW2 host, driven through WatchHost.
 * setUp seeds one starred and one unstarred contact after the WatchHost exists, because the
 * constructor is what installs the contacts provider. The tests check that only starred contacts
 * fill the start list, that pausing and resuming leaves no extra cursors open, and which layout
 * each start-screen button shows. They also check that the dialer setting picks the numeric dialer
 * and that the menu switches between the list start page and the contacts gallery and back.
 */
package com.mitanor.smartwatch.callhandlingpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceManager;

import com.mitanor.smartwatch.callhandlingpro.utils.AppUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start screen and the gallery start page on SmartWatch 2. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    private WatchHost watch;
    private long ann;

    @Before
    public void setUp() {
        watch = new WatchHost(WatchHost.SW2);
        // Only Ann is starred; her id is kept to compare with the list item id the extension
        // sends.
        ann = WatchHost.contact("Ann Lee", "0301234", true);
        WatchHost.contact("Bob Ray", "0405678", false);
    }

    @Test
    public void startScreenListsStarredContactsAndItsButtonsOpenTheScreens() {
        watch.start();
        assertEquals(R.layout.layout_test_list_start, watch.layout());
        // Bob is not starred, so the starred list must count exactly 1.
        assertEquals(1, watch.count(R.id.listViewStarredContactsListStartScreen));
        // The list item id travels as an int, so the long contact id is cast before comparing.
        assertEquals((int) ann, watch.item(R.id.listViewStarredContactsListStartScreen, 0)
                .getIntExtra(ControlExtension.EXTRA_LIST_ITEM_ID, -1));
        // A positive result would mean the pause and resume cycle left at least one provider
        // cursor unclosed.
        assertEquals(0, watch.cursorsLeftOpenByPauseAndResume());

        watch.click(R.id.imageViewStartCallLog);
        assertEquals(R.layout.layout_test_list, watch.layout());
        // After each key(7), the next click must reach a start-screen button, so the test expects
        // that key to bring the start screen back.
        watch.key(7).click(R.id.imageViewPhoneBook);
        assertEquals(R.layout.layout_contacts_list, watch.layout());
        watch.key(7).click(R.id.imageViewVibrate);
        assertEquals(R.layout.layout_ringermode_start, watch.layout());
        watch.key(7).click(R.id.imageViewDialer);
        assertEquals(R.layout.dialer_abc_control, watch.layout());
    }

    @Test
    public void dialerSettingChoosesTheNumericDialer() {
        // The setting is written straight to the default preferences; no settings screen is
        // involved.
        PreferenceManager.getDefaultSharedPreferences(watch.app).edit()
                .putString(watch.app.getString(R.string.preference_dialer_layout_key), "1").commit();
        watch.start().click(R.id.imageViewDialer);
        assertEquals(R.layout.dialer_simple_control, watch.layout());
    }

    @Test
    public void menuSwitchesToTheGalleryStartPageAndBack() {
        watch.start().key(8);
        // key(8) is expected to make the extension send MENU_SHOW.
        assertNotNull(watch.last(ControlExtension.MENU_SHOW));
        watch.menu(0);
        assertEquals(R.layout.layout_startpage_contacts_gallery, watch.layout());
        assertEquals(1, watch.count(R.id.galleryStartPage));
        // The gallery item's title text comes from the item's layout data, read through
        // WatchHost.text.
        assertEquals("Ann Lee", WatchHost.text(watch.item(R.id.galleryStartPage, 0), R.id.title));

        // The item view passed is the thumbnail, and clicking it must open the contact's own
        // screen.
        watch.listClick(R.id.galleryStartPage, 0, (int) ann, R.id.thumbnail);
        assertEquals(R.layout.layout_contact_list, watch.layout());

        watch.key(7).key(8).menu(0);
        assertEquals(R.layout.layout_test_list_start, watch.layout());
        // Switching back must also store the choice, so the saved layout preference reads 0.
        assertEquals(0, new AppUtils().getLayoutPreference(watch.app));
    }
}
