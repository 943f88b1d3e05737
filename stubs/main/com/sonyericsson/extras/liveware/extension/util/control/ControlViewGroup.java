/*
 * Stand-in for Sony's SmartExtensionUtils library (not the real library): only the members this
 * app uses.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The views of a parsed layout by id; passes a click on an id to that view.
 */
public class ControlViewGroup {

    private final Map<Integer, ControlView> mViews = new LinkedHashMap<Integer, ControlView>();

    void addView(ControlView view) {
        mViews.put(view.getId(), view);
    }

    public ControlView findViewById(int id) {
        return mViews.get(id);
    }

    public void onClick(int id) {
        ControlView view = mViews.get(id);
        if (view != null) {
            view.onClick();
        }
    }

    public void onLongClick(int id) {
        ControlView view = mViews.get(id);
        if (view != null) {
            view.onLongClick();
        }
    }
}
