/*
 * Holds one touch target of the bitmap-drawn call screen: a fixed top-left position, two bitmaps
 * chosen at draw time, and an onClick that subclasses supply. Callers find the button with
 * contains and then draw it either pressed or normal.
 */
package com.mitanor.smartwatch.callhandlingpro.buttons;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A button drawn on the first SmartWatch's bitmap: its position, its normal and pressed bitmaps,
 * and what a touch on it does.
 */
public abstract class ControlButton {

    private final int mX;

    private final int mY;

    protected Bitmap mBitmap;

    protected Bitmap mPressedBitmap;

    public ControlButton(final int x, final int y, final Bitmap bitmap, final Bitmap pressedBitmap) {
        mX = x;
        mY = y;
        mBitmap = bitmap;
        mPressedBitmap = pressedBitmap;
    }

    public abstract void onClick();

    public void draw(final Canvas canvas, final boolean pressed) {
        canvas.drawBitmap(pressed ? mPressedBitmap : mBitmap, mX, mY, null);
    }

    /**
     * The hit box is the normal bitmap's size and excludes its far edges: at x 8 with a
     * 64-pixel-wide bitmap, x values 8 to 71 hit and 72 misses.
     */
    public boolean contains(final int x, final int y) {
        return x >= mX && x < mX + mBitmap.getWidth() && y >= mY && y < mY + mBitmap.getHeight();
    }
}
