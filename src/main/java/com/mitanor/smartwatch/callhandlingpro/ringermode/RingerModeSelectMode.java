/*
 * Drives a watch screen for choosing the target ringer mode that the countdown in
 * RingerModeControlSmartWatch2 applies when it ends. Tapping a mode commits it to preferences
 * under the key that class reads, then redraws the screen. Save, cancel and release of key code 7
 * all open RingerModeControlSmartWatch2. Because each tap is stored at once, cancel does not undo
 * a choice.
 */
package com.mitanor.smartwatch.callhandlingpro.ringermode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import com.mitanor.smartwatch.callhandlingpro.R;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ControlManagerSmartWatch2;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ManagedControlExtension;
import com.mitanor.smartwatch.callhandlingpro.utils.AppUtils;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlView;
import com.sonyericsson.extras.liveware.extension.util.control.ControlViewGroup;

public class RingerModeSelectMode extends ManagedControlExtension  {

	AsyncTask mCounter;

	AppUtils appHelper = new AppUtils();


	private static final int ANIMATION_DELTA_MS = 1000;

	private ControlViewGroup mLayout = null;

	/**
	 * onDestroy sets this to null.
	 */
	private Handler mHandler = new Handler();

	public RingerModeSelectMode(final Context context,
			final String hostAppPackageName,
			ControlManagerSmartWatch2 controlManager, Intent intent) {
		super(context, hostAppPackageName, controlManager, intent);
		// Must run before clicks arrive, because onObjectClick dispatches through mLayout.
		setupClickables(context);		

	}

	@Override
	public void onDestroy() {
		mHandler = null;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	/**
	 * Redraws from the stored preference each time the screen returns.
	 */
	@Override
	public void onResume() {	
		showScreen();
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onTouch(final ControlTouchEvent event) {

	}

	@Override
	public void onObjectClick(final ControlObjectClickEvent event) {
		// Routes the click to the listener set in setupClickables; -1 means no referenced object
		// was hit.
		if (event.getLayoutReference() != -1) {
			mLayout.onClick(event.getLayoutReference());
		}
	}

	@Override
	public void onKey(final int action, final int keyCode, final long timeStamp) {
		// Key release of key code 7 returns to the ringer mode screen
		if (action == 1
		        && keyCode == 7) {
			Intent intent = new Intent(mContext, RingerModeControlSmartWatch2.class);
			mControlManager.startControl(intent);
		}
		
	}

	/**
	 * Highlights the stored target mode, not the phone's actual ringer mode, and uses a different
	 * icon set from the control screen.
	 */
	private void showScreen() {

		int icon = R.drawable.ic_action_sms;

		Bundle messageBundle = new Bundle();
		messageBundle.putInt("layout_reference", R.id.textViewMsg);

		Bundle iconBundle = new Bundle();

		// A stored value outside the three modes keeps the SMS icon and leaves iconBundle without
		// a layout reference.
		switch (getRingerModePreference()) {
		case AudioManager.RINGER_MODE_SILENT:
			icon = R.drawable.ic_action_volume_mute_light_blue;
			iconBundle.putInt("layout_reference",
					R.id.imageViewSilent);
			messageBundle.putString("text_from extension",
					mContext.getString(R.string.ringer_mode_silent));
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			// startVibrator also runs right after the vibrate button is tapped, because that click
			// redraws the screen.
			startVibrator(200, 100, 2);
			icon = R.drawable.ic_action_phone_vibrate;
			iconBundle.putInt("layout_reference",
					R.id.imageViewVibrate);
			messageBundle.putString("text_from extension",
					mContext.getString(R.string.ringer_mode_vibrate));
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			icon = R.drawable.ic_action_volume_up_light_blue;
			iconBundle.putInt("layout_reference",
					R.id.imageViewNormal);
			messageBundle.putString("text_from extension",
					mContext.getString(R.string.ringer_mode_normal));
			break;
		}

		iconBundle.putString("data_uri",
				ExtensionUtils.getUriString(mContext, icon));

		Bundle[] data = { messageBundle, iconBundle,
				appHelper.getBackgroundBundle(mContext),
				appHelper.getBackgroundBundle(mContext, true) };

		showLayout(R.layout.layout_ringermode_select_mode, data);

	}



	private int getRingerModePreference() {

		SharedPreferences customSharedPreference = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		// Uses the same key and the same normal-mode default as RingerModeControlSmartWatch2, so
		// both screens agree when nothing is stored.
		return customSharedPreference
				.getInt(mContext
						.getString(R.string.preference_key_ringermode_mode),
						AudioManager.RINGER_MODE_NORMAL);

	}

	private void setRingerModePreference(Context context, int value) {

		SharedPreferences customSharedPreference = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = customSharedPreference.edit();

		editor.putInt(context
				.getString(R.string.preference_key_ringermode_mode), value);
		// commit writes synchronously, so the new value is already stored when the click handler
		// calls showScreen.
		editor.commit();

	}

	/**
	 * Inflates the select-mode layout locally so parseLayout can map view ids to listeners. Each
	 * mode button stores its mode and redraws, and save and cancel both open the control screen.
	 */
	private void setupClickables(final Context context) {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(
				R.layout.layout_ringermode_select_mode, null);
		mLayout = parseLayout(layout);

		if (mLayout != null) {

			final ControlView silentButton = mLayout
					.findViewById(R.id.imageViewSilent);
			silentButton.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					RingerModeSelectMode.this
							.setRingerModePreference(mContext,AudioManager.RINGER_MODE_SILENT);
					// Redraws at once so the highlighted icon and message follow the new choice.
					showScreen();
					
				}
			});

			final ControlView vibrateButton = mLayout
					.findViewById(R.id.imageViewVibrate);
			vibrateButton.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					RingerModeSelectMode.this
							.setRingerModePreference(mContext,AudioManager.RINGER_MODE_VIBRATE);	
					showScreen();
				}
			});

			final ControlView normalButton = mLayout
					.findViewById(R.id.imageViewNormal);
			normalButton.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					RingerModeSelectMode.this
							.setRingerModePreference(mContext,AudioManager.RINGER_MODE_NORMAL);	
					showScreen();
				}
			});
			

			final ControlView saveButton = mLayout
					.findViewById(R.id.imageViewSave);
			// Only switches screens, because the choice was already committed when its mode was
			// tapped.
			saveButton.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					Intent intent = new Intent(mContext, RingerModeControlSmartWatch2.class);
					mControlManager.startControl(intent);
				}
			});
			
			final ControlView cancelButton = mLayout
					.findViewById(R.id.imageViewCancel);
			// Acts exactly like save, so the last tapped mode stays stored.
			cancelButton
					.setOnClickListener(new ControlView.OnClickListener() {
						@Override
						public void onClick() {
							Intent intent = new Intent(mContext, RingerModeControlSmartWatch2.class);
							mControlManager.startControl(intent);
						}
					});

		}
	}	

	
}
