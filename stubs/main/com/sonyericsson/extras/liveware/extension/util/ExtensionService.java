/*
 * Stand-in for Sony's SmartExtensionUtils library (not the real library): only the members this
 * app uses. It registers the extension with a host app that asks for it, and hands each host
 * app's control intents to the control it created for that host; the README lists the intents.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.DisplayInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.HostApplicationInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationAdapter;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import java.util.HashMap;
import java.util.Map;

public abstract class ExtensionService extends Service {

    private static final String REGISTRATION = "com.sonyericsson.extras.liveware.aef.registration.";

    /** Host to extension: register with me. */
    public static final String EXTENSION_REGISTER_REQUEST = REGISTRATION + "EXTENSION_REGISTER_REQUEST";

    /** Extension to host: the registration, in the extra "registration". */
    public static final String EXTENSION_REGISTER = REGISTRATION + "EXTENSION_REGISTER";

    public static final String EXTRA_REGISTRATION = "registration";

    public static final String EXTRA_EXTENSION_KEY = "extension_key";

    private static final String LOG_TAG = "ExtensionService";

    private final String mExtensionKey;

    private final Map<String, ControlExtension> mControls = new HashMap<String, ControlExtension>();

    public ExtensionService(String extensionKey) {
        mExtensionKey = extensionKey;
    }

    protected abstract RegistrationInformation getRegistrationInformation();

    /**
     * False lets the service stop once no host app has a control open.
     */
    protected boolean keepRunningWhenConnected() {
        return false;
    }

    /**
     * The control for a host app; throwing IllegalArgumentException refuses that host.
     */
    public ControlExtension createControlExtension(String hostAppPackageName) {
        throw new IllegalArgumentException("No control for: " + hostAppPackageName);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            handleIntent(intent);
        }
        if (!keepRunningWhenConnected() && mControls.isEmpty()) {
            stopSelf(startId);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        for (ControlExtension control : mControls.values()) {
            control.onDestroy();
        }
        mControls.clear();
        super.onDestroy();
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        String host = intent.getStringExtra(ControlExtension.EXTRA_HOST_PACKAGE_NAME);
        HostApplicationInfo hostApp = RegistrationAdapter.getHostApplication(this, host);
        if (hostApp == null) {
            return;
        }
        if (EXTENSION_REGISTER_REQUEST.equals(action)) {
            register(host, hostApp);
            return;
        }
        if (ControlExtension.START.equals(action)) {
            try {
                ControlExtension control = createControlExtension(host);
                mControls.put(host, control);
                control.onStart();
            } catch (IllegalArgumentException e) {
                Log.w(LOG_TAG, "Host refused: " + e.getMessage());
            }
            return;
        }
        ControlExtension control = mControls.get(host);
        if (control == null) {
            return;
        }
        int layoutReference = intent.getIntExtra(ControlExtension.EXTRA_LAYOUT_REFERENCE, -1);
        int clickType = intent.getIntExtra(ControlExtension.EXTRA_CLICK_TYPE, 0);
        switch (action) {
            case ControlExtension.RESUME:
                control.onResume();
                break;
            case ControlExtension.PAUSE:
                control.onPause();
                break;
            case ControlExtension.STOP:
                control.onStop();
                control.onDestroy();
                mControls.remove(host);
                break;
            case ControlExtension.KEY_EVENT:
                control.onKey(intent.getIntExtra(ControlExtension.EXTRA_KEY_ACTION, 0),
                        intent.getIntExtra(ControlExtension.EXTRA_KEY_CODE, 0),
                        intent.getLongExtra(ControlExtension.EXTRA_TIMESTAMP, 0));
                break;
            case ControlExtension.TOUCH_EVENT:
                control.onTouch(new ControlTouchEvent(intent.getIntExtra(ControlExtension.EXTRA_TOUCH_ACTION, 0),
                        intent.getIntExtra(ControlExtension.EXTRA_X, 0),
                        intent.getIntExtra(ControlExtension.EXTRA_Y, 0)));
                break;
            case ControlExtension.OBJECT_CLICK_EVENT:
                control.onObjectClick(new ControlObjectClickEvent(clickType, layoutReference));
                break;
            case ControlExtension.LIST_REQUEST_ITEM:
                control.onRequestListItem(layoutReference,
                        intent.getIntExtra(ControlExtension.EXTRA_LIST_ITEM_POSITION, -1));
                break;
            case ControlExtension.LIST_ITEM_CLICK:
                control.onListItemClick(listItem(intent, layoutReference), clickType,
                        intent.getIntExtra(ControlExtension.EXTRA_LIST_ITEM_LAYOUT_REFERENCE, -1));
                break;
            case ControlExtension.LIST_ITEM_SELECTED:
                control.onListItemSelected(listItem(intent, layoutReference));
                break;
            case ControlExtension.LIST_REFRESH_REQUEST:
                control.onListRefreshRequest(layoutReference);
                break;
            case ControlExtension.MENU_ITEM_SELECTED:
                control.onMenuItemSelected(intent.getIntExtra(ControlExtension.EXTRA_MENU_ITEM_ID, -1));
                break;
            default:
                break;
        }
    }

    private static ControlListItem listItem(Intent intent, int layoutReference) {
        ControlListItem item = new ControlListItem();
        item.layoutReference = layoutReference;
        item.listItemPosition = intent.getIntExtra(ControlExtension.EXTRA_LIST_ITEM_POSITION, -1);
        item.listItemId = intent.getIntExtra(ControlExtension.EXTRA_LIST_ITEM_ID, -1);
        return item;
    }

    /**
     * Sends the registration to a host app whose API version and one of whose displays the
     * extension supports.
     */
    private void register(String host, HostApplicationInfo hostApp) {
        RegistrationInformation information = getRegistrationInformation();
        if (hostApp.getControlApiVersion() < information.getRequiredControlApiVersion()) {
            return;
        }
        for (DeviceInfo device : hostApp.getDevices()) {
            for (DisplayInfo display : device.getDisplays()) {
                if (display.isSupportedBy(information)) {
                    ContentValues values = information.getExtensionRegistrationConfiguration();
                    values.put(EXTRA_EXTENSION_KEY, mExtensionKey);
                    Intent intent = new Intent(EXTENSION_REGISTER);
                    intent.putExtra(EXTRA_REGISTRATION, values);
                    intent.putExtra(ControlExtension.EXTRA_AEA_PACKAGE_NAME, getPackageName());
                    intent.setPackage(host);
                    // The registration goes out as a broadcast here, whereas the library writes it
                    // into the host's registration content provider.
                    sendBroadcast(intent, ControlExtension.HOSTAPP_PERMISSION);
                    return;
                }
            }
        }
    }
}
