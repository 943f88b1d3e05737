/*
 * Draws the whole call screen for the older watch as one bitmap and sends it to the host. It
 * rebuilds the screen from the call state and number stored in the default shared preferences
 * whenever it resumes or a call event arrives. showCallState picks the text and a fresh button
 * list for idle, ringing or off-hook, and updateScreen paints them with the pressed button marked.
 * onTouch maps raw press and release touches onto those buttons, so a button reacts only while it
 * is in the current list.
 */
package com.mitanor.smartwatch.callhandlingpro.extension;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.mitanor.smartwatch.callhandlingpro.R;
import com.mitanor.smartwatch.callhandlingpro.buttons.ControlButton;
import com.mitanor.smartwatch.callhandlingpro.buttons.SpeakerPhoneOnOffButton;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.data.callLogData;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Call screen on the first SmartWatch, drawn on one bitmap: the caller, answer and end while the
 * call rings, end and the speakerphone toggle during the call. Touches on a button click it.
 */
public class ControlSmartWatch extends ControlExtension implements CallEventCallBack {

    private static final int TOUCH_ACTION_PRESS = 0;
    private static final int TOUCH_ACTION_RELEASE = 2;

    /** Positions of the left and right button and of the caller text. */
    private static final int BUTTON_LEFT_X = 8;
    private static final int BUTTON_RIGHT_X = 80;
    private static final int BUTTON_Y = 80;
    private static final int TEXT_X = 4;
    private static final int TEXT_Y = 40;

    /**
     * Control size in pixels, read from dimension resources; MyRegistrationInformation uses the
     * same values to decide whether a host display is this watch.
     */
    private final int mWidth;

    private final int mHeight;

    /**
     * Rebuilt from scratch by showCallState on each state change. The list order decides hit
     * testing, because onTouch takes the first button that contains the point.
     */
    private final List<ControlButton> mButtons = new ArrayList<ControlButton>();

    /**
     * The button drawn with its pressed bitmap; it is set on press and cleared on release or when
     * the buttons are rebuilt.
     */
    private ControlButton mPressedButton = null;

    private String mText = "";

    private AnswerReceiver answerReceiver = null;

    /**
     * Finds the contact id for the stored number, which getCallerName then turns into a name.
     */
    callLogData logData;

    public ControlSmartWatch(final String hostAppPackageName, final Context context, Handler handler) {
        super(context, hostAppPackageName);
        mWidth = getSupportedControlWidth(context);
        mHeight = getSupportedControlHeight(context);
        logData = new callLogData(context);
        answerReceiver = new AnswerReceiver();
        answerReceiver.setCallEventCallBack(this);
    }

    public static int getSupportedControlWidth(final Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_control_width);
    }

    public static int getSupportedControlHeight(final Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_control_height);
    }

    @Override
    public void onResume() {
        showCallState();
    }

    @Override
    public void notifyCall(String number, int state) {
        showCallState();
    }

    @Override
    public void onTouch(final ControlTouchEvent event) {
        // A touch outside every button changes nothing and sends no new bitmap.
        for (ControlButton button : mButtons) {
            if (button.contains(event.getX(), event.getY())) {
                if (event.getAction() == TOUCH_ACTION_PRESS) {
                    mPressedButton = button;
                } else if (event.getAction() == TOUCH_ACTION_RELEASE) {
                    mPressedButton = null;
                    button.onClick();
                }
                updateScreen();
                return;
            }
        }
    }

    /**
     * Reads the stored call state and number, and sets the caller text and the buttons for it.
     */
    private void showCallState() {
        SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A missing preference counts as idle with no number.
        int state = customSharedPreference.getInt(mContext.getString(R.string.preference_current_state), TelephonyManager.CALL_STATE_IDLE);
        String number = customSharedPreference.getString(mContext.getString(R.string.preference_current_phone_number), null);

        mButtons.clear();
        // The old pressed button disappeared with the old list, so the mark is dropped instead of
        // being kept on an object that is no longer drawn.
        mPressedButton = null;
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            mText = mContext.getString(R.string.txt_idle_smartwatch);
        } else {
            // An empty or missing number gets -1, so getCallerName skips the contact lookup and
            // shows the private-number text.
            long contactId = number != null && number.length() > 0 ? logData.fetchContactIdFromPhoneNumber(number) : -1;
            mText = ControlSmartWatch2.getCallerName(mContext, number, contactId);
            // Declared final so the anonymous buttons can capture it; their onClick calls run
            // later, when the button is touched.
            final TelecomManager telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // The answer button exists only while the phone is ringing, and it sits on the
                // left.
                mButtons.add(new ControlButton(BUTTON_LEFT_X, BUTTON_Y, bitmap(R.drawable.ic_action_phone_start_1),
                        bitmap(R.drawable.ic_action_phone_start_pressed_1)) {
                    @Override
                    public void onClick() {
                        telecomManager.acceptRingingCall();
                    }
                });
            }
            // The end button moves with the state: ringing puts it to the right of answer at x 80,
            // while off-hook puts it on the left at x 8 so the speakerphone toggle can take x 80.
            mButtons.add(new ControlButton(state == TelephonyManager.CALL_STATE_RINGING ? BUTTON_RIGHT_X : BUTTON_LEFT_X,
                    BUTTON_Y, bitmap(R.drawable.ic_action_phone_end_1), bitmap(R.drawable.ic_action_phone_end_pressed_1)) {
                @Override
                public void onClick() {
                    telecomManager.endCall();
                }
            });
            // Any non-idle state other than ringing and off-hook gets only the end button, on the
            // left.
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                mButtons.add(new SpeakerPhoneOnOffButton(BUTTON_RIGHT_X, BUTTON_Y,
                        (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE),
                        bitmap(R.drawable.ic_action_phone_loudspeaker_off_1),
                        bitmap(R.drawable.ic_action_phone_loudspeaker_off_pressed_1),
                        bitmap(R.drawable.ic_action_phone_loudspeaker_on_1),
                        bitmap(R.drawable.ic_action_phone_loudspeaker_on_pressed_1)));
            }
        }
        updateScreen();
    }

    /**
     * Draws the caller text and the buttons on one bitmap and sends it to the host.
     */
    private void updateScreen() {
        // A new bitmap is made on every call, sized to the control, so nothing from the previous
        // screen survives.
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(mContext.getResources().getColor(R.color.smart_watch_text_color_white, null));
        paint.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.smart_watch_text_size_normal));
        // TEXT_Y is the baseline of the text, not its top, because that is how Canvas.drawText
        // places text.
        canvas.drawText(mText, TEXT_X, TEXT_Y, paint);
        // The buttons are painted after the text, so they cover it wherever they overlap.
        for (ControlButton button : mButtons) {
            button.draw(canvas, button == mPressedButton);
        }
        showBitmap(bitmap);
    }

    /**
     * Decodes the resource again on every call; showCallState calls this for every bitmap of every
     * button it builds.
     */
    private Bitmap bitmap(int resourceId) {
        return BitmapFactory.decodeResource(mContext.getResources(), resourceId);
    }
}
