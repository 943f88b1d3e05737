/*
 * Prints, rather than asserts, each intent a simulated SW2 host receives over four steps: start, a
 * list item request, a tap on the phone book and a second item request. step drains what the host
 * got since the previous step and writes one line per intent. Each line holds the short action
 * name, the layout and view resource names, the list position and count, and any text, including
 * text inside the layout data bundles. name turns ids back into resource entry names and reads the
 * watch field, so that field must be set before any step runs.
 */
package com.mitanor.smartwatch.callhandlingpro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: plays the SmartWatch 2 host app. It sends the host's intents to
 * ExtensionReceiver, which starts MyExtensionService, and prints what the extension sends the watch.
 * Run with: mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    private WatchHost watch;

    @Test
    public void run() {
        watch = new WatchHost(WatchHost.SW2);
        WatchHost.contact("Ann Lee", "0301234", true);
        // Two contacts, so the request for row 1 of the contact list has a row to return.
        WatchHost.contact("Bob Ray", "0405678", true);

        step("host sends START and RESUME", watch.start());
        step("watch asks for list item 0", watch.send(ControlExtension.LIST_REQUEST_ITEM,
                ControlExtension.EXTRA_LAYOUT_REFERENCE, R.id.listViewStarredContactsListStartScreen,
                ControlExtension.EXTRA_LIST_ITEM_POSITION, 0));
        step("user taps the phone book button", watch.click(R.id.imageViewPhoneBook));
        step("watch asks for list item 1", watch.send(ControlExtension.LIST_REQUEST_ITEM,
                ControlExtension.EXTRA_LAYOUT_REFERENCE, R.id.listViewContactMain,
                ControlExtension.EXTRA_LIST_ITEM_POSITION, 1));
    }

    private void step(String title, WatchHost host) {
        System.out.println("== " + title);
        for (Intent intent : host.received()) {
            // Keeps the part after the last dot, e.g. START_REQUEST from the full action; an
            // action with no dot is kept whole, since lastIndexOf then gives -1.
            String action = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
            StringBuilder line = new StringBuilder("  -> " + action);
            // Zero means the extra is absent, so no name lookup is tried; an id the resources
            // don't define would make getResourceEntryName throw.
            int layout = intent.getIntExtra(ControlExtension.EXTRA_DATA_XML_LAYOUT, 0);
            if (layout != 0) {
                line.append(" layout=").append(name(layout));
            }
            int view = intent.getIntExtra(ControlExtension.EXTRA_LAYOUT_REFERENCE, 0);
            if (view != 0) {
                line.append(" view=").append(name(view));
            }
            // hasExtra is used here because 0 is a valid position and count.
            if (intent.hasExtra(ControlExtension.EXTRA_LIST_ITEM_POSITION)) {
                line.append(" position=").append(intent.getIntExtra(ControlExtension.EXTRA_LIST_ITEM_POSITION, 0));
            }
            if (intent.hasExtra(ControlExtension.EXTRA_LIST_COUNT)) {
                line.append(" count=").append(intent.getIntExtra(ControlExtension.EXTRA_LIST_COUNT, 0));
            }
            if (intent.hasExtra(ControlExtension.EXTRA_TEXT)) {
                line.append(" text=\"").append(intent.getStringExtra(ControlExtension.EXTRA_TEXT)).append('"');
            }
            Parcelable[] data = intent.getParcelableArrayExtra(ControlExtension.EXTRA_LAYOUT_DATA);
            // The null check sits in the loop condition because many intents carry no layout data;
            // only bundles with text are printed, each named by the view it fills.
            for (int i = 0; data != null && i < data.length; i++) {
                Bundle bundle = (Bundle) data[i];
                if (bundle.containsKey(ControlExtension.EXTRA_TEXT)) {
                    line.append(' ').append(name(bundle.getInt("layout_reference"))).append("=\"")
                            .append(bundle.getString(ControlExtension.EXTRA_TEXT)).append('"');
                }
            }
            System.out.println(line);
        }
    }

    /**
     * Used only for non-zero ids.
     */
    private String name(int id) {
        return watch.app.getResources().getResourceEntryName(id);
    }
}
