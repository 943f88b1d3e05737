/*
 * Stand-in for Sony's SmartExtensionUtils library (not the real library): only the members this
 * app uses.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

/**
 * A click on a view of the shown layout: click type 0 is short, 1 is long.
 */
public class ControlObjectClickEvent {

    private final int mClickType;

    private final int mLayoutReference;

    public ControlObjectClickEvent(int clickType, int layoutReference) {
        mClickType = clickType;
        mLayoutReference = layoutReference;
    }

    public int getClickType() {
        return mClickType;
    }

    public int getLayoutReference() {
        return mLayoutReference;
    }
}
