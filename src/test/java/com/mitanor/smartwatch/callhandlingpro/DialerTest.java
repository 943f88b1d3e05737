/*
 * Runs each dialer against a simulated SW2 host seeded with two contacts. It checks the text the
 * host is sent for the number and lookup views, the lists that search shows, and the number handed
 * to the dial activity. The first two tests reach the dialers through taps on the start screen.
 * The last two start a control manager directly and feed it click, key, menu and list events.
 */
package com.mitanor.smartwatch.callhandlingpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ControlManagerSmartWatch2;
import com.mitanor.smartwatch.callhandlingpro.dialer.DialerAdvancedControlSmartWatch2;
import com.mitanor.smartwatch.callhandlingpro.dialer.DialerControlSmartWatch2;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ABC, numeric, advanced and search-list dialers. */
@RunWith(RobolectricTestRunner.class)
public class DialerTest {

    /**
     * A fresh host for each test, created in setUp before the contacts are seeded.
     */
    private WatchHost watch;

    @Before
    public void setUp() {
        watch = new WatchHost(WatchHost.SW2);
        WatchHost.contact("Ann Lee", "0301234", true);
        WatchHost.contact("Bob Ray", "0405678", false);
    }

    /**
     * Reads the next activity the app started and returns its URI without the scheme, keeping the
     * leading space that the number view also shows, e.g. " 03".
     */
    private String dialled() {
        return shadowOf(watch.app).getNextStartedActivity().getData().getSchemeSpecificPart();
    }

    @Test
    public void abcDialerTypesLettersAndSymbolsAndSearchesByName() {
        watch.start().click(R.id.imageViewDialer);
        // Two taps on button2 give " b": repeated taps on one key step through its characters.
        watch.click(R.id.button2).click(R.id.button2);
        assertEquals(" b", watch.sentText(R.id.textViewNumber));
        watch.wait(1000);
        // The lookup view holds the match count, 1 here for the typed letter.
        assertEquals("1", watch.sentText(R.id.textViewLookup));

        // A long press on button1 types *, and a tap on another key starts a new character, giving
        // " b*a".
        watch.longClick(R.id.button1).click(R.id.button2).wait(1000);
        assertEquals(" b*a", watch.sentText(R.id.textViewNumber));
        // Each erase removes one character: first a, then *.
        watch.click(R.id.buttonErase).click(R.id.buttonErase);
        assertEquals(" b", watch.sentText(R.id.textViewNumber));

        watch.click(R.id.ImageViewSearch);
        assertEquals(R.layout.layout_contacts_list, watch.layout());
        // Search opens the contacts list, holding only the matching contact.
        assertEquals(1, watch.count(R.id.listViewContactMain));

        // Back returns to the dialer, and menu item 0 switches keypads; the numeric test's menu(0)
        // switches the other way.
        watch.key(7).menu(0);
        assertEquals(R.layout.dialer_simple_control, watch.layout());
    }

    @Test
    public void numericDialerTypesSearchesByNumberAndDials() {
        // Dialer layout "1" selects the numeric keypad for this test.
        PreferenceManager.getDefaultSharedPreferences(watch.app).edit()
                .putString(watch.app.getString(R.string.preference_dialer_layout_key), "1").commit();
        watch.start().click(R.id.imageViewDialer);
        // A long press on button0 types +.
        watch.click(R.id.button0).click(R.id.button3).longClick(R.id.button0);
        assertEquals(" 03+", watch.sentText(R.id.textViewNumber));
        watch.click(R.id.buttonErase);
        assertEquals(" 03", watch.sentText(R.id.textViewNumber));
        // The lookup counts contacts whose number holds 03: 0301234 does and 0405678 does not, so
        // the count is 1.
        assertEquals("1", watch.sentText(R.id.textViewLookup));

        watch.click(R.id.ImageViewSearch);
        assertEquals(1, watch.count(R.id.listViewContactMain));
        // Back leaves the search list, and the dial button starts an activity with the typed
        // number.
        watch.key(7).click(R.id.buttonDial);
        assertEquals(" 03", dialled());

        watch.menu(0);
        assertEquals(R.layout.dialer_abc_control, watch.layout());
    }

