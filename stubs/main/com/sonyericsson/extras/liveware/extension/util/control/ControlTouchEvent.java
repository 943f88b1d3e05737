/*
 * Stand-in for Sony's SmartExtensionUtils library (not the real library): only the members this
 * app uses.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

/**
 * A touch on the watch display: action 0 press, 1 long press, 2 release; x and y in pixels.
 */
public class ControlTouchEvent {

    private final int mAction;

    private final int mX;

    private final int mY;

    public ControlTouchEvent(int action, int x, int y) {
        mAction = action;
        mX = x;
        mY = y;
    }

    public int getAction() {
        return mAction;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }
}
