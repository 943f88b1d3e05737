/*
 * Runs a watch-screen dialer whose keypad adds digits to a number, or letters and symbols by
 * repeated taps. The number is shown beside a live count of matching contacts, with buttons to
 * delete, call or open a contact list filtered by that number. setupClickables binds listeners to
 * the inflated layout, and onObjectClick routes watch clicks to them, which call addToNumber or
 * removeFromNumber. The text lives in numberDial, with a single space as its empty placeholder,
 * while a previewed character waits in tempDigit until a delayed runnable appends it. onResume
 * restores the saved number and draws the screen; onPause commits and saves it.
 */
package com.mitanor.smartwatch.callhandlingpro.dialer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import com.mitanor.smartwatch.callhandlingpro.R;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ControlManagerSmartWatch2;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ManagedControlExtension;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.data.HelperUtils;
import com.mitanor.smartwatch.callhandlingpro.utils.AppUtils;
import com.mitanor.smartwatch.phonebook.controls.PhoneBookListControlExtension;
import com.mitanor.smartwatch.phonebook.data.PhonebookData;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlView;
import com.sonyericsson.extras.liveware.extension.util.control.ControlViewGroup;

import java.util.LinkedHashMap;

public class DialerAdvancedControlSmartWatch2 extends ManagedControlExtension {

    private static final int MENU_ITEM_0 = 0;
    private static final int MENU_ITEM_1 = 1;
    private static final int MENU_ITEM_2 = 2;
    private static final int MENU_ITEM_3 = 3;
    private static final int MENU_ITEM_4 = 4;
    private static final int MENU_ITEM_5 = 5;

    private static final int SELECT_TOGGLER_MS = 120;

    int layoutId;
    int listViewId;

    /**
     * Resource id of the layout that onResume passes to showLayout.
     */
    private int mLayoutReference;

    /**
     * Contact cursor opened in onResume for the first count and kept open until onPause closes it.
     */
    private Cursor mListContent;

    /**
     * Contacts matching the number, as returned by getContactsSearchNumber when the screen
     * resumes; typing does not refresh it.
     */
    LinkedHashMap<String, String> mListContentHash;

    /**
     * The entered text. It starts with the placeholder space, so " 55" holds the digits 55, and it
     * is trimmed before each contact lookup.
     */
    String numberDial;

    String numberToDial;

    /**
     * Match count from the latest lookup; the search button and the lookup text open the contact
     * list only while it is above zero. It covers committed text only, since a previewed character
     * is looked up when it is committed.
     */
    int numberOfContactsFromSearch;

    AppUtils appHelper = new AppUtils();

    /**
     * Character previewed after numberDial, appended when the pending commit runs.
     */
    String tempDigit;

    /**
     * Number of taps so far on the pending key; addToNumber uses it to pick the character and
     * wraps it back to 0.
     */
    int count = 0;

    /** The key whose character is pending, or null when none is. */
    String lastKey = null;

    private ControlViewGroup mLayout = null;
    /**
     * Records which menu toggleMenu showed last; true means the text menu.
     */
    private boolean mTextMenu = false;

    Bundle[] mMenuItemsText = new Bundle[3];

    /**
     * Icon menu with a single entry, filled by initializeMenus before each display.
     */
    Bundle[] mMenuItemsIcons = new Bundle[1];

    PhonebookData contactsData = new PhonebookData(mContext);

    HelperUtils helper = new HelperUtils();

    private Handler delayUpdateHandler = new Handler();

    /**
     * Schedules runnableAbc; every new tap removes the scheduled run first, so only the latest
     * tap's commit stays pending. A Handler built with no Looper binds to the looper of the thread
     * that constructs this control.
     */
    private Handler delayAbcUpdateHandler = new Handler();

