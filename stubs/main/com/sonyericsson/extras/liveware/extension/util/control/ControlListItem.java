/*
 * Stand-in for Sony's SmartExtensionUtils library (not the real library): only the members this
 * app uses.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.os.Bundle;

/**
 * One item of a list or gallery on the watch.
 */
public class ControlListItem {

    /** Id of the list or gallery view the item belongs to. */
    public int layoutReference;

    /** Layout resource of the item. */
    public int dataXmlLayout;

    public int listItemPosition;

    public int listItemId;

    /** One bundle per view of the item layout, each with a layout_reference. */
    public Bundle[] layoutData;
}
