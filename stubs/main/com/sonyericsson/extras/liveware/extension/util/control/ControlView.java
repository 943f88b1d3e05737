/*
 * Stand-in for Sony's SmartExtensionUtils library (not the real library): only the members this
 * app uses.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

/**
 * A view of a layout shown on the watch, found by its id, that reports clicks to its listeners.
 */
public class ControlView {

    public interface OnClickListener {
        void onClick();
    }

    public interface OnLongClickListener {
        void onLongClick();
    }

    private final int mId;

    private OnClickListener mOnClickListener;

    private OnLongClickListener mOnLongClickListener;

    public ControlView(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnLongClickListener(OnLongClickListener listener) {
        mOnLongClickListener = listener;
    }

    void onClick() {
        if (mOnClickListener != null) {
            mOnClickListener.onClick();
        }
    }

    void onLongClick() {
        if (mOnLongClickListener != null) {
            mOnLongClickListener.onLongClick();
        }
    }
}