    @Test
    public void advancedDialerCyclesAKeyThroughItsCharacters() {
        ControlManagerSmartWatch2 manager = new ControlManagerSmartWatch2(watch.app, WatchHost.SW2);
        manager.startControl(new Intent(watch.app, DialerAdvancedControlSmartWatch2.class));
        assertEquals(R.layout.dialer_advanced_control, watch.layout());

        manager.onObjectClick(new ControlObjectClickEvent(0, R.id.ImageView2));
        // Two taps on ImageView2 leave " a", so the key steps to its next character on each tap.
        manager.onObjectClick(new ControlObjectClickEvent(0, R.id.ImageView2));
        assertEquals(" a", watch.sentText(R.id.textViewNumber));
        watch.wait(800);
        // No contact matches "a", so the lookup shows 0.
        assertEquals("0", watch.sentText(R.id.textViewLookup));
        manager.onObjectClick(new ControlObjectClickEvent(0, R.id.ImageViewDelete));
        // Delete drops the pending a, then one tap on ImageView3 gives " 3" after the wait; only
        // 0301234 holds a 3, so the count is 1.
        manager.onObjectClick(new ControlObjectClickEvent(0, R.id.ImageView3));
        watch.wait(800);
        assertEquals(" 3", watch.sentText(R.id.textViewNumber));
        assertEquals("1", watch.sentText(R.id.textViewLookup));

        // Records the open cursors before typing, so the lookups started below can be checked to
        // close every cursor they open.
        int open = WatchHost.openCursors();
        // 4 and 5 are committed when the next key is pressed; delete then removes 6 while it is
        // still pending, leaving " 345".
        for (int key : new int[] { R.id.ImageView4, R.id.ImageView5, R.id.ImageView6, R.id.ImageViewDelete }) {
            manager.onObjectClick(new ControlObjectClickEvent(0, key));
        }
        watch.wait(800);
        assertEquals("another key commits, delete takes the pending one", " 345", watch.sentText(R.id.textViewNumber));
        assertEquals("the lookups close their cursors", open, WatchHost.openCursors());

        manager.onObjectClick(new ControlObjectClickEvent(0, R.id.ImageViewCall));
        assertEquals(" 345", dialled());
        // Menu item 0 switches from the advanced dialer to the dialer_control layout.
        manager.onMenuItemSelected(0);
        assertEquals(R.layout.dialer_control, watch.layout());
    }

    @Test
    public void searchListDialerListsTheContactsWhoseNumberHoldsTheDigits() {
        ControlManagerSmartWatch2 manager = new ControlManagerSmartWatch2(watch.app, WatchHost.SW2);
        manager.startControl(new Intent(watch.app, DialerControlSmartWatch2.class));
        // With no digits typed, the list holds both seeded contacts.
        assertEquals(2, watch.count(R.id.listViewContactSearch));

        // Typing 5 leaves only the contact whose number, 0405678, holds a 5.
        manager.onObjectClick(new ControlObjectClickEvent(0, R.id.ImageView5));
        watch.wait(1500);
        assertEquals(1, watch.count(R.id.listViewContactSearch));
        // A request for row 0 makes the manager send a LIST_ITEM whose title is that contact's
        // name.
        manager.onRequestListItem(R.id.listViewContactSearch, 0);
        assertEquals("Bob Ray", WatchHost.text(watch.last(ControlExtension.LIST_ITEM), R.id.title));

        ControlListItem item = new ControlListItem();
        // A click on the title of item 2 opens the single-contact layout.
        item.listItemId = 2;
        manager.onListItemClick(item, 0, R.id.title);
        assertEquals(R.layout.layout_contact_list, watch.layout());

        manager.onKey(1, 7, 0);
        // After back, the imageView7 click adds the # at the end of the dialled " 5#".
        manager.onObjectClick(new ControlObjectClickEvent(1, R.id.imageView7));
        manager.onObjectClick(new ControlObjectClickEvent(0, R.id.ImageViewCall));
        assertEquals(" 5#", dialled());
    }
}
