/*
 * Test harness that plays the watch's host app against MyExtensionService. The constructor clears
 * the shared cursor list, installs TrackingProvider for contacts and the call log, and creates the
 * service, so contact() and call() work only after one has been built. send() wraps an action and
 * key/value extras in an intent carrying the host package, hands it to ExtensionReceiver, and runs
 * the service intent it forwards through onStartCommand. It then idles the main looper. The other
 * methods read Robolectric's record of broadcasts filtered to this host's package, and only
 * received() keeps a position in that record.
 */
package com.mitanor.smartwatch.callhandlingpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.mitanor.smartwatch.callhandlingpro.extension.ExtensionReceiver;
import com.mitanor.smartwatch.callhandlingpro.extension.MyExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import stubs.provider.ContactsProviderStandIn;

/**
 * Plays a watch host app for tests: sends the host's intents through ExtensionReceiver to
 * MyExtensionService and reads what the extension broadcasts back to the host.
 */
public class WatchHost {

    /**
     * Host package names. send puts them in EXTRA_HOST_PACKAGE_NAME, and the readers match each
     * broadcast's package against them.
     */
    public static final String SW2 = "com.sonymobile.smartconnect.smartwatch2";
    public static final String SW1 = "com.sonyericsson.extras.smartwatch";

    /**
     * Every WatchHost shares this application and its single broadcast record, which is why each
     * reader filters by host.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final String host;
    /**
     * Each WatchHost creates and drives its own service object, so controls opened through one
     * instance are absent from another's service.
     */
    private final ServiceController<MyExtensionService> service;
    /**
     * Index into the broadcast record up to which received() has already returned intents.
     */
    private int seen = 0;

