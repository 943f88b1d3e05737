/*
 * Drives a watch screen that shows the phone's current ringer mode and lets the user switch it
 * with three mode buttons. When a preference enables it, the screen also runs a countdown that
 * applies a saved target mode when it ends. The constructor builds a local view tree, and
 * onObjectClick forwards watch clicks to that tree's listeners. showScreen reads AudioManager and
 * preferences and sends the result to the watch as bundles. mCounter and mIsShowingCountDownTimer
 * together record whether a CountDownTask is running, and the toggle methods, the task callbacks
 * and onResume keep them in step.
 */
package com.mitanor.smartwatch.callhandlingpro.ringermode;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import com.mitanor.smartwatch.callhandlingpro.R;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ControlManagerSmartWatch2;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ManagedControlExtension;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.data.callLogData;
import com.mitanor.smartwatch.callhandlingpro.utils.AppUtils;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlView;
import com.sonyericsson.extras.liveware.extension.util.control.ControlViewGroup;

public class RingerModeControlSmartWatch2 extends ManagedControlExtension
		implements EventCallBack {

	/**
	 * Holds the formatted elapsed time, written by CountDownTimer.run on each tick.
	 */
	public String mCountDownTime;

	/**
	 * Holds the running countdown task, or null when none is running; stopCountDownTimer and
	 * onPostExecute reset it to null so the next start creates a fresh task.
	 */
	AsyncTask mCounter = null;

	private CountDownTimer mCountDownTimer = null;

	/**
	 * This is false at construction because mCounter is still null when the initializer runs;
	 * onResume recomputes it.
	 */
	private boolean mIsShowingCountDownTimer = isCounterRunning();

	AppUtils appHelper = new AppUtils();

	callLogData logData = new callLogData(mContext);

	/**
	 * One second between ticks, so each countdown step and each CountDownTimer repost stands for
	 * one second.
	 */
	private static final int ANIMATION_DELTA_MS = 1000;

	private ControlViewGroup mLayout = null;

	private AudioManagerBroadcastReceiver audioBroadcastReceiver = null;

	/**
	 * CountDownTimer reposts itself on this handler; onDestroy nulls it, which ends that repost
	 * loop.
	 */
	private Handler mHandler = new Handler();

	public RingerModeControlSmartWatch2(final Context context,
			final String hostAppPackageName,
			ControlManagerSmartWatch2 controlManager, Intent intent) {
		super(context, hostAppPackageName, controlManager, intent);
		// Makes this control the receiver's shared static callback, so notifyRingerMode is the
		// method that gets invoked.
		audioBroadcastReceiver = new AudioManagerBroadcastReceiver();
		audioBroadcastReceiver.ringerModeEventCallBack(this);
		// Must run before any click arrives, because onObjectClick dispatches through the mLayout
		// built here.
		setupClickables(context);

	}

	/**
	 * A task cancelled but not yet cleared counts as not running.
	 */
	public boolean isCounterRunning() {
		return (mCounter != null && !mCounter.isCancelled());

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

	@Override
	public void onResume() {
		// Replaces the receiver, re-points the shared callback at this control, and resyncs the
		// flag from the task state, so the play/stop icon is right after the screen returns.
		audioBroadcastReceiver = new AudioManagerBroadcastReceiver();
		audioBroadcastReceiver.ringerModeEventCallBack(this);
		mIsShowingCountDownTimer = isCounterRunning();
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
		// A reference of -1 means the click hit no referenced object; otherwise mLayout routes it
		// to the listener set in setupClickables.
		if (event.getLayoutReference() != -1) {
			mLayout.onClick(event.getLayoutReference());
		}
	}

	@Override
	public void onKey(final int action, final int keyCode, final long timeStamp) {

	}

	/**
	 * Builds one bundle per watch view, keyed by layout reference. The mode reported by
	 * AudioManager picks which mode button gets its image and which message is shown.
	 */
	private void showScreen() {

		AudioManager am = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);

		int icon = R.drawable.ic_action_sms;
		int iconPlayStop;

		Bundle messageBundle = new Bundle();
		messageBundle.putInt("layout_reference", R.id.textViewMsg);

		Bundle iconBundle = new Bundle();

		// A mode outside the three cases keeps the SMS icon and leaves iconBundle without a layout
		// reference.
		switch (am.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			icon = R.drawable.ringermode_silent_black;
			iconBundle.putInt("layout_reference",
					R.id.imageViewSilent);
			messageBundle.putString("text_from extension",
					mContext.getString(R.string.ringer_mode_silent));
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			// startVibrator runs on every redraw made while the phone is in vibrate mode.
			startVibrator(200, 100, 2);
			icon = R.drawable.ringermode_vibrate_black;
			iconBundle.putInt("layout_reference",
					R.id.imageViewVibrate);
			messageBundle.putString("text_from extension",
					mContext.getString(R.string.ringer_mode_vibrate));
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			icon = R.drawable.ringermode_normal_black;
			iconBundle.putInt("layout_reference",
					R.id.imageViewNormal);
			messageBundle.putString("text_from extension",
					mContext.getString(R.string.ringer_mode_normal));
			break;
		}

		iconBundle.putString("data_uri",
				ExtensionUtils.getUriString(mContext, icon));

		if (appHelper
				.getShowRingerModeTimerPreference(mContext)) {

			Bundle iconRingerModeTimerBundle = new Bundle();
			iconRingerModeTimerBundle.putInt(
					"layout_reference",
					R.id.imageViewRingerModeTimer);

			// The icon variable is reused for the target mode stored in preferences; an unknown
			// stored value keeps the current-mode drawable.
			switch (getRingerModePreference()) {
			case AudioManager.RINGER_MODE_SILENT:
				icon = R.drawable.ringermode_silent_black;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				icon = R.drawable.ringermode_vibrate_black;
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				icon = R.drawable.ringermode_normal_black;
				break;
			}

			iconRingerModeTimerBundle
					.putString("data_uri", ExtensionUtils
							.getUriString(mContext, icon));

			// With the defaults of 30 minutes and 0 hours, this gives 1800 s, shown as "00:30:00".
			int minToSec = (getRingerModeMinutesPreference() * 60);
			int hourToSec = (getRingerModeHoursPreference() * 3600);
			int countDownTime = minToSec + hourToSec;

			Bundle timerBundle = new Bundle();
			timerBundle.putInt("layout_reference",
					R.id.textViewTimer);
			timerBundle.putString("text_from extension",
					getDurationString(countDownTime));

			// The play/stop image follows the flag, so it shows stop only while a countdown is
			// believed to be running.
			if (mIsShowingCountDownTimer) {
				iconPlayStop = R.drawable.ic_action_playback_stop_red;
			} else {
				iconPlayStop = R.drawable.ic_action_playback_play_green;
			}

			Bundle imageBundlePlayStop = new Bundle();
			imageBundlePlayStop.putInt("layout_reference",
					R.id.imageViewStartStop);
			imageBundlePlayStop.putString("data_uri",
					ExtensionUtils.getUriString(mContext, iconPlayStop));

			Bundle imageBundleEdit = new Bundle();
			imageBundleEdit.putInt("layout_reference",
					R.id.imageViewEdit);
			imageBundleEdit.putString(
					"data_uri",
					ExtensionUtils.getUriString(mContext,
							R.drawable.ic_action_edit_black));

			Bundle[] data = { messageBundle, iconBundle, iconRingerModeTimerBundle,
					timerBundle, imageBundlePlayStop,
					appHelper.getBackgroundBundle(mContext),
					appHelper.getBackgroundBundle(mContext, true),
					imageBundleEdit };

			showLayout(R.layout.layout_ringermode_start, data);
		} else {
			// Without the timer preference, only the message, the mode icon and the two background
			// bundles are sent.
			Bundle[] data = { messageBundle, iconBundle,
					appHelper.getBackgroundBundle(mContext),
					appHelper.getBackgroundBundle(mContext, true) };

			showLayout(R.layout.layout_ringermode_start, data);
		}

	}

	private int getRingerModeMinutesPreference() {

		SharedPreferences customSharedPreference = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		// Defaults to 30 minutes when the preference is unset.
		return customSharedPreference.getInt(mContext
				.getString(R.string.preference_key_ringermode_minutes), 30);

	}

	private int getRingerModeHoursPreference() {

		SharedPreferences customSharedPreference = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		// Defaults to 0 hours when the preference is unset.
		return customSharedPreference.getInt(mContext
				.getString(R.string.preference_key_ringermode_hours), 0);

	}

	private int getRingerModePreference() {

		SharedPreferences customSharedPreference = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		// Reads the same key that RingerModeSelectMode writes; normal mode is used when nothing is
		// stored.
		return customSharedPreference
				.getInt(mContext
						.getString(R.string.preference_key_ringermode_mode),
						AudioManager.RINGER_MODE_NORMAL);

	}

	private void setMode(int audioRingerMode) {

		// Values other than the three AudioManager modes are ignored. Any exception from
		// setRingerMode is caught, and the mode then stays as it was without any notice.
		if ((audioRingerMode == AudioManager.RINGER_MODE_SILENT)
				|| (audioRingerMode == AudioManager.RINGER_MODE_VIBRATE)
				|| (audioRingerMode == AudioManager.RINGER_MODE_NORMAL)) {
			try {
				AudioManager am = (AudioManager) mContext
						.getSystemService(Context.AUDIO_SERVICE);
				am.setRingerMode(audioRingerMode);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void notifyRingerMode(int ringerMode) {
		showScreen();
	}

	/**
	 * Inflates the same layout locally so parseLayout can map view ids to listeners. The three
	 * mode buttons call setMode, start/stop toggles the countdown, and edit opens
	 * RingerModeEditHoursListControlExtension.
	 */
	private void setupClickables(final Context context) {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(
				R.layout.layout_ringermode_start, null);
		mLayout = parseLayout(layout);

		if (mLayout != null) {

			final ControlView silentButton = mLayout
					.findViewById(R.id.imageViewSilent);
			silentButton.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					RingerModeControlSmartWatch2.this
							.setMode(AudioManager.RINGER_MODE_SILENT);
				}
			});

			final ControlView vibrateButton = mLayout
					.findViewById(R.id.imageViewVibrate);
			vibrateButton.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					RingerModeControlSmartWatch2.this
							.setMode(AudioManager.RINGER_MODE_VIBRATE);
				}
			});

			final ControlView normalButton = mLayout
					.findViewById(R.id.imageViewNormal);
			normalButton.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					RingerModeControlSmartWatch2.this
							.setMode(AudioManager.RINGER_MODE_NORMAL);
				}
			});

			final ControlView counterStartButton = mLayout
					.findViewById(R.id.imageViewStartStop);
			counterStartButton
					.setOnClickListener(new ControlView.OnClickListener() {
						@Override
						public void onClick() {
							RingerModeControlSmartWatch2.this
									.toggleCountDownTimer();
						}
					});

			final ControlView editButton = mLayout
					.findViewById(R.id.imageViewEdit);
			editButton.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					Intent intent = new Intent(mContext, RingerModeEditHoursListControlExtension.class);
					mControlManager.startControl(intent);
				}
			});


		}
	}

	private void toggleCountDownTimer() {
		if (mIsShowingCountDownTimer) {
			stopCountDownTimer();
		} else {
			startCountDownTimer();
		}
	}

	/**
	 * The flag check stops a second start while one is running, and the null check stops a new
	 * task while an old one is still referenced.
	 */
	private void startCountDownTimer() {
		if (!mIsShowingCountDownTimer) {
			mIsShowingCountDownTimer = true;
			if (mCounter == null) {
				sendImage(R.id.imageViewStartStop,
						R.drawable.ic_action_playback_stop_red);
				// The stop icon is sent here and again in onPreExecute.
				mCounter = new CountDownTask().execute();
			}
		}
	}

	/**
	 * Resets the timer text to the full configured duration and shows the play icon. cancel(true)
	 * interrupts the task's sleep, and clearing mCounter lets the next start create a new task.
	 */
	private void stopCountDownTimer() {
		if (mIsShowingCountDownTimer) {
			int minToSec = (getRingerModeMinutesPreference() * 60);
			int hourToSec = (getRingerModeHoursPreference() * 3600);
			int countDownTime = minToSec + hourToSec;

			sendText(R.id.textViewTimer, getDurationString(countDownTime));

			sendImage(R.id.imageViewStartStop,
					R.drawable.ic_action_playback_play_green);
			if (mCounter != null) {
				mCounter.cancel(true);
				mCounter = null;
			}
			mIsShowingCountDownTimer = false;

		}
	}

	/**
	 * Splits seconds into h:m:s; for example 3725 gives 1 h, 2 min and 5 s, that is "01:02:05".
	 * Hours are not capped, so 360000 s gives "100:00:00".
	 */
	private String getDurationString(int seconds) {

		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		seconds = seconds % 60;

		return twoDigitString(hours) + ":" + twoDigitString(minutes) + ":"
				+ twoDigitString(seconds);
	}

	/**
	 * Pads values 0 to 9 with a leading zero; values of 10 and above are returned unpadded.
	 */
	private String twoDigitString(int number) {

		if (number == 0) {
			return "00";
		}

		if (number / 10 == 0) {
			return "0" + number;
		}

		return String.valueOf(number);
	}

	/**
	 * Counts down the configured duration on a background thread, one second per step, and
	 * publishes the seconds left. Only a run that finishes reaches onPostExecute and applies the
	 * target mode; a cancelled AsyncTask skips onPostExecute.
	 */
	private class CountDownTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			sendImage(R.id.imageViewStartStop,
					R.drawable.ic_action_playback_stop_red);

		}

		@Override
		protected Void doInBackground(Void... params) {

			// The duration is read once at start, so editing the preferences during a run does not
			// change that run.
			int minToSec = (getRingerModeMinutesPreference() * 60);
			int hourToSec = (getRingerModeHoursPreference() * 3600);
			int countDownTime = minToSec + hourToSec;

			// Counts from countDownTime down to 0 inclusive, so 1800 s gives 1801 one-second
			// sleeps, and the last value published is 0.
			for (int i = countDownTime; i >= 0; i--) {
				try {
					// An interrupt from cancel(true) is caught below, the loop moves on, and this
					// check then returns early and restores the full duration.
					if (isCancelled()) {
						sendImage(R.id.imageViewStartStop,
								R.drawable.ic_action_playback_play_green);
						sendText(R.id.textViewTimer,
								getDurationString(countDownTime));
						return null;
					}
					Thread.sleep(ANIMATION_DELTA_MS);
					// Progress is published after the sleep, so the first value, the full
					// duration, appears one second after the start.
					publishProgress(i);
				} catch (InterruptedException e) {
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			sendImage(R.id.imageViewStartStop,
					R.drawable.ic_action_playback_stop_red);
			sendText(R.id.textViewTimer, getDurationString(values[0]));

		}

		@Override
		protected void onPostExecute(Void result) {
			// Applies the saved target mode, then clears the finished task and restores the full
			// duration and the play icon for the next run.
			setMode(getRingerModePreference());
			mCounter = null;
			mIsShowingCountDownTimer = false;

			int minToSec = (getRingerModeMinutesPreference() * 60);
			int hourToSec = (getRingerModeHoursPreference() * 3600);
			int countDownTime = minToSec + hourToSec;

			sendText(R.id.textViewTimer, getDurationString(countDownTime));
			sendImage(R.id.imageViewStartStop,
					R.drawable.ic_action_playback_play_green);

		}

	}

	/**
	 * A Runnable that counts elapsed seconds upward and reposts itself on mHandler every second
	 * until stop() is called or mHandler is nulled. mIndex wraps from 5 back to 1.
	 */
	private class CountDownTimer extends Service implements Runnable {
		private int mIndex = 1;
		private boolean mIsStopped = false;
		private int timeCounter = 0;

		CountDownTimer() {
			mIndex = 1;
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		public void stop() {
			mIsStopped = true;
		}

		@Override
		public void run() {

			mIndex++;

			timeCounter++;

			mCountDownTime = getDurationString(timeCounter);

			if (mIndex > 4) {
				mIndex = 1;
			}

			if (!mIsStopped) {
				updateAnimation(getDurationString(timeCounter));
			}

			// Reposting requires both a live handler and no stop request; without either, the loop
			// ends after this tick.
			if (mHandler != null && !mIsStopped) {
				mHandler.postDelayed(this, ANIMATION_DELTA_MS);
			}
		}

		private void updateAnimation(final String time) {

			sendText(R.id.textViewTimer, time);
		}

	}

}
