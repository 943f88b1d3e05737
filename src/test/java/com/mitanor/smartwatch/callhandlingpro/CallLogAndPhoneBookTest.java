/*
 * Drives the call-log, phone-book and call-log gallery screens through a simulated SmartWatch 2
 * host under Robolectric, and checks what the host was sent and which activities were started.
 * setUp fills the contacts and call log through content providers: two contacts, a photo for the
 * second one, and two calls, so every test starts from the same data. WatchHost sends clicks, list
 * clicks and menu choices, and reads back the layouts, list counts, items and messages it
 * received.
 */
package com.mitanor.smartwatch.callhandlingpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ControlManagerSmartWatch2;
import com.mitanor.smartwatch.phonebook.controls.PhoneBookGalleryControl;
import com.mitanor.smartwatch.phonebook.data.PhonebookData;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import stubs.provider.ContactsProviderStandIn;

/** Call log list and gallery, phone book list and contact, call-log gallery. */
@RunWith(RobolectricTestRunner.class)
public class CallLogAndPhoneBookTest {

    private WatchHost watch;
    private long ann;

    @Before
    public void setUp() {
        watch = new WatchHost(WatchHost.SW2);
        ann = WatchHost.contact("Ann Lee", "0301234", true);
        long bob = WatchHost.contact("Bob Ray", "0405678", false);
        ContentValues photo = new ContentValues();
        photo.put("contact_id", bob);
        photo.put("mimetype", ContactsProviderStandIn.PHOTO_MIMETYPE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 PNG stored in data15 is enough to make a contact photo row.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        photo.put("data15", png.toByteArray());
        watch.app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, photo);
        // Call times are set relative to now, so the "5 minutes ago" and "3 days ago" texts hold
        // whenever the test runs.
        long now = System.currentTimeMillis();
        // A duration of 125 seconds is 2 minutes 5 seconds, which the gallery is expected to show
        // as 02:05.
        WatchHost.call("0301234", CallLog.Calls.INCOMING_TYPE, now - 5 * 60 * 1000, 125, "Ann Lee");
        // 3 * 24 * 3600 * 1000 ms is three days. This call has an empty name and is expected to
        // show as a private number and not be dialled.
        WatchHost.call("-2", CallLog.Calls.MISSED_TYPE, now - 3 * 24 * 3600 * 1000L, 0, "");
    }

    private Intent lastStartedActivity() {
        // getNextStartedActivity removes the intent it returns, so each check sees only what
        // started after the previous check, and gets null when nothing did.
        return shadowOf(watch.app).getNextStartedActivity();
    }

    @Test
    public void callLogListOpensTheGalleryWhoseCallButtonDials() {
        watch.start().click(R.id.imageViewStartCallLog);
        // The two call rows give two list items, with the newest first at position 0.
        assertEquals(2, watch.count(R.id.listViewCallLog));
        // Pausing and resuming must leave no cursor open.
        assertEquals(0, watch.cursorsLeftOpenByPauseAndResume());
        Intent newest = watch.item(R.id.listViewCallLog, 0);
        assertEquals("Ann Lee", WatchHost.text(newest, R.id.title));
        assertEquals("5 minutes ago", WatchHost.text(newest, R.id.time));
        assertEquals("Private number", WatchHost.text(watch.item(R.id.listViewCallLog, 1), R.id.phone));

        watch.listClick(R.id.listViewCallLog, 1, 1, R.id.title);
        assertEquals(R.layout.layout_test_gallery, watch.layout());
        Intent missed = watch.item(R.id.galleryCallLog, 1);
        assertEquals("3 days ago", WatchHost.text(missed, R.id.time));
        assertEquals("02:05", WatchHost.text(watch.item(R.id.galleryCallLog, 0), R.id.duration));

        watch.listClick(R.id.galleryCallLog, 1, 1, R.id.imageViewCall);
        // This only works because nothing was started before this click, so the queue is empty.
        assertNull("a private number is not dialled", lastStartedActivity());
        watch.listClick(R.id.galleryCallLog, 0, 0, R.id.imageViewCall);
        // Clicking the call button on the first item must start a call intent on that item's
        // number.
        Intent dial = lastStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:0301234", dial.getDataString());
    }

