package com.mitanor.smartwatch.callhandlingpro.buttons;

import android.graphics.Bitmap;
import android.media.AudioManager;

/**
 * Speakerphone on/off button control.
 */
public class SpeakerPhoneOnOffButton extends  ControlButton {
	 /* Speakerphone status. */
    private boolean mIsPlaying; 
    /** Audio manager instance. */
    private final AudioManager mAudioManager;
    /** Play bitmap. */
    private final Bitmap mPlayBitmap;
    /** Play pressed bitmap. */
    private final Bitmap mPlayPressedBitmap;
    /** Pause bitmap. */
    private final Bitmap mPauseBitmap;
    /** Pause pressed bitmap. */
    private final Bitmap mPausePressedBitmap;

    /**
     * Create a speakerphone on/off button control.
     * 
     * @param x X position.
     * @param y Y position.
     * @param audioManager Audio manager.
     * @param playBitmap Play bitmap.
     * @param playPressedBitmap Play pressed bitmap.
     * @param pauseBitmap Pause bitmap.
     * @param pausePressedBitmap Pause pressed bitmap.
     */
    public SpeakerPhoneOnOffButton(final int x, final int y, AudioManager audioManager,
            final Bitmap playBitmap, final Bitmap playPressedBitmap,
            final Bitmap pauseBitmap, final Bitmap pausePressedBitmap) {
        // Starts with the play bitmaps; the update call below swaps them to match the current
        // speakerphone state.
        super(x, y, playBitmap, playPressedBitmap);
        mAudioManager = audioManager;
        mPlayBitmap = playBitmap;
        mPlayPressedBitmap = playPressedBitmap;
        mPauseBitmap = pauseBitmap;
        mPausePressedBitmap = pausePressedBitmap;
        // Reads the real audio state so the icon matches the speakerphone when the button is
        // created.
        update(mAudioManager.isSpeakerphoneOn());
    }

    /**
     * Update the bitmaps.
     * 
     * @param isPlaying True if speakerphone is on, false otherwise.
     */
    public void update(final boolean isPlaying) {
        // Only swaps the flag and bitmaps; it never changes audio routing, so callers must set the
        // speakerphone themselves.
        mIsPlaying = isPlaying;
        if (mIsPlaying) {
            mBitmap = mPauseBitmap;
            mPressedBitmap = mPausePressedBitmap;
        } else {
            mBitmap = mPlayBitmap;
            mPressedBitmap = mPlayPressedBitmap;
        }
    }

    @Override
    public void onClick() {
        // Toggles from the cached flag, not the audio manager, so a change made elsewhere is only
        // seen after update is called.
        if (mIsPlaying) {
        	mAudioManager.setSpeakerphoneOn(false);
            update(false);
        } else {
        	mAudioManager.setSpeakerphoneOn(true);
            update(true);
        }
    }
}
