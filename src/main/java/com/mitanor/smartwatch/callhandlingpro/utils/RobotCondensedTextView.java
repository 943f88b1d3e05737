/*
 * Subclasses TextView and passes the three standard view constructors straight to it, so it can be
 * created in code or inflated from XML, with or without a default style. It adds no behavior of
 * its own.
 */
package com.mitanor.smartwatch.callhandlingpro.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotCondensedTextView extends TextView {


    public RobotCondensedTextView(Context context) {
        super(context);
    }

    public RobotCondensedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotCondensedTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setFont() {
    }
}
