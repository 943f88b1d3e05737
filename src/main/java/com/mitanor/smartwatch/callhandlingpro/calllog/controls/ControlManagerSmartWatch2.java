/*
 * Acts as the one control extension the host sees for SmartWatch 2 and passes every lifecycle call
 * and event to whichever managed control is current. Controls are built by reflection from an
 * intent's class. startControl swaps them: the old control is paused and then either pushed on a
 * stack or stopped and destroyed. A released back key pops that stack, unless the current
 * control's intent says it handles back itself. The start control is created in the constructor
 * but only starts once the host calls onStart and onResume.
 */
package com.mitanor.smartwatch.callhandlingpro.calllog.controls;

import android.content.Context;
import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import java.util.Stack;

/**
 * Runs the SmartWatch 2 controls of one host app: shows one control at a time, hands it the
 * host's events and keeps the controls it came from for the back key.
 */
public class ControlManagerSmartWatch2 extends ControlExtension {

	/** Released back key, as the host reports it. */
	private static final int ACTION_RELEASE = 1;
	private static final int KEY_BACK = 7;

	/**
	 * Controls on this stack were paused but not stopped, so back only has to resume them.
	 */
	private final Stack<ManagedControlExtension> mHistory = new Stack<ManagedControlExtension>();

	private ManagedControlExtension mCurrentControl;

	public ControlManagerSmartWatch2(Context context, String hostAppPackageName) {
		super(context, hostAppPackageName);
		mCurrentControl = createControl(new Intent(context, StartControlExtension.class));
	}

	public void startControl(Intent intent) {
		startControl(intent, true);
	}

	/**
	 * Pauses the shown control and keeps it for the back key, unless addToHistory is false or its
	 * intent asks for no history; then starts and resumes the control the intent names.
	 */
	public void startControl(Intent intent, boolean addToHistory) {
		ManagedControlExtension previous = mCurrentControl;
		previous.onPause();
		// A control whose intent sets EXTENSION_NO_HISTORY never goes on the stack, so back skips
		// over it to the control before it.
		if (addToHistory && !previous.getIntent().getBooleanExtra(ManagedControlExtension.EXTENSION_NO_HISTORY, false)) {
			mHistory.push(previous);
		} else {
			// A control that is not kept is stopped and destroyed here, because nothing else will
			// end its lifecycle.
			previous.onStop();
			previous.onDestroy();
		}
		mCurrentControl = createControl(intent);
		mCurrentControl.onStart();
		mCurrentControl.onResume();
	}

	/**
	 * Creates the control named by the intent's class with (Context, String, ControlManagerSmartWatch2, Intent).
	 */
	private ManagedControlExtension createControl(Intent intent) {
		// The intent must name its class explicitly, and that class needs a public constructor
		// with exactly these four parameter types. A missing class, a wrong constructor or an
		// exception thrown inside the constructor all come out as IllegalArgumentException.
		try {
			return (ManagedControlExtension) Class.forName(intent.getComponent().getClassName())
					.getConstructor(Context.class, String.class, ControlManagerSmartWatch2.class, Intent.class)
					.newInstance(mContext, mHostAppPackageName, this, intent);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("No control for: " + intent, e);
		}
	}

	/**
	 * Returns to the previous control; with none left, asks the host to stop the extension.
	 */
	private void back() {
		// With an empty stack the current control stays shown, and the host is asked to stop the
		// whole extension.
		if (mHistory.isEmpty()) {
			stopRequest();
			return;
		}
		mCurrentControl.onPause();
		mCurrentControl.onStop();
		mCurrentControl.onDestroy();
		mCurrentControl = mHistory.pop();
		// The popped control was only paused when it was pushed, so onResume alone brings it back.
		mCurrentControl.onResume();
	}

	@Override
	public void onStart() {
		mCurrentControl.onStart();
	}

	@Override
	public void onResume() {
		mCurrentControl.onResume();
	}

	@Override
	public void onPause() {
		mCurrentControl.onPause();
	}

	@Override
	public void onStop() {
		mCurrentControl.onStop();
	}

	@Override
	public void onDestroy() {
		mCurrentControl.onDestroy();
		// Controls on the stack were paused but never stopped, and here they only get onDestroy.
		while (!mHistory.isEmpty()) {
			mHistory.pop().onDestroy();
		}
	}

	@Override
	public void onKey(int action, int keyCode, long timeStamp) {
		// Only the release of back is caught here. The press of back, all other keys, and back on
		// a control that overrides it all go to the current control.
		if (action == ACTION_RELEASE && keyCode == KEY_BACK
				&& !mCurrentControl.getIntent().getBooleanExtra(ManagedControlExtension.EXTENSION_OVERRIDES_BACK, false)) {
			back();
		} else {
			mCurrentControl.onKey(action, keyCode, timeStamp);
		}
	}

	@Override
	public void onTouch(ControlTouchEvent event) {
		mCurrentControl.onTouch(event);
	}

	@Override
	public void onObjectClick(ControlObjectClickEvent event) {
		mCurrentControl.onObjectClick(event);
	}

	@Override
	public void onRequestListItem(int layoutReference, int listItemPosition) {
		mCurrentControl.onRequestListItem(layoutReference, listItemPosition);
	}

	@Override
	public void onListItemSelected(ControlListItem listItem) {
		mCurrentControl.onListItemSelected(listItem);
	}

	@Override
	public void onListItemClick(ControlListItem listItem, int clickType, int itemLayoutReference) {
		mCurrentControl.onListItemClick(listItem, clickType, itemLayoutReference);
	}

	@Override
	public void onListRefreshRequest(int layoutReference) {
		mCurrentControl.onListRefreshRequest(layoutReference);
	}

	@Override
	public void onMenuItemSelected(int menuItem) {
		mCurrentControl.onMenuItemSelected(menuItem);
	}
}