    /**
     * Commits the previewed character: appends tempDigit to numberDial and clears count and
     * lastKey so the next tap starts a fresh key. It then redraws the number and looks up the new
     * count. It runs 800 ms after the last tap, or at once from addToNumber when another key is
     * tapped.
     */
    private Runnable runnableAbc = new Runnable() {

        @Override
        public void run() {
            try {

                count = 0;
                lastKey = null;
                setNumberDial((getNumberDial() + tempDigit));

                showTextViewNumber();

                updateList(getNumberDial());

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Schedules runnableAbcRemove 300 ms after a single delete.
     */
    private Handler delayAbcRemoveUpdateHandler = new Handler();

    /**
     * Redraws the number and refreshes the match count after deletes; removeFromNumber has already
     * shortened numberDial.
     */
    private Runnable runnableAbcRemove = new Runnable() {

        @Override
        public void run() {
            try {

                showTextViewNumber();

                updateList(getNumberDial());

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    private Handler mHandler;

    /**
     * The key listeners are bound once, here, so the same parsed layout serves every resume.
     */
    public DialerAdvancedControlSmartWatch2(final Context context,
	    final String hostAppPackageName,
	    final ControlManagerSmartWatch2 controlManager, final Intent intent) {
	super(context, hostAppPackageName, controlManager, intent);
	mHandler = new Handler();

	setupClickables(context);

	getNumberDial();

    }

    public String getNumberDial() {
	return numberDial;
    }

    public void setNumberDial(String numberDial) {
	this.numberDial = numberDial;
    }

    /**
     * Saves the number in the default shared preferences under the key named by a string resource;
     * commit writes before returning, so onPause has stored it before the control goes away.
     */
    private void setNumberToDial(String wantedNumber) {

	SharedPreferences customSharedPreference = PreferenceManager
		.getDefaultSharedPreferences(mContext);
	SharedPreferences.Editor editor = customSharedPreference.edit();

	editor.putString(
		mContext.getString(R.string.preference_number_to_dial),
		wantedNumber);
	editor.commit();

    }

    /**
     * Reads the saved number back, or the placeholder space when none was stored.
     */
    private String getNumberToDial() {

	SharedPreferences customSharedPreference = PreferenceManager
		.getDefaultSharedPreferences(mContext);
	return customSharedPreference.getString(
		mContext.getString(R.string.preference_number_to_dial), " ");
    }

    public LinkedHashMap<String, String> getmListContentHash() {
	return mListContentHash;
    }

    public void setmListContentHash(
	    LinkedHashMap<String, String> mListContentHash) {
	this.mListContentHash = mListContentHash;
    }

    @Override
    public void onDestroy() {
	mHandler = null;
    }

    @Override
    public void onStart() {
	// Nothing to do.
    }

    @Override
    public void onStop() {
	// Nothing to do.
    }

    /**
     * Restores the saved number and draws the layout with the number, the background and the match
     * count, keeping the count's cursor in mListContent until onPause.
     */
    @Override
    public void onResume() {

	mLayoutReference = R.layout.dialer_advanced_control;

	setNumberDial(getNumberToDial());
	// An empty value falls back to the placeholder, because addToNumber accepts taps only while
	// the text has at least one character.
	if (getNumberDial() == null || getNumberDial().length() == 0) {
	    setNumberDial(" ");
	}

	// textview number
	Bundle firstTextView = new Bundle();
	// Each bundle pairs a view id with its first text for showLayout.
	firstTextView.putInt("layout_reference", R.id.textViewNumber);
	firstTextView.putString("text_from extension", getNumberDial());

	// The lookup uses the trimmed text, so a saved " 55" searches for "55".
	mListContent = contactsData.getContacts(false, getNumberDial().trim());
	numberOfContactsFromSearch = mListContent.getCount();

	// textview with the number of matching contacts
	Bundle secondTextView = new Bundle();
	secondTextView.putInt("layout_reference", R.id.textViewLookup);
	secondTextView.putString("text_from extension", numberOfContactsFromSearch
		+ "");

	Bundle[] data = new Bundle[] { firstTextView,
		appHelper.getBackgroundBundle(mContext), secondTextView };

	showLayout(mLayoutReference, data);

	setmListContentHash(contactsData.getContactsSearchNumber(getNumberDial()));

    }

    /**
     * Counts the contacts matching the given text and closes the cursor at once, since only the
     * count is kept. It then sends the count to the lookup view; a failing lookup is printed and
     * leaves the previous count.
     */
    private void updateList(String string) {

	try {

	    Cursor contacts = contactsData.getContacts(false, string.trim());
	    numberOfContactsFromSearch = contacts.getCount();
	    contacts.close();

	    sendText(R.id.textViewLookup, numberOfContactsFromSearch + "");

	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    @Override
    public void onPause() {

	// A character still pending is committed so that it is saved. The delayed work is dropped, as
	// onResume shows the number and the count again.
	commitPendingCharacter();
	delayAbcRemoveUpdateHandler.removeCallbacks(runnableAbcRemove);

	// Saving after the commit stores the full text, including a character that was still
	// previewed.
	setNumberToDial(getNumberDial());

	// Guarded because the cursor exists only once onResume has run.
	if (mListContent != null && !mListContent.isClosed())
	    mListContent.close();
    }

    @Override
    public void onTouch(final ControlTouchEvent event) {
	event.getAction();
    }

    /**
     * Hands each watch click to the matching view in mLayout, which calls the listener bound in
     * setupClickables; a reference of -1 names no view and is ignored.
     */
    @Override
    public void onObjectClick(final ControlObjectClickEvent event) {
	// click type 0 is a short click, 1 a long click
	if (event.getClickType() == 0) {
	    if (event.getLayoutReference() != -1) {
		mLayout.onClick(event.getLayoutReference());
	    }
	} else if (event.getClickType() == 1) {
	    if (event.getLayoutReference() != -1) {
		mLayout.onLongClick(event.getLayoutReference());
	    }
	}
    }

    /**
     * Shows the icon menu when the text menu was shown last and the text menu otherwise, then
     * flips the flag so calls alternate.
     */
    private void toggleMenu() {
	if (mTextMenu) {
	    showMenu(mMenuItemsIcons);
	} else {
	    showMenu(mMenuItemsText);
	}
	mTextMenu = !mTextMenu;
    }

    /**
     * Commits the character still pending, if any, without showing it or looking it up; the
     * caller refreshes.
     */
    private void commitPendingCharacter() {
	if (lastKey != null) {
	    // Cancelling first keeps runnableAbc from appending the same character a second time
	    // later.
	    delayAbcUpdateHandler.removeCallbacks(runnableAbc);
	    setNumberDial(getNumberDial() + tempDigit);
	    count = 0;
	    lastKey = null;
	}
    }

    private void showTextViewNumber() {

	// Text of 20 or more characters, the placeholder included, is not sent, so the view keeps its
	// previous text.
	if (getNumberDial().length() >= 0 && getNumberDial().length() < 20) {

	    // Restores the placeholder when a delete removed the last character, as when " " is
	    // shortened to "".
	    if (getNumberDial() == null || getNumberDial().length() == 0) {
		setNumberDial(" ");
	    }

	    sendText(R.id.textViewNumber, getNumberDial());

	}

    }

    /**
     * Multi-tap input. Each tap of the same key within 800 ms cancels the pending commit and
     * replaces the previewed character; a tap on another key first commits it through runnableAbc.
     * Example: on key 2, taps give "2", "a", "b", "c", then "2" again.
     */
    private void addToNumber(String string) {

	// A different key commits the pending character synchronously, so tapping 2 then 3 quickly
	// gives " 23" instead of dropping the 2.
	if (lastKey != null && !lastKey.equals(string)) {
	    delayAbcUpdateHandler.removeCallbacks(runnableAbc);
	    runnableAbc.run();
	}

	// update number
	if (getNumberDial().length() > 0 && getNumberDial().length() < 20) {

	    if (delayAbcUpdateHandler != null) {
		delayAbcUpdateHandler.removeCallbacks(runnableAbc);
	    }
	    lastKey = string;

	    int choice;
	    try {
		choice = Integer.parseInt(string);
	    } catch (NumberFormatException e) {
		// symbols like "*", "#" and "+" are added as they are
		choice = -1;
		tempDigit = string;
	    }

	    // count picks the character: 0 is the digit itself and higher counts its letters or
	    // symbols, wrapping to 0 once the key's list runs out.
	    switch (choice) {
	    case 0:

		// Key 0 cycles through two values, the digit and a space, so a third tap shows "0" again.
		if (count > 1) {
		    count = 0;
		}
		switch (count) {
		case 0: {
		    tempDigit = "0";
		    break;
		}
		case 1: {
		    tempDigit = " ";
		    break;
		}

		default:
		    break;

		}
		break;
	    case 1:

		// Key 1 cycles through the digit and three symbols: "1", "+", "#", "*", then "1" on the
		// fifth tap.
		if (count > 3) {
		    count = 0;
		}

		switch (count) {
		case 0: {
		    tempDigit = "1";
		    break;
		}
		case 1: {
		    tempDigit = "+";
		    break;
		}
		case 2: {
		    tempDigit = "#";
		    break;
		}
		case 3: {
		    tempDigit = "*";
		    break;
		}

		default:
		    break;

		}
		break;
	    case 2:

		if (count > 3) {
		    count = 0;
		}

		switch (count) {
		case 0: {
		    tempDigit = "2";
		    break;
		}
		case 1: {
		    tempDigit = "a";
		    break;
		}
		case 2: {
		    tempDigit = "b";
		    break;
		}
		case 3: {
		    tempDigit = "c";
		    break;
		}

		default:
		    break;

		}
		break;
	    case 3:

		if (count > 3) {
		    count = 0;
		}

		switch (count) {
		case 0: {
		    tempDigit = "3";
		    break;
		}
		case 1: {
		    tempDigit = "d";
		    break;
		}
		case 2: {
		    tempDigit = "e";
		    break;
		}
		case 3: {
		    tempDigit = "f";
		    break;
		}

		default:
		    break;

		}
		break;
	    case 4:

		if (count > 3) {
		    count = 0;
		}

		switch (count) {
		case 0: {
		    tempDigit = "4";
		    break;
		}
		case 1: {
		    tempDigit = "g";
		    break;
		}
		case 2: {
		    tempDigit = "h";
		    break;
		}
		case 3: {
		    tempDigit = "i";
		    break;
		}

		default:
		    break;

		}
		break;
	    case 5:

		if (count > 3) {
		    count = 0;
		}

		switch (count) {
		case 0: {
		    tempDigit = "5";
		    break;
		}
		case 1: {
		    tempDigit = "j";
		    break;
		}
		case 2: {
		    tempDigit = "k";
		    break;
		}
		case 3: {
		    tempDigit = "l";
		    break;
		}

		default:
		    break;

		}
		break;
	    case 6:

		if (count > 3) {
		    count = 0;
		}

		switch (count) {
		case 0: {
		    tempDigit = "6";
		    break;
		}
		case 1: {
		    tempDigit = "m";
		    break;
		}
		case 2: {
		    tempDigit = "n";
		    break;
		}
		case 3: {
		    tempDigit = "o";
		    break;
		}

		default:
		    break;

		}
		break;
	    case 7:

		// Keys 7 and 9 have five values, so the reset comes at count 5: taps give 7, p, q, r, s,
		// then 7.
		if (count > 4) {
		    count = 0;
		}

		switch (count) {
		case 0: {
		    tempDigit = "7";
		    break;
		}
		case 1: {
		    tempDigit = "p";
		    break;
		}
		case 2: {
		    tempDigit = "q";
		    break;
		}
		case 3: {
		    tempDigit = "r";
		    break;
		}
		case 4: {
		    tempDigit = "s";
		    break;
		}

		default:
		    break;

		}
		break;
	    case 8:

		if (count > 3) {
		    count = 0;
		}

		switch (count) {
		case 0: {
		    tempDigit = "8";
		    break;
		}
		case 1: {
		    tempDigit = "t";
		    break;
		}
		case 2: {
		    tempDigit = "u";
		    break;
		}
		case 3: {
		    tempDigit = "v";
		    break;
		}

		default:
		    break;

		}
		break;
	    case 9:

		if (count > 4) {
		    count = 0;
		}

		switch (count) {
		case 0: {
		    tempDigit = "9";
		    break;
		}
		case 1: {
		    tempDigit = "w";
		    break;
		}
		case 2: {
		    tempDigit = "x";
		    break;
		}
		case 3: {
		    tempDigit = "y";
		    break;
		}
		case 4: {
		    tempDigit = "z";
		    break;
		}

		default:
		    break;

		}
		break;

	    // Symbols take this path and keep the tempDigit set by the parse failure; count picks
	    // nothing for them.
	    default:
		break;

	    }

	    // Previews the text with the candidate character without changing numberDial; only the
	    // commit stores it.
	    if (getNumberDial().length() >= 0 && getNumberDial().length() < 20)
		sendText(R.id.textViewNumber, (getNumberDial() + tempDigit));

	    // count is also incremented for symbols; a new key starts again at 0.
	    count++;

	    // commit the chosen character after a short pause
	    delayAbcUpdateHandler.postDelayed(runnableAbc, 800);

	} else {
	    // The tap is refused with a vibration when the number is full.
	    startVibrator(200, 100, 1);

	}
    }

    /**
     * Deleting acts on numberDial at once, after a pending character is committed. The match
     * count is refreshed 300 ms after the last delete, so rapid deletes cause one lookup. The
     * remove-all path looks up at once.
     */
    private void removeFromNumber(boolean removeAll) {
	// remove number
	getNumberDial();
	// Committing first makes a delete remove the character just typed: " 5" with "a" previewed
	// becomes " 5a", then " 5".
	commitPendingCharacter();

	if (delayAbcRemoveUpdateHandler != null) {
	    // Restarting the timer on each delete is what merges rapid deletes into one lookup.
	    delayAbcRemoveUpdateHandler.removeCallbacks(runnableAbcRemove);
	}

	if (removeAll) {

	    startVibrator(300, 100, 2);

	    // Clearing resets to the placeholder, not to an empty string.
	    setNumberDial(" ");

	    showTextViewNumber();

	    updateList(getNumberDial());

	} else {
	    if (getNumberDial().length() >= 0) {
		try {
		    // Removes the last character; deleting from " " leaves "", which showTextViewNumber
		    // turns back into " ". On an empty string substring throws, and the catch leaves the
		    // number unchanged.
		    setNumberDial(getNumberDial().substring(0,
			    getNumberDial().length() - 1));

		    showTextViewNumber();

		} catch (Exception e) {
		    // no need to handle Exception if any length exception
		}

	    } else {

		startVibrator(150, 100, 2);

		setNumberDial(" ");
		showTextViewNumber();

	    }

	    delayAbcRemoveUpdateHandler.postDelayed(runnableAbcRemove, 300);
	}
    }

    /**
     * Dials through ACTION_CALL with a tel URI; FLAG_ACTIVITY_NEW_TASK lets the start work from a
     * context that is not an Activity. If no activity handles the call, the exception is swallowed
     * and nothing happens.
     */
    private void call(String numberToDial) {
	try {
	    Intent callIntent = new Intent(Intent.ACTION_CALL);
	    callIntent.setData(Uri.fromParts("tel", numberToDial, null));
	    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	    mContext.startActivity(callIntent);

	} catch (ActivityNotFoundException ex) {

	}

    }

    /**
     * Inflates the same layout onResume shows and parses it into mLayout, so watch clicks can be
     * matched to these views by id. Keys 1, 7 and 0 also take a long click for "*", "#" and "+",
     * and a long click on delete clears the number.
     */
    private void setupClickables(final Context context) {
	final LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	final View layout = inflater.inflate(R.layout.dialer_advanced_control, null);
	mLayout = parseLayout(layout);

	if (mLayout != null) {

	    ControlView oneButton = mLayout
		    .findViewById(R.id.ImageView1);
	    oneButton
		    .setOnClickListener(new ControlView.OnClickListener() {

			@Override
			public void onClick() {
			    addToNumber("1");
			}

		    });

	    oneButton
		    .setOnLongClickListener(new ControlView.OnLongClickListener() {

			@Override
			public void onLongClick() {
			    // A long click arrives as its own symbol key, so it commits any character pending
			    // from a short tap on the same button.
			    addToNumber("*");
			}
		    });

	    ControlView twoButton = mLayout
		    .findViewById(R.id.ImageView2);
	    twoButton
		    .setOnClickListener(new ControlView.OnClickListener() {

			@Override
			public void onClick() {
			    addToNumber("2");
			}

		    });

	    ControlView threeButton = mLayout
		    .findViewById(R.id.ImageView3);
	    threeButton
		    .setOnClickListener(new ControlView.OnClickListener() {

			@Override
			public void onClick() {
			    addToNumber("3");
			}

		    });

	    ControlView fourButton = mLayout
		    .findViewById(R.id.ImageView4);
	    fourButton
		    .setOnClickListener(new ControlView.OnClickListener() {

			@Override
			public void onClick() {
			    addToNumber("4");
			}

		    });

	    ControlView fiveButton = mLayout
		    .findViewById(R.id.ImageView5);
	    fiveButton
		    .setOnClickListener(new ControlView.OnClickListener() {

			@Override
			public void onClick() {
			    addToNumber("5");
			}

		    });

	    ControlView sixButton = mLayout
		    .findViewById(R.id.ImageView6);
	    sixButton
		    .setOnClickListener(new ControlView.OnClickListener() {

			@Override
			public void onClick() {
			    addToNumber("6");
			}

		    });

	    ControlView sevenButton = mLayout
		    .findViewById(R.id.imageView7);
	    sevenButton
		    .setOnClickListener(new ControlView.OnClickListener() {

			@Override
			public void onClick() {
			    addToNumber("7");
			}

		    });

	    sevenButton
		    .setOnLongClickListener(new ControlView.OnLongClickListener() {

			@Override
			public void onLongClick() {
			    addToNumber("#");
			}
		    });

	    ControlView eightButton = mLayout
		    .findViewById(R.id.ImageView8);
	    eightButton
		    .setOnClickListener(new ControlView.OnClickListener() {

			@Override
			public void onClick() {
			    addToNumber("8");
			}

		    });

	    ControlView nineButton = mLayout
		    .findViewById(R.id.ImageView9);
	    nineButton
		    .setOnClickListener(new ControlView.OnClickListener() {

			@Override
			public void onClick() {
			    addToNumber("9");
			}

		    });

	    ControlView zeroButton = mLayout
		    .findViewById(R.id.ImageView0);
	    zeroButton
		    .setOnClickListener(new ControlView.OnClickListener() {

			@Override
			public void onClick() {
			    addToNumber("0");
			}

		    });

	    zeroButton
		    .setOnLongClickListener(new ControlView.OnLongClickListener() {

			@Override
			public void onLongClick() {
			    addToNumber("+");
			}
		    });

	    ControlView deleteButton = mLayout
		    .findViewById(R.id.ImageViewDelete);
	    deleteButton
		    .setOnClickListener(new ControlView.OnClickListener() {

			@Override
			public void onClick() {
			    removeFromNumber(false);
			}

		    });

	    deleteButton
		    .setOnLongClickListener(new ControlView.OnLongClickListener() {

			@Override
			public void onLongClick() {
			    removeFromNumber(true);
			}

		    });

	    ControlView callButton = mLayout
		    .findViewById(R.id.ImageViewCall);
	    callButton
		    .setOnClickListener(new ControlView.OnClickListener() {

			@Override
			public void onClick() {
			    // The placeholder alone trims to nothing, so an empty number is never called.
			    if (getNumberDial().trim().length() > 0) {

				call(getNumberDial());

				// The display goes back to the placeholder.
				setNumberDial(" ");
				showTextViewNumber();

			    }

			}

		    });

	    ControlView doSearchButton = mLayout
		    .findViewById(R.id.ImageViewSearch);
	    doSearchButton
		    .setOnClickListener(new ControlView.OnClickListener() {

			@Override
			public void onClick() {

			    // The count can lag the text: it is refreshed when a character commits and 300 ms
			    // after a delete. The list receives the untrimmed text.
			    if (numberOfContactsFromSearch > 0) {
				Intent intent = new Intent(
					mContext,
					PhoneBookListControlExtension.class);
				intent.putExtra(PhoneBookListControlExtension.EXTRA_SEARCH_CONTACTS,
					getNumberDial());
				mControlManager.startControl(intent);
			    }

			}

		    });

	    ControlView searchLookupText = mLayout
		    .findViewById(R.id.textViewLookup);
	    searchLookupText
		    .setOnClickListener(new ControlView.OnClickListener() {

			@Override
			public void onClick() {

			    if (numberOfContactsFromSearch > 0) {
				Intent intent = new Intent(
					mContext,
					PhoneBookListControlExtension.class);
				intent.putExtra(PhoneBookListControlExtension.EXTRA_SEARCH_CONTACTS,
					getNumberDial());
				mControlManager.startControl(intent);
			    }

			}

		    });

	}
    }

    /**
     * Rebuilds the single icon entry on each call, with MENU_ITEM_0 as its id and the numpad
     * drawable passed as a URI string.
     */
    private void initializeMenus() {
	mMenuItemsIcons[0] = new Bundle();
	mMenuItemsIcons[0].putInt("menuItemId", MENU_ITEM_0);
	mMenuItemsIcons[0].putString("menuItemIcon", ExtensionUtils
		.getUriString(mContext, R.drawable.start_numpad));

    }

    /**
     * Flips the stored dialer layout preference between 0 and 1, written as a string, then starts
     * DialerControlSmartWatch2.
     */
    @Override
    public void onMenuItemSelected(final int menuItem) {

	if (menuItem == MENU_ITEM_0) {

	    // switch the dialer layout preference and open the other dialer
	    String newMode = "";

	    if (appHelper.getDialerLayoutPreference(mContext) == 0) {
		newMode = "1";
	    } else {
		newMode = "0";
	    }
	    appHelper.setDialerLayoutPreference(mContext, newMode);

	    Intent intent = new Intent(mContext, DialerControlSmartWatch2.class);
	    mControlManager.startControl(intent, false);

	}
    }

    @Override
    public void onKey(final int action, final int keyCode, final long timeStamp) {
	// show the menu when key code 8 is released (action 1)
	if ((action == 1) && (keyCode == 8)) {
	    // The menu is rebuilt right before display, as initializeMenus is the only code that fills
	    // mMenuItemsIcons.
	    initializeMenus();
	    showMenu(mMenuItemsIcons);
	}
    }

    /**
     * A simple runnable that sends an image to a control object.
     */
    private class SelectToggler implements Runnable {
	/**
	 * Target view and image resource are fixed when the runnable is built, so it can be posted and
	 * run later.
	 */
	private int mLayoutReference;
	private int mResourceId;

	SelectToggler(final int layoutReference, final int resourceId) {
	    mLayoutReference = layoutReference;
	    mResourceId = resourceId;
	}

	@Override
	public void run() {
	    sendImage(mLayoutReference, mResourceId);
	}
    }

}
