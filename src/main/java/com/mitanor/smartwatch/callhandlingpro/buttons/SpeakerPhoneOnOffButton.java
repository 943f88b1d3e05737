package com.mitanor.smartwatch.callhandlingpro.buttons;

import android.graphics.Bitmap;
import android.media.AudioManager;

/**
 * Speakerphone on/off button control.
 */
public class SpeakerPhoneOnOffButton extends  ControlButton {
	 /* Speakerphone status. */
    private boolean mIsSpeakerphoneOn; 
    /** Audio manager instance. */
    private final AudioManager mAudioManager;
    /** Speakerphone off bitmap. */
    private final Bitmap mOffBitmap;
    /** Speakerphone off pressed bitmap. */
    private final Bitmap mOffPressedBitmap;
    /** Speakerphone on bitmap. */
    private final Bitmap mOnBitmap;
    /** Speakerphone on pressed bitmap. */
    private final Bitmap mOnPressedBitmap;

    /**
     * Create a speakerphone on/off button control.
     * 
     * @param x X position.
     * @param y Y position.
     * @param audioManager Audio manager.
     * @param offBitmap Speakerphone off bitmap.
     * @param offPressedBitmap Speakerphone off pressed bitmap.
     * @param onBitmap Speakerphone on bitmap.
     * @param onPressedBitmap Speakerphone on pressed bitmap.
     */
    public SpeakerPhoneOnOffButton(final int x, final int y, AudioManager audioManager,
            final Bitmap offBitmap, final Bitmap offPressedBitmap,
            final Bitmap onBitmap, final Bitmap onPressedBitmap) {
        // Starts with the off bitmaps; the update call below swaps them to match the current
        // speakerphone state.
        super(x, y, offBitmap, offPressedBitmap);
        mAudioManager = audioManager;
        mOffBitmap = offBitmap;
        mOffPressedBitmap = offPressedBitmap;
        mOnBitmap = onBitmap;
        mOnPressedBitmap = onPressedBitmap;
        // Reads the real audio state so the icon matches the speakerphone when the button is
        // created.
        update(mAudioManager.isSpeakerphoneOn());
    }

    /**
     * Update the bitmaps.
     * 
     * @param isSpeakerphoneOn True if speakerphone is on, false otherwise.
     */
    public void update(final boolean isSpeakerphoneOn) {
        // Only swaps the flag and bitmaps; it never changes audio routing, so callers must set the
        // speakerphone themselves.
        mIsSpeakerphoneOn = isSpeakerphoneOn;
        if (mIsSpeakerphoneOn) {
            mBitmap = mOnBitmap;
            mPressedBitmap = mOnPressedBitmap;
        } else {
            mBitmap = mOffBitmap;
            mPressedBitmap = mOffPressedBitmap;
        }
    }

    @Override
    public void onClick() {
        // Toggles from the cached flag, not the audio manager, so a change made elsewhere is only
        // seen after update is called.
        if (mIsSpeakerphoneOn) {
        	mAudioManager.setSpeakerphoneOn(false);
            update(false);
        } else {
        	mAudioManager.setSpeakerphoneOn(true);
            update(true);
        }
    }
}