    @Test
    public void phoneBookListsContactsAndTheContactDialsItsNumbers() {
        watch.start().click(R.id.imageViewPhoneBook);
        assertEquals(2, watch.count(R.id.listViewContactMain));
        assertEquals(0, watch.cursorsLeftOpenByPauseAndResume());
        // The loading text reports how many contacts were found.
        assertEquals("Search: 2", WatchHost.text(watch.last(
                ControlExtension.PROCESS_LAYOUT),
                R.id.textViewLoading));
        Intent first = watch.item(R.id.listViewContactMain, 0);
        // The name is split over two text views, first name in one and last name in the other.
        assertEquals("Ann", WatchHost.text(first, R.id.title));
        assertEquals("Lee", WatchHost.text(first, R.id.title2));

        watch.click(R.id.imageViewArrowTopDown);
        // The arrow moves the list down to the next item, position 1.
        assertEquals(1, watch.last(ControlExtension.LIST_MOVE)
                .getIntExtra("list_item_position", -1));

        watch.listClick(R.id.listViewContactMain, 0, (int) ann, R.id.title);
        assertEquals(R.layout.layout_contact_list, watch.layout());
        assertEquals(1, watch.count(R.id.listViewContact));
        Intent number = watch.item(R.id.listViewContact, 0);
        assertEquals("0301234", WatchHost.text(number, R.id.title));
        assertEquals("Mobile", WatchHost.text(number, R.id.type));

        watch.listClick(R.id.listViewContact, 0, 0, R.id.imageViewCallContact);
        assertEquals("tel:0301234", lastStartedActivity().getDataString());
        // Menu item 0 on the contact screen starts ACTION_VIEW on the contact's URI.
        watch.menu(0);
        Intent view = lastStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.android.contacts/contacts/" + ann, view.getDataString());
    }

    @Test
    public void contactsArrayHoldsAsManyContactsAMapAsAsked() {
        for (String name : new String[] { "Cy", "Di", "Ed" }) {
            WatchHost.contact(name, "0501", false);
        }
        // With five contacts and a limit of 10, all five are expected in element 1 of the result.
        assertEquals(5, new PhonebookData(watch.app).getContactsArray(false, 10).get(1).size());
    }

    @Test
    public void phoneBookMenuOpensTheAbcDialer() {
        watch.start().click(R.id.imageViewPhoneBook).menu(0);
        assertEquals(R.layout.dialer_abc_control, watch.layout());
    }

    @Test
    public void callLogGalleryShowsNamesAndDialsFromTheCallButton() {
        // A manager built directly already has its start control created; startControl then pauses
        // that control and keeps it on the back stack.
        ControlManagerSmartWatch2 manager = new ControlManagerSmartWatch2(watch.app, WatchHost.SW2);
        manager.startControl(new Intent(watch.app, PhoneBookGalleryControl.class));
        assertEquals(R.layout.layout_contacts_gallery, watch.layout());
        // The two calls give two gallery items.
        assertEquals(2, watch.count(R.id.gallery));
        manager.onRequestListItem(R.id.gallery, 0);
        Intent sent = watch.last(ControlExtension.LIST_ITEM);
        assertEquals(R.id.gallery, sent.getIntExtra(ControlExtension.EXTRA_LAYOUT_REFERENCE, 0));
        assertEquals("Ann Lee", WatchHost.text(sent, R.id.title));
        manager.onRequestListItem(R.id.gallery, 1);
        for (Parcelable data : watch.last(ControlExtension.LIST_ITEM).getParcelableArrayExtra(ControlExtension.EXTRA_LAYOUT_DATA)) {
            // The second item must carry no photo bytes in any of its bundles, even though a photo
            // row exists.
            assertNull("the call with Bob's row id shows no photo", ((Bundle) data).getByteArray("data"));
        }

        ControlListItem item = new ControlListItem();
        item.listItemPosition = 0;
        // Only the position is set on the item, and the click on the call button must dial the
        // first call's number.
        manager.onListItemClick(item, 0, R.id.imageViewCall);
        assertEquals("tel:0301234", lastStartedActivity().getDataString());
    }
}
