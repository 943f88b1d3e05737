/*
 * Answers the host's registration questions: which settings activity and texts to show, which
 * icons to use, which control API is required, and whether a given display size belongs to one of
 * the two watches this extension draws for.
 */
package com.mitanor.smartwatch.callhandlingpro.extension;

import android.content.ContentValues;
import android.content.Context;

import com.mitanor.smartwatch.callhandlingpro.R;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

/**
 * The extension's registration with the watch host app: name, icons, configuration activity,
 * control API version and the display sizes of SmartWatch 2 and the first SmartWatch.
 */
public class MyRegistrationInformation extends RegistrationInformation {

    /** Control API of the first SmartWatch; SmartWatch 2 hosts speak a later one. */
    private static final int CONTROL_API_VERSION = 1;

    /**
     * Used for resource lookups in every method, so it is set in the constructor before the host
     * can ask anything.
     */
    final Context mContext;

    protected MyRegistrationInformation(Context context) {
        mContext = context;
    }

    @Override
    public int getRequiredControlApiVersion() {
        return CONTROL_API_VERSION;
    }

    @Override
    public ContentValues getExtensionRegistrationConfiguration() {
        ContentValues values = new ContentValues();
        // These are the keys the host reads; the values are a class name, resource strings and
        // resource URIs.
        values.put("configurationActivity", MyPreferenceActivity.class.getName());
        values.put("configurationText", mContext.getString(R.string.configuration_text));
        values.put("name", mContext.getString(R.string.extension_name));
        values.put("hostAppIcon", ExtensionUtils.getUriString(mContext, R.drawable.icon_extension48));
        values.put("extensionIconUri", ExtensionUtils.getUriString(mContext, R.drawable.icon_extension));
        values.put("packageName", mContext.getPackageName());
        return values;
    }

    @Override
    public boolean isDisplaySizeSupported(int width, int height) {
        // Width and height must both match the same watch, so a SmartWatch 2 width paired with the
        // older watch's height is refused. The older watch's size comes from ControlSmartWatch,
        // which draws its bitmap at exactly that size.
        return (width == mContext.getResources().getDimensionPixelSize(R.dimen.smart_watch_2_control_width)
                && height == mContext.getResources().getDimensionPixelSize(R.dimen.smart_watch_2_control_height))
                || (width == ControlSmartWatch.getSupportedControlWidth(mContext)
                && height == ControlSmartWatch.getSupportedControlHeight(mContext));
    }
}
