/*
 * Runs a multi-tap letter keypad on the watch. Each press from the watch reaches onObjectClick,
 * which hands it to the layout parsed in setupClickables, whose listeners call addToNumber,
 * removeFromNumber or call. The typed text lives in numberDial, with one character held in
 * tempDigit until a one-second timer, another key or a lifecycle step commits it. onPause saves
 * numberDial in the default shared preferences, and onResume reads it back and redraws the number,
 * the background and the contact-match count. Every Handler here is made without a Looper
 * argument, so its runnables run on the thread that built the control.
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

public class DialerAbcControlSmartWatch2 extends ManagedControlExtension {

	private final static int SELECT_TOGGLER_MS = 120;
	private static final int MENU_ITEM_0 = 0;
	private static final int MENU_ITEM_1 = 1;
	private static final int MENU_ITEM_2 = 2;
	private static final int MENU_ITEM_3 = 3;
	private static final int MENU_ITEM_4 = 4;
	private static final int MENU_ITEM_5 = 5;
	private int mLayoutReference;
	private Cursor mListContent;
	String numberDial;
	String numberToDial;
	/**
	 * Multi-tap state: tempDigit is the shown but uncommitted character, count is how many times
	 * the same key has been pressed in a row, and lastDigit is that key, or -1 when nothing is
	 * pending.
	 */
	String tempDigit;
	AppUtils appHelper = new AppUtils();
	int count = 0;
	int lastDigit = -1;
	private ControlViewGroup mLayout = null;
	private boolean mTextMenu = false;
	Bundle[] mMenuItemsText = new Bundle[3];
	Bundle[] mMenuItemsIcons = new Bundle[1];
	int layoutId, listViewId;
	PhonebookData contactsData = new PhonebookData(mContext);
	HelperUtils helper = new HelperUtils();
	/** The Handler to update the search result count */
	private Handler delayUpdateHandler = new Handler();
	/** The Handler to commit a pending keypad character */
	private Handler delayAbcUpdateHandler = new Handler();
	/** The Handler to refresh after removing a character */
	private Handler delayAbcRemoveUpdateHandler = new Handler();
	private Handler showTextUpdateHandler = new Handler();
	/** The Number of contacts from search */
	String numberOfContactsFromSearch = "";

	private Runnable runnableShowText = new Runnable() {
		@Override
		public void run() {
		}
	};

	private Handler mHandler = new Handler();

	/**
	 * Parses the keypad layout and binds its listeners. numberDial stays null here and is first
	 * set in onResume, so onResume must run before any key press, because the key handlers read
	 * its length.
	 */
	public DialerAbcControlSmartWatch2(Context context,
			String hostAppPackageName, ControlManagerSmartWatch2 controlManager, Intent intent) {
		super(context, hostAppPackageName, controlManager, intent);
		
		setupClickables(context);
		getNumberDial();
	}

	public String getNumberDial() {
		return numberDial;
	}

	public void setNumberDial(String numberDial) {
		this.numberDial = numberDial;
	}

	private void setNumberToDialAbc(String phoneNumber) {
		// Store the number to dial
		SharedPreferences customSharedPreference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = customSharedPreference.edit();
		// commit() writes synchronously, so the value is stored by the time onPause returns.
		editor.putString(
				mContext.getString(R.string.preference_number_to_dial_abc),
				phoneNumber);
		editor.commit();
	}

	private String getNumberToDialAbc() {
		// Read the stored number to dial
		SharedPreferences customSharedPreference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Falls back to a single space when nothing was saved, the same placeholder the rest of
		// the class uses for an empty number.
		return customSharedPreference
				.getString(
						mContext.getString(R.string.preference_number_to_dial_abc),
						" ");
	}

	/*
	 * Lifecycle methods - start
	 */

	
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
		mLayoutReference = R.layout.dialer_abc_control;

		// Get the Number to Dial
		setNumberDial(getNumberToDialAbc());
		// A saved empty string becomes the single-space placeholder. addToNumber only accepts keys
		// while the length is above zero, so without the space the first press would only vibrate.
		if (getNumberDial() == null || getNumberDial().length() == 0) {
			setNumberDial(" ");
		}

		Bundle numberBundle = new Bundle();
		numberBundle.putInt("layout_reference",
				R.id.textViewNumber);
		numberBundle.putString("text_from extension", getNumberDial());

		// The match count is fetched only when search is enabled; otherwise the lookup field shows
		// whatever numberOfContactsFromSearch last held, which is initially empty.
		if(appHelper.getShowDialerSearchPreference(mContext)) {
			numberOfContactsFromSearch = contactsData.getContactsCountAbc(false, getNumberDial().trim());			
		}
		Bundle lookupBundle = new Bundle();
		lookupBundle.putInt("layout_reference",
				R.id.textViewLookup);
		lookupBundle.putString("text_from extension", ""+numberOfContactsFromSearch);

		// The three bundles fill the number text, the background and the lookup text of the layout
		// shown next.
		Bundle[] data = new Bundle[3];

		data[0] = numberBundle;
		if(appHelper.getBackgroundLayoutPreference(mContext) == 1) {
			data[1] = appHelper.getBackgroundBundleWhite(mContext);
		} else {
			data[1] = appHelper.getBackgroundBundle(mContext);
		}
		data[2] = lookupBundle;
		
		
		showLayout(mLayoutReference, data);
	}

	private  void updateList(String searchString) {
		try {
			if (appHelper.getShowDialerSearchPreference(mContext)) {
				// Posts the count refresh to run on the handler's thread later instead of at once.
				delayUpdateHandler.post(runnable);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Updates the search result count */
	private Runnable runnable = new Runnable() {
		public void run() {
			try {
				// trim() drops the leading placeholder space before counting matches; any failure
				// is only logged.
				numberOfContactsFromSearch = contactsData.getContactsCountAbc(false, getNumberDial().trim());
				sendText(R.id.textViewLookup,""+numberOfContactsFromSearch);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	/**
	 * The number is saved here so that onResume can show it again when the control returns. A
	 * character still pending is committed first, and the delayed refreshes are dropped, as
	 * onResume shows the number and the count again.
	 */
	@Override
	public void onPause() {
		// Do any cleanup necessary when the control is not active
		commitPendingCharacter();
		delayAbcRemoveUpdateHandler.removeCallbacks(runnableAbcRemove);
		delayUpdateHandler.removeCallbacks(runnable);

		setNumberToDialAbc(getNumberDial());

		if (mListContent != null && !mListContent.isClosed())
			mListContent.close();
	}

	/*
	 * Lifecycle methods - end
	 */

	/*
	 * Touch and click events - start
	 */
	@Override
	public void onTouch(final ControlTouchEvent event) {
		event.getAction();
	}

	@Override
	public void onObjectClick(ControlObjectClickEvent event) {
		// Click type 0 is routed as a short press and 1 as a long press, by layout reference, to
		// the listeners registered in setupClickables; a reference of -1 is ignored.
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

	/*
	 * Touch and click events - end
	 */

	private void toggleMenu() {
		// Shows one menu and then flips mTextMenu, so successive calls alternate between the icon
		// menu and the text menu.
		if (mTextMenu) {
			showMenu(mMenuItemsIcons);
		} else {
			showMenu(mMenuItemsText);
		}

		mTextMenu = !mTextMenu;
	}



	/**
	 * When run, sends one drawable resource to one layout reference of the watch layout.
	 */
	private class SelectToggler implements Runnable {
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

	
	private void showTextViewNumber() {
		// Only numbers shorter than 20 characters are sent. An empty number is first replaced by
		// the space placeholder, which is why erasing the last character leaves " " rather than
		// "".
		if (getNumberDial().length() >= 0 &&  getNumberDial().length() < 20) {
			if (getNumberDial() == null || getNumberDial().length() == 0) {
				setNumberDial(" ");
				sendText(R.id.textViewNumber, getNumberDial());
			} else {
				sendText(R.id.textViewNumber, getNumberDial());
			}
		}
		
	}
	/**
	 * Handle number add abc
	 */
	private Runnable runnableAbc = new Runnable() {
		public void run() {

			try {
				// Runs 1000 ms after the last key press: it clears the multi-tap state, appends
				// the pending character, shows the result and refreshes the match count.
				count = 0;
				lastDigit = -1;
				setNumberDial(getNumberDial()+tempDigit);
				showTextViewNumber();
				updateList(getNumberDial());

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	/**
	 * Multi-tap input: repeated presses of the same key cycle through its
	 * characters; the pending character is committed after a short delay
	 * or when another key is pressed.
	 */
	private void addToNumber(String digit) {
		// The number, including its leading space, must hold 1 to 14 characters, or the key is
		// refused with a vibration. Starting from " ", that allows 14 typed characters.
		if (getNumberDial().length() > 0 && getNumberDial().length() < 15) {
			if (delayAbcUpdateHandler != null) {
				// Cancels the pending commit timer, so a quick repeat of the same key keeps
				// cycling instead of committing.
				delayAbcUpdateHandler.removeCallbacks(runnableAbc);
			}
			// A long press gives a symbol ("*", "#" or "+"), a key of its own that is added as it is.
			int key = Character.isDigit(digit.charAt(0)) ? Integer.parseInt(digit) : digit.charAt(0);
			if (lastDigit >= 0) {
				// Pressing a different key commits the previous pending character at once and
				// restarts the cycle at the new key's first character.
				if(key != lastDigit) {
					setNumberDial(getNumberDial()+tempDigit);
					showTextViewNumber();
					count = 0;
				}
			}
			
			// Each key wraps its count back to 0 past its last character. For key 2, presses give
			// a, b and c, then count 3 is reset to 0 and gives a again. Keys 7 and 9 hold four
			// characters and wrap past count 3.
			switch(key) {
				case 0:
					if (count > 2) {
						count = 0;
					}
					switch(count) {
						case 0:
							tempDigit = "å";
							break;
						case 1:
							tempDigit = "ä";
							break;
						case 2:
							tempDigit = "ö";
					}
					break;
				case 1:
					if (count > 2) {
						count = 0;
					}
					switch(count) {
						case 0:
							tempDigit = "+";
							break;
						case 1:
							tempDigit = "#";
							break;
						case 2:
							tempDigit = "*";
					}
					break;
					
				case 2:
					if (count > 2) {
						count = 0;
					}
					switch(count) {
						case 0:
							tempDigit = "a";
							break;
						case 1:
							tempDigit = "b";
							break;
						case 2:
							tempDigit = "c";
					}
					break;
					
				case 3:
					if (count > 2) {
						count = 0;
					}
					switch(count) {
						case 0:
							tempDigit = "d";
							break;
						case 1:
							tempDigit = "e";
							break;
						case 2:
							tempDigit = "f";
					}
					break;
				
				case 4:
					if (count > 2) {
						count = 0;
					}
					switch(count) {
						case 0:
							tempDigit = "g";
							break;
						case 1:
							tempDigit = "h";
							break;
						case 2:
							tempDigit = "i";
					}
					break;
					
				case 5:
					if (count > 2) {
						count = 0;
					}
					switch(count) {
						case 0:
							tempDigit = "j";
							break;
						case 1:
							tempDigit = "k";
							break;
						case 2:
							tempDigit = "l";
					}
					break;
					
				case 6:
					if (count > 2) {
						count = 0;
					}
					switch(count) {
						case 0:
							tempDigit = "m";
							break;
						case 1:
							tempDigit = "n";
							break;
						case 2:
							tempDigit = "o";
					}
					break;
				
				case 7:
					if (count > 3) {
						count = 0;
					}
					switch(count) {
						case 0:
							tempDigit = "p";
							break;
						case 1:
							tempDigit = "q";
							break;
						case 2:
							tempDigit = "r";
							break;
						case 3:
							tempDigit = "s";
					}
					break;
					
				case 8:
					if (count > 2) {
						count = 0;
					}
					switch(count) {
						case 0:
							tempDigit = "t";
							break;
						case 1:
							tempDigit = "u";
							break;
						case 2:
							tempDigit = "v";
					}
					break;
							
				case 9:
					if (count > 3) {
						count = 0;
					}
					switch(count) {
						case 0:
							tempDigit = "w";
							break;
						case 1:
							tempDigit = "x";
							break;
						case 2:
							tempDigit = "y";
							break;
						case 3:
							tempDigit = "z";
					}
					break;
				default:
					// Symbols from long presses are used as they are.
					tempDigit = digit;
			}
			
			// count now selects the next character for a repeat press of the same key.
			count ++;
			lastDigit = key;
			if (getNumberDial().length() >= 0 && getNumberDial().length() < 15) {
				// Shows the number with the pending character appended, without storing that
				// character in numberDial.
				sendText(R.id.textViewNumber, getNumberDial()+tempDigit);
			}

			// Commits the pending character if no other key arrives within 1000 ms.
			delayAbcUpdateHandler.postDelayed(runnableAbc, 1000);
		} else {
			startVibrator(200, 100, 2);
		}

		
	}
	
	/**
	 * Commits the character still pending, if any, without showing it; the caller refreshes.
	 */
	private void commitPendingCharacter() {
		// A lastDigit of -1 means nothing is pending, so a second call in a row appends nothing.
		if (lastDigit >= 0) {
			delayAbcUpdateHandler.removeCallbacks(runnableAbc);
			setNumberDial(getNumberDial() + tempDigit);
			count = 0;
			lastDigit = -1;
		}
	}

	/**
	 * Handle remove number abc
	 */
	private Runnable runnableAbcRemove = new Runnable() {
		public void run() {

			try {
				// Runs 300 ms after the last single erase and shows the number and the refreshed
				// count once a run of quick erases stops.
				showTextViewNumber();
				updateList(getNumberDial());

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	/**
	 * A pending multi-tap character is committed first, so that the erase removes it.
	 */
	private void removeFromNumber(boolean fullDelete) {
		getNumberDial();
		commitPendingCharacter();
		if (delayAbcRemoveUpdateHandler != null) {
			delayAbcRemoveUpdateHandler.removeCallbacks(runnableAbcRemove);
		}

		// A long press on erase clears the number to the placeholder and refreshes the count at
		// once, with no delay.
		if(fullDelete) {
			startVibrator(300, 100, 2);
			setNumberDial(" ");
			showTextViewNumber();
			updateList(getNumberDial());
		} else {
			if (getNumberDial().length() >= 0) {
				try {
					// Drops the last character, so " 12" becomes " 1". Erasing " " gives "", which
					// showTextViewNumber turns back into " ". Any exception here is swallowed.
					setNumberDial(getNumberDial().substring(0, getNumberDial().length() - 1));
					showTextViewNumber();
				} catch (Exception e) {
				}
			} else {
				startVibrator(150, 100, 2);
				setNumberDial(" ");
				showTextViewNumber();
			}

			// Restarting this timer on every erase makes the count lookup run once, 300 ms after
			// the last erase.
			delayAbcRemoveUpdateHandler.postDelayed(runnableAbcRemove, 300);


		}
	}
	
	/**
	 * Phone call
	 * @param phoneNumber the number to call
	 */

	private void call(String phoneNumber) {

		try {
			// ACTION_CALL places the call directly. FLAG_ACTIVITY_NEW_TASK is needed to start an
			// activity from a context that is not an Activity. If no activity handles the intent,
			// nothing happens.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.fromParts("tel", phoneNumber, null));
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(callIntent);
		} catch (ActivityNotFoundException e) {
		}

	}
	
	private void setupClickables(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the same layout that onResume shows on the watch, so the view ids here match
		// the layout references carried by click events.
		View layout = inflater.inflate(R.layout.dialer_abc_control, null);

		mLayout = parseLayout(layout);		

		if (mLayout != null) {
			// Keys 1, 7 and 0 also take long presses, which add "*", "#" and "+" as symbol keys;
			// the other digit keys react only to short presses.
			ControlView button = mLayout.findViewById(R.id.button1);
			button.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					addToNumber("1");
				}
			});
			button.setOnLongClickListener(new ControlView.OnLongClickListener() {
				@Override
				public void onLongClick() {
					addToNumber("*");
				}
			});

			button = mLayout.findViewById(R.id.button2);
			button.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					addToNumber("2");
				}
			});

			button = mLayout.findViewById(R.id.button3);
			button.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					addToNumber("3");
				}
			});


			button = mLayout.findViewById(R.id.button4);
			button.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					addToNumber("4");
				}
			});


			button = mLayout.findViewById(R.id.button5);
			button.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					addToNumber("5");
				}
			});

			button = mLayout.findViewById(R.id.button6);
			button.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					addToNumber("6");
				}
			});

			button = mLayout.findViewById(R.id.button7);
			button.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					addToNumber("7");
				}
			});
			button.setOnLongClickListener(new ControlView.OnLongClickListener() {
				@Override
				public void onLongClick() {
					addToNumber("#");
				}
			});


			button = mLayout.findViewById(R.id.button8);
			button.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					addToNumber("8");
				}
			});

			button = mLayout.findViewById(R.id.button9);
			button.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					addToNumber("9");
				}
			});

			button = mLayout.findViewById(R.id.button0);
			button.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					addToNumber("0");
				}
			});
			button.setOnLongClickListener(new ControlView.OnLongClickListener() {
				@Override
				public void onLongClick() {
					addToNumber("+");
				}
			});


			button = mLayout.findViewById(R.id.buttonErase);
			button.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					removeFromNumber(false);
				}
			});
			button.setOnLongClickListener(new ControlView.OnLongClickListener() {
				@Override
				public void onLongClick() {
					removeFromNumber(true);
				}
			});

			button = mLayout.findViewById(R.id.buttonDial);
			button.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					// A number that is only the placeholder space is not dialled. After a call,
					// the field is reset to the placeholder.
					if (getNumberDial().trim().length() > 0) {
						call(getNumberDial());
						setNumberDial(" ");
						showTextViewNumber();
					}
				}
			});
		

			button = mLayout.findViewById(R.id.ImageViewSearch);
			button.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					// Opens the phone book list filtered by the current number as text. When
					// search counting is on, the press is ignored while numberOfContactsFromSearch
					// is still the initial "" literal.
					if (numberOfContactsFromSearch != "" || !appHelper.getShowDialerSearchPreference(mContext)) {
						Intent jumpToPhoneBookListView = new Intent(mContext, PhoneBookListControlExtension.class);
						jumpToPhoneBookListView.putExtra(PhoneBookListControlExtension.EXTRA_SEARCH_CONTACTS, getNumberDial());
						jumpToPhoneBookListView.putExtra(PhoneBookListControlExtension.EXTRA_SEARCH_DATASOURCE_TEXT, true);
						mControlManager.startControl(jumpToPhoneBookListView);
					}

				}
			});
			button = mLayout.findViewById(R.id.textViewLookup);
			button.setOnClickListener(new ControlView.OnClickListener() {
				@Override
				public void onClick() {
					// Tapping the count does the same as the search icon.
					if (numberOfContactsFromSearch != "" || !appHelper.getShowDialerSearchPreference(mContext)) {
						Intent jumpToPhoneBookListView = new Intent(mContext, PhoneBookListControlExtension.class);
						jumpToPhoneBookListView.putExtra(PhoneBookListControlExtension.EXTRA_SEARCH_CONTACTS, getNumberDial());
						jumpToPhoneBookListView.putExtra(PhoneBookListControlExtension.EXTRA_SEARCH_DATASOURCE_TEXT, true);
						mControlManager.startControl(jumpToPhoneBookListView);
					}
				}
			});

		}


	}
	
	private void initializeMenus() {
		// Builds the single icon menu item. It is rebuilt on every menu key press, replacing the
		// previous bundle.
		mMenuItemsIcons[0] = new Bundle();
		mMenuItemsIcons[0].putInt("menuItemId", MENU_ITEM_0);
		mMenuItemsIcons[0].putString("menuItemIcon", ExtensionUtils.getUriString(mContext, R.drawable.start_numpad));


	}


    // Switch the dialer layout preference and open the simple dialer
    @Override
    public void onMenuItemSelected(int menuItem) {
		String numpadMode;
        // Flips the dialer layout preference: 0 becomes "1" and any other value becomes "0". It
        // then clears the saved ABC number to the placeholder and opens the simple dialer control.
        if (menuItem == MENU_ITEM_0) {
			if(appHelper.getDialerLayoutPreference(mContext) == 0) {
				numpadMode = "1";
			} else {
				numpadMode = "0";
			}
			appHelper.setDialerLayoutPreference(mContext, numpadMode);
			setNumberToDialAbc(" ");
			Intent openLayout = new Intent(mContext, DialerSimpleControlSmartWatch2.class);
			mControlManager.startControl(openLayout, false);	
			
        }
    }

    @Override
    public void onKey(int action, int keyCode, long timeStamp) {
        // Menu key released
        if (action == 1 && keyCode == 8) {
            initializeMenus();
            showMenu(mMenuItemsIcons);
        }
    }

}
