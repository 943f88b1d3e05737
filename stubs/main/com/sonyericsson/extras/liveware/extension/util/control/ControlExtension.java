/*
 * Stand-in for Sony's SmartExtensionUtils library (not the real library): only the members this
 * app uses. A control gets the host's events through its hooks and sends every call to the host
 * app as a broadcast limited to the host's package; the README lists the intents.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;

import java.io.ByteArrayOutputStream;

/**
 * The extension's screen on one host app's watch.
 */
public abstract class ControlExtension {

    private static final String CONTROL = "com.sonyericsson.extras.aef.control.";

    /** Host to extension. */
    public static final String START = CONTROL + "START";
    public static final String STOP = CONTROL + "STOP";
    public static final String PAUSE = CONTROL + "PAUSE";
    public static final String RESUME = CONTROL + "RESUME";
    public static final String KEY_EVENT = CONTROL + "KEY_EVENT";
    public static final String TOUCH_EVENT = CONTROL + "TOUCH_EVENT";
    public static final String OBJECT_CLICK_EVENT = CONTROL + "OBJECT_CLICK_EVENT";
    public static final String LIST_REQUEST_ITEM = CONTROL + "LIST_REQUEST_ITEM";
    public static final String LIST_ITEM_CLICK = CONTROL + "LIST_ITEM_CLICK";
    public static final String LIST_ITEM_SELECTED = CONTROL + "LIST_ITEM_SELECTED";
    public static final String LIST_REFRESH_REQUEST = CONTROL + "LIST_REFRESH_REQUEST";
    public static final String MENU_ITEM_SELECTED = CONTROL + "MENU_ITEM_SELECTED";

    /** Extension to host. */
    public static final String STOP_REQUEST = CONTROL + "STOP_REQUEST";
    public static final String PROCESS_LAYOUT = CONTROL + "PROCESS_LAYOUT";
    public static final String DISPLAY_DATA = CONTROL + "DISPLAY_DATA";
    public static final String SEND_TEXT = CONTROL + "SEND_TEXT";
    public static final String SEND_IMAGE = CONTROL + "SEND_IMAGE";
    public static final String LIST_COUNT = CONTROL + "LIST_COUNT";
    public static final String LIST_MOVE = CONTROL + "LIST_MOVE";
    public static final String LIST_ITEM = CONTROL + "LIST_ITEM";
    public static final String MENU_SHOW = CONTROL + "MENU_SHOW";
    public static final String VIBRATE = CONTROL + "VIBRATE";

    public static final String EXTRA_AEA_PACKAGE_NAME = "aea_package_name";
    public static final String EXTRA_HOST_PACKAGE_NAME = "host_package_name";
    public static final String EXTRA_LAYOUT_REFERENCE = "layout_reference";
    public static final String EXTRA_TEXT = "text_from extension";
    public static final String EXTRA_DATA_URI = "data_uri";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_DATA_XML_LAYOUT = "data_xml_layout";
    public static final String EXTRA_LAYOUT_DATA = "layout_data";
    public static final String EXTRA_LIST_COUNT = "list_count";
    public static final String EXTRA_LIST_ITEM_POSITION = "list_item_position";
    public static final String EXTRA_LIST_ITEM_ID = "list_item_id";
    public static final String EXTRA_LIST_ITEM_LAYOUT_REFERENCE = "list_item_layout_reference";
    public static final String EXTRA_CLICK_TYPE = "click_type";
    public static final String EXTRA_KEY_ACTION = "key_action";
    public static final String EXTRA_KEY_CODE = "key_code";
    public static final String EXTRA_TIMESTAMP = "timestamp";
    public static final String EXTRA_TOUCH_ACTION = "touch_action";
    public static final String EXTRA_X = "x";
    public static final String EXTRA_Y = "y";
    public static final String EXTRA_MENU_ITEMS = "menu_item_list";
    public static final String EXTRA_MENU_ITEM_ID = "menuItemId";
    public static final String EXTRA_ON_DURATION = "on_duration";
    public static final String EXTRA_OFF_DURATION = "off_duration";
    public static final String EXTRA_REPEATS = "repeats";

    public static final String HOSTAPP_PERMISSION = "com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION";

    protected final Context mContext;

    protected final String mHostAppPackageName;