    /** The provider stand-in, keeping each cursor it hands out so a test can see which stay open. */
    public static class TrackingProvider extends ContactsProviderStandIn {
        /**
         * Static, so one list serves both provider registrations and every WatchHost. Only the
         * constructor clears it.
         */
        static final List<Cursor> CURSORS = new ArrayList<Cursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            CURSORS.add(cursor);
            return cursor;
        }
    }

    public WatchHost(String host) {
        this.host = host;
        // Clearing first makes openCursors count only the cursors opened since this WatchHost was
        // built.
        TrackingProvider.CURSORS.clear();
        // The same tracking class is registered under both authorities, so contact queries and
        // call-log queries are both counted.
        Robolectric.setupContentProvider(TrackingProvider.class, ContactsProviderStandIn.CONTACTS_AUTHORITY);
        Robolectric.setupContentProvider(TrackingProvider.class, ContactsProviderStandIn.CALL_LOG_AUTHORITY);
        // create() only runs onCreate; every later send runs onStartCommand on this same object.
        service = Robolectric.buildService(MyExtensionService.class).create();
    }

    /**
     * Inserts a contact row, then a mobile phone data row linked to it through contact_id. The id
     * is the last path segment of the uri returned by the insert. For example, a uri ending in /7
     * gives id 7. A null uri or a non-numeric last segment makes this throw.
     */
    public static long contact(String name, String number, boolean starred) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("starred", starred ? 1 : 0);
        long id = Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ContactsContract.Contacts.CONTENT_URI, values).getLastPathSegment());
        values = new ContentValues();
        values.put("contact_id", id);
        values.put("mimetype", ContactsProviderStandIn.PHONE_MIMETYPE);
        values.put("data1", number);
        values.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        return id;
    }

    /**
     * Adds one call-log row. The keys are the column names, and the values are stored as given.
     */
    public static void call(String number, int type, long date, int duration, String name) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("type", type);
        values.put("date", date);
        values.put("duration", duration);
        values.put("name", name);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /** Sends one host intent the way the host does: a broadcast that ExtensionReceiver forwards. */
    public WatchHost send(String action, Object... extras) {
        // Extras come in pairs: a key at each even index and its value after it. A Long is stored
        // as a long, and anything else is cast to Integer. For example, click(5) gives the pair
        // {EXTRA_LAYOUT_REFERENCE, 5}, which takes one loop pass and stores int 5. Any other value
        // type throws ClassCastException, and an odd number of extras throws
        // ArrayIndexOutOfBoundsException.
        Intent intent = new Intent(action);
        intent.putExtra(ControlExtension.EXTRA_HOST_PACKAGE_NAME, host);
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof Long) {
                intent.putExtra((String) extras[i], (Long) value);
            } else {
                intent.putExtra((String) extras[i], (Integer) value);
            }
        }
        // The receiver is called directly, with no broadcast, and is expected to start the
        // service. getNextStartedService then takes the intent it forwarded.
        new ExtensionReceiver().onReceive(app, intent);
        Intent forwarded = shadowOf(app).getNextStartedService();
        // The startId is always 1. When onStartCommand calls stopSelf because no control is open,
        // this harness still sends to the same service object.
        service.withIntent(forwarded).startCommand(0, 1);
        // Runs work posted to the main looper, so broadcasts the extension sends from handlers are
        // recorded before the readers look.
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** How many of the provider's cursors are still open. */
    public static int openCursors() {
        // Counts across every cursor recorded since the last constructor, for both authorities.
        int open = 0;
        for (Cursor cursor : TrackingProvider.CURSORS) {
            open += cursor.isClosed() ? 0 : 1;
        }
        return open;
    }

    /** The host pauses and resumes the shown screen; returns how many more cursors are open after. */
    public int cursorsLeftOpenByPauseAndResume() {
        int open = openCursors();
        send(ControlExtension.PAUSE).send(ControlExtension.RESUME);
        // Reports only the increase. For example, 2 open before and 3 after gives 1, and a cycle
        // that closes more cursors than it opens gives a negative number.
        return openCursors() - open;
    }

    /** Lets the extension's delayed work run, as time passes on the phone. */
    public WatchHost wait(int millis) {
        // Advances the main looper's clock by millis and runs the tasks that fall due within it.
        // The parameter is an int, so a long argument such as 500L would call Object.wait(long)
        // instead of this method.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        return this;
    }

    public WatchHost start() {
        // The host's order: START makes the service create the control, and RESUME then lets it
        // show its screen.
        return send(ControlExtension.START).send(ControlExtension.RESUME);
    }

    public WatchHost click(int id) {
        return send(ControlExtension.OBJECT_CLICK_EVENT, ControlExtension.EXTRA_LAYOUT_REFERENCE, id);
    }

    public WatchHost longClick(int id) {
        // Click type 1 is passed to the control's ControlObjectClickEvent, and a plain click
        // leaves the type at 0.
        return send(ControlExtension.OBJECT_CLICK_EVENT, ControlExtension.EXTRA_LAYOUT_REFERENCE, id,
                ControlExtension.EXTRA_CLICK_TYPE, 1);
    }

    public WatchHost key(int keyCode) {
        // Sends key action 1 with the code. No timestamp is sent, so the service reads 0.
        return send(ControlExtension.KEY_EVENT, ControlExtension.EXTRA_KEY_ACTION, 1,
                ControlExtension.EXTRA_KEY_CODE, keyCode);
    }

    public WatchHost menu(int menuItemId) {
        return send(ControlExtension.MENU_ITEM_SELECTED, ControlExtension.EXTRA_MENU_ITEM_ID, menuItemId);
    }

    /**
     * The click type is not sent, so the service builds the list click with type 0.
     */
    public WatchHost listClick(int list, int position, int id, int itemView) {
        return send(ControlExtension.LIST_ITEM_CLICK, ControlExtension.EXTRA_LAYOUT_REFERENCE, list,
                ControlExtension.EXTRA_LIST_ITEM_POSITION, position, ControlExtension.EXTRA_LIST_ITEM_ID, id,
                ControlExtension.EXTRA_LIST_ITEM_LAYOUT_REFERENCE, itemView);
    }

    public WatchHost touch(int action, int x, int y) {
        return send(ControlExtension.TOUCH_EVENT, ControlExtension.EXTRA_TOUCH_ACTION, action,
                ControlExtension.EXTRA_X, x, ControlExtension.EXTRA_Y, y);
    }

    /** Asks for a list item and returns the item the extension sends, or null. */
    public Intent item(int list, int position) {
        // Moves seen forward so that received() skips everything sent before this request.
        received();
        send(ControlExtension.LIST_REQUEST_ITEM, ControlExtension.EXTRA_LAYOUT_REFERENCE, list,
                ControlExtension.EXTRA_LIST_ITEM_POSITION, position);
        return last(ControlExtension.LIST_ITEM);
    }

    /** The intents the extension sent this host since the last call. */
    public List<Intent> received() {
        // Robolectric records every broadcast the application sends, in order, across all hosts.
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        List<Intent> result = new ArrayList<Intent>();
        // Only the tail after seen is examined. For example, with 5 recorded and seen at 3, this
        // looks at the last 2.
        for (Intent intent : all.subList(seen, all.size())) {
            if (host.equals(intent.getPackage())) {
                result.add(intent);
            }
        }
        // seen reaches the end even when nothing matched, so broadcasts meant for other hosts are
        // passed over for good.
        seen = all.size();
        return result;
    }

    /** The latest intent with that action sent to this host, or null. */
    public Intent last(String action) {
        Intent found = null;
        // Scans the whole record and is unaffected by seen, so the latest match wins.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (host.equals(intent.getPackage()) && action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    /** The layout last shown on the watch. */
    public int layout() {
        Intent intent = last(ControlExtension.PROCESS_LAYOUT);
        // 0 means no layout has been shown, and tests compare the result with R.layout ids.
        return intent == null ? 0 : intent.getIntExtra(ControlExtension.EXTRA_DATA_XML_LAYOUT, 0);
    }

    /** The text that the intent's layout data puts in a view, or null. */
    public static String text(Intent intent, int view) {
        // Each layout-data Bundle uses the same keys as EXTRA_LAYOUT_REFERENCE and EXTRA_TEXT. An
        // intent without layout data gives null here, and the loop then throws.
        Parcelable[] data = intent.getParcelableArrayExtra(ControlExtension.EXTRA_LAYOUT_DATA);
        for (Parcelable parcelable : data) {
            Bundle bundle = (Bundle) parcelable;
            if (bundle.getInt("layout_reference") == view) {
                return bundle.getString("text_from extension");
            }
        }
        return null;
    }

    /** The list count last sent for a list. */
    public int count(int list) {
        // Stays -1 when no count was ever sent for this list; otherwise the last count sent wins.
        int count = -1;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (host.equals(intent.getPackage()) && ControlExtension.LIST_COUNT.equals(intent.getAction())
                    && intent.getIntExtra(ControlExtension.EXTRA_LAYOUT_REFERENCE, 0) == list) {
                count = intent.getIntExtra(ControlExtension.EXTRA_LIST_COUNT, -1);
            }
        }
        return count;
    }

    /** The text last sent to a view with sendText, or null. */
    public String sentText(int view) {
        // Stays null when no text was ever sent to the view; otherwise the last text sent wins.
        String text = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (host.equals(intent.getPackage()) && ControlExtension.SEND_TEXT.equals(intent.getAction())
                    && intent.getIntExtra(ControlExtension.EXTRA_LAYOUT_REFERENCE, 0) == view) {
                text = intent.getStringExtra(ControlExtension.EXTRA_TEXT);
            }
        }
        return text;
    }
}
