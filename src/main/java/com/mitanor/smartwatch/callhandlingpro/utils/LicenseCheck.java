package com.mitanor.smartwatch.callhandlingpro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.mitanor.smartwatch.callhandlingpro.extension.LicenseEventCallBack;

public class LicenseCheck {
	// Generate your own 20 random bytes, and put them here.
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	static boolean licensed = true;
	static boolean didCheck = false;
	static boolean checkingLicense = false;
	static LicenseEventCallBack licenseEventCallBack = null;
	SharedPreferences prefs;
	public LicenseEventCallBack getLicenseEventCallBack() {
		return licenseEventCallBack;
	}
	/**
	 * Writes the static field, so it replaces the listener for all instances. It must be set
	 * before construction for the listener to get the constructor's notification.
	 */
	public void setLicenseEventCallBack(LicenseEventCallBack licenseEventCallBack) {
		LicenseCheck.licenseEventCallBack = licenseEventCallBack;
	}

	LicenseChecker mChecker;

	// A handler on the UI thread.
	Handler mHandler = new Handler();
	LicenseCheckerCallback mLicenseCheckerCallback;

	/**
	 * Clears didCheck and raises checkingLicense before checkAccess, which reports its result
	 * asynchronously through mLicenseCheckerCallback.
	 */
	protected void doCheck() {
		didCheck = false;
		checkingLicense = true;
		mChecker.checkAccess(mLicenseCheckerCallback);

	}

	public LicenseCheck(Context mContext) {
		String deviceId = Settings.Secure.getString(
				mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		Policy policy = new ServerManagedPolicy(mContext, new AESObfuscator(
				SALT, mContext.getPackageName(), deviceId));

		// Construct the LicenseCheckerCallback. The library calls this when done.
		mLicenseCheckerCallback = new MyLicenseCheckerCallback();

		// Construct the LicenseChecker with a Policy.
		mChecker = new LicenseChecker(mContext, policy,
				BASE64_PUBLIC_KEY);
		// The listener is sent "LICENSE_DONTALLOW" with code 1 before the check is started.
		if (licenseEventCallBack != null) {
			licenseEventCallBack.notifyLicenceStatus("LICENSE_DONTALLOW",
					1);
		}
		doCheck();
	}

	public class MyLicenseCheckerCallback implements LicenseCheckerCallback {

		@Override
		public void allow(int reason) {

		}

		@Override
		public void dontAllow(int reason) {

		}

		@Override
		public void applicationError(int errorCode) {

		}

	}
}