    public ControlExtension(Context context, String hostAppPackageName) {
        mContext = context;
        mHostAppPackageName = hostAppPackageName;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onKey(int action, int keyCode, long timeStamp) {
    }

    public void onTouch(ControlTouchEvent event) {
    }

    public void onObjectClick(ControlObjectClickEvent event) {
    }

    public void onRequestListItem(int layoutReference, int listItemPosition) {
    }

    public void onListItemSelected(ControlListItem listItem) {
    }

    public void onListItemClick(ControlListItem listItem, int clickType, int itemLayoutReference) {
    }

    public void onListRefreshRequest(int layoutReference) {
    }

    public void onMenuItemSelected(int menuItem) {
    }

    protected void showLayout(int layoutId, Bundle[] layoutData) {
        Intent intent = new Intent(PROCESS_LAYOUT);
        intent.putExtra(EXTRA_DATA_XML_LAYOUT, layoutId);
        intent.putExtra(EXTRA_LAYOUT_DATA, layoutData);
        sendToHostApp(intent);
    }

    protected void showBitmap(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent intent = new Intent(DISPLAY_DATA);
        intent.putExtra(EXTRA_DATA, png.toByteArray());
        sendToHostApp(intent);
    }

    protected void sendText(int layoutReference, String text) {
        Intent intent = new Intent(SEND_TEXT);
        intent.putExtra(EXTRA_LAYOUT_REFERENCE, layoutReference);
        intent.putExtra(EXTRA_TEXT, text);
        sendToHostApp(intent);
    }

    protected void sendImage(int layoutReference, int resourceId) {
        Intent intent = new Intent(SEND_IMAGE);
        intent.putExtra(EXTRA_LAYOUT_REFERENCE, layoutReference);
        intent.putExtra(EXTRA_DATA_URI, ExtensionUtils.getUriString(mContext, resourceId));
        sendToHostApp(intent);
    }

    protected void sendListCount(int layoutReference, int count) {
        Intent intent = new Intent(LIST_COUNT);
        intent.putExtra(EXTRA_LAYOUT_REFERENCE, layoutReference);
        intent.putExtra(EXTRA_LIST_COUNT, count);
        sendToHostApp(intent);
    }

    protected void sendListPosition(int layoutReference, int position) {
        Intent intent = new Intent(LIST_MOVE);
        intent.putExtra(EXTRA_LAYOUT_REFERENCE, layoutReference);
        intent.putExtra(EXTRA_LIST_ITEM_POSITION, position);
        sendToHostApp(intent);
    }

    protected void sendListItem(ControlListItem item) {
        Intent intent = new Intent(LIST_ITEM);
        intent.putExtra(EXTRA_LAYOUT_REFERENCE, item.layoutReference);
        intent.putExtra(EXTRA_DATA_XML_LAYOUT, item.dataXmlLayout);
        intent.putExtra(EXTRA_LIST_ITEM_POSITION, item.listItemPosition);
        intent.putExtra(EXTRA_LIST_ITEM_ID, item.listItemId);
        intent.putExtra(EXTRA_LAYOUT_DATA, item.layoutData);
        sendToHostApp(intent);
    }

    protected void showMenu(Bundle[] menuItems) {
        Intent intent = new Intent(MENU_SHOW);
        intent.putExtra(EXTRA_MENU_ITEMS, menuItems);
        sendToHostApp(intent);
    }

    protected void startVibrator(int onDuration, int offDuration, int repeats) {
        Intent intent = new Intent(VIBRATE);
        intent.putExtra(EXTRA_ON_DURATION, onDuration);
        intent.putExtra(EXTRA_OFF_DURATION, offDuration);
        intent.putExtra(EXTRA_REPEATS, repeats);
        sendToHostApp(intent);
    }

    /**
     * Asks the host app to stop this extension.
     */
    protected void stopRequest() {
        sendToHostApp(new Intent(STOP_REQUEST));
    }

    /**
     * Collects the views of an inflated layout that have an id, so clicks the host reports by id
     * reach their listeners.
     */
    protected ControlViewGroup parseLayout(View layout) {
        ControlViewGroup group = new ControlViewGroup();
        addViews(group, layout);
        return group;
    }

    private void addViews(ControlViewGroup group, View view) {
        if (view.getId() != View.NO_ID) {
            group.addView(new ControlView(view.getId()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                addViews(group, parent.getChildAt(i));
            }
        }
    }

    private void sendToHostApp(Intent intent) {
        intent.putExtra(EXTRA_AEA_PACKAGE_NAME, mContext.getPackageName());
        intent.setPackage(mHostAppPackageName);
        mContext.sendBroadcast(intent, HOSTAPP_PERMISSION);
    }
}
