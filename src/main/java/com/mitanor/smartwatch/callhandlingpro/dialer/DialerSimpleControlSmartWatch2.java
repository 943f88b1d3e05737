/*
 * Runs a numeric dialer on the watch: the typed number lives in numberDial, is restored from
 * default SharedPreferences in onResume and written back in onPause. The constructor parses the
 * inflated layout into mLayout so that onObjectClick can route watch taps to the button listeners,
 * which edit the number, place a call or open the phonebook list. Each edit re-sends the number to
 * the display and posts a runnable that, when dialer search is enabled, refreshes the
 * matching-contacts count shown in textViewLookup. The menu key offers a single icon that switches
 * to the ABC dialer.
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
import com.sonyericsson.extras.liveware.extension.util.control.ControlView;
import com.sonyericsson.extras.liveware.extension.util.control.ControlViewGroup;

/**
 * Shows the simple numeric dialer on the accessory.
 */

public class DialerSimpleControlSmartWatch2 extends
        ManagedControlExtension {

    /**
     * How long to wait before removing selection.
     */
    private final static int SELECT_TOGGLER_MS = 120;
	/**
	 * Closed in onPause when it is still open; the shown code never assigns it.
	 */
	private Cursor mListContent ;
	 String numberToDial;
	 String numberDial;
	 /**
	  * Shared by onResume, the lookup runnable and the search click handlers; it stays the initial
	  * empty literal until a contact count has been fetched.
	  */
	 String numberOfContactsFromSearch = "";
	 AppUtils appHelper = new AppUtils();
	
	
	 int layoutId;
	 int listViewId; 
	 
	 
	    private AnimationSearch mAnimationSearch = null;
	
	 /**
	  * Stays null until setupClickables parses the layout; onObjectClick dereferences it, so
	  * clicks depend on the constructor having run.
	  */
	 private ControlViewGroup mLayout = null;
	 private boolean mTextMenu = false;
	 Bundle[] mMenuItemsText = new Bundle[3];
	 Bundle[] mMenuItemsIcons = new Bundle[1];

	 public String getNumberDial() {
		return numberDial;
	}

	public void setNumberDial(String numberDial) {
		this.numberDial = numberDial;
	}

	private int mLayoutReference;
	 /**
	  * Field initializers run after the superclass constructor returns, so this sees whatever
	  * mContext that constructor set.
	  */
	 PhonebookData contactsData = new PhonebookData(mContext);
	 HelperUtils helper = new HelperUtils();
	 /**
	  * Cleared in onDestroy; AnimationSearch checks it for null before rescheduling itself.
	  */
	 private Handler mHandler = new Handler();
	 
	/**
	 * Uses commit, so the value is written synchronously before onPause returns.
	 */
	private  void setNumberToDial(String phoneNumber)
	{
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = customSharedPreference.edit();
        editor.putString(mContext.getString(R.string.preference_number_to_dial), phoneNumber);
        editor.commit();
		
	}
	
	/**
	 * Defaults to a single space, so a first start gets a one-character number that addToNumber
	 * can append to.
	 */
	private String getNumberToDial()
	{
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
		return customSharedPreference.getString(mContext.getString(R.string.preference_number_to_dial),
                " ");
		
	}
	
   /**
     * Creates the dialer control and sets up its clickable areas.
     *
     * @param context The context.
     * @param hostAppPackageName Package name of host application.
     * @param controlManager The control manager.
     * @param intent The intent that started the control.
     */
    public DialerSimpleControlSmartWatch2(final Context context, final String hostAppPackageName, ControlManagerSmartWatch2 controlManager, Intent intent) {
        super(context, hostAppPackageName, controlManager, intent);
        // Parses the same layout that onResume shows, so the parsed views' ids match the layout
        // references in watch click events.
        setupClickables(context);
        getNumberDial();
    }
    

	
    @Override
    public void onDestroy() {
        // Once this is null, a running AnimationSearch stops reposting itself.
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
    	
    	 mLayoutReference = R.layout.dialer_simple_control;
    	 
  	   // Restores the number persisted by onPause or reset by the menu handler.
  	   setNumberDial(getNumberToDial());
    	 
       // An empty number is replaced with a space because addToNumber only appends to a number of
       // length 1 or more.
       if(getNumberDial() == null || getNumberDial().length() == 0){//empty
    	   setNumberDial(" ");
       } 
 		
        // Each bundle pairs a view id with the text to place in it when the layout is shown.
        Bundle textViewNumber = new Bundle();
		textViewNumber.putInt("layout_reference",
                R.id.textViewNumber);
		textViewNumber.putString("text_from extension",
				getNumberDial());
		
// Lookup for contacts if enabled in preferences
		 if(appHelper.getShowDialerSearchPreference(mContext))
		{
		 // Without the search preference, the previous count string (initially empty) is shown
		 // unchanged.
		 numberOfContactsFromSearch = contactsData.getContactsCount(false,getNumberDial().trim() );
		  
		}
		Bundle textViewNumberOfContacts = new Bundle();
		textViewNumberOfContacts.putInt("layout_reference",
                R.id.textViewLookup);
		textViewNumberOfContacts.putString("text_from extension",
				 numberOfContactsFromSearch);

		 // Set values to background depending on theme
        Bundle[] data = new Bundle[3];
        data[0] = textViewNumber;
        data[1] = textViewNumberOfContacts;
        // A background preference of 1 selects the white background bundle; any other value uses
        // the default one.
        if (appHelper.getBackgroundLayoutPreference(mContext) == 1) 
        	data[2] = appHelper.getBackgroundBundleWhite(mContext);
        else
        	data[2] = appHelper.getBackgroundBundle(mContext);
       
        showLayout(mLayoutReference, data);
        
    }


	@Override
    public void onPause() {
 
		// Saves the current number so it survives until the next onResume.
		setNumberToDial(getNumberDial());
		 if(mListContent != null && !mListContent.isClosed() )
	    		mListContent.close();
    }

    @Override
    public void onObjectClick(final ControlObjectClickEvent event) {
    	// Click type 0 goes to the parsed view's click listener and 1 to its long-click listener;
    	// a layout reference of -1 is ignored.
    	if (event.getClickType() == 0) {
            if (event.getLayoutReference() != -1) {
                mLayout.onClick(event.getLayoutReference());
            }
        } else {
            if (event.getClickType() == 1) {
                if (event.getLayoutReference() != -1) {
                    mLayout.onLongClick(event.getLayoutReference());
                }
            }
        }
    }
    
    private Handler delayUpdateHandler = new Handler();
    /**
     * Reads numberDial when it runs rather than when it is posted, so it counts contacts for the
     * latest number; the leading space is trimmed first.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
        	try
        	{
        	if(appHelper.getShowDialerSearchPreference(mContext))
			{
        		numberOfContactsFromSearch = contactsData.getContactsCount(false,getNumberDial().trim() );
        		
        		   // Any exception from the lookup or send is printed and the display keeps its
        		   // old count.
        		   sendText(R.id.textViewLookup,""+numberOfContactsFromSearch);

			}
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
           }
        };
    	
    /* Update list from search */			
    
    private void updateList(String searchString)
    {
    try{
    	// The search string argument is not passed on; the runnable reads the field itself.
    	delayUpdateHandler.post(runnable);
    }
    catch(Exception e) {e.printStackTrace(); }
       	
    	
    }
 
    
	/**
     * Show the number to dial in on the accessory display.
     * 
     */
    private void showTextViewNumber() 
    {
    	// The display is only updated while the number has at most 30 characters.
    	if (getNumberDial().length() >= 0 && getNumberDial().length() <= 30)
		{
    	  // Resets an empty number, for example after erasing the last digit, back to the single
    	  // space.
    	  if(getNumberDial() == null || getNumberDial().length() == 0){//empty
        	   setNumberDial(" ");
           }
		   
	    	// Posts the count refresh before sending the number text.
	    	updateList(getNumberDial()); 
	        sendText(R.id.textViewNumber, getNumberDial());

	
		}
    }

    /**
     * Add digit to number dial.
     * 
     * @param digit The digit to add, "0".."9"
     */
    private void addToNumber(final String digit) {
    	
        // Appends only while the length is 1 to 29, so the number never grows past 30 characters;
        // for example " 12" becomes " 123", while an empty or 30-character number only triggers a
        // vibration.
        if (getNumberDial().length()>0 && getNumberDial().length()< 30) 
        {
        	// Keypad digits and the long-press symbols are all appended as plain text.
        	setNumberDial(getNumberDial()+ digit);
			showTextViewNumber(); 
        }
		else
			startVibrator(200,100,1);
    }

    /**
     * Remove digits from number dial.
     * 
     * @param clearAll True if all digits should be cleared, False if last digit
     *            should be removed.
     */
    private void removeFromNumber( final boolean clearAll) {
    	getNumberDial();
        // A full clear vibrates, then resets the number to a single space.
        if (clearAll) {
        	startVibrator(300,100,1);
        	setNumberDial(" ");
             showTextViewNumber();
    } else 
    	if (getNumberDial().length() >= 0) {
    	// Drops the last character: " 12" becomes " 1", and " " becomes "", which
    	// showTextViewNumber then resets to " ".
    	setNumberDial(getNumberDial().subSequence(0, getNumberDial().length() - 1).toString());
             showTextViewNumber();
    } else 
    	{
    		startVibrator(150,100,2);
    		setNumberDial(" ");
            showTextViewNumber();
    	}
   
       
    }

    private void call(String phoneNumber)
    {
    	  try
		{
			// ACTION_CALL starts the call directly; the number is passed with its leading space.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			          callIntent.setData(Uri.fromParts("tel", phoneNumber, null));
			          // The context used here is not an activity, so the call screen is started in
			          // a new task.
			          callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			          mContext.startActivity(callIntent);
	              }
				 
	              catch(ActivityNotFoundException activityException)
				{
				}   
    }
    


  

    // Animation for search button
    
    private class AnimationSearch implements Runnable {
        /**
         * Cycles 1, 2, 1, 2, choosing which progress frame the next run shows.
         */
        private int mIndex = 1;
        private boolean mIsStopped = false;

        AnimationSearch() {
            mIndex = 1;
        }

        /**
         * After this, the next run sends no image and does not repost itself.
         */
        public void stop() {
            mIsStopped = true;
        }

        @Override
        public void run() {
            int iconId;

            switch (mIndex) 
            {
               
            case 1:
                iconId = R.drawable.animation_progress_1;
                break;
            case 2:
                iconId = R.drawable.animation_progress_2;
                break;
            default:
                iconId = R.drawable.animation_progress_1;
                break;
            }

            // Advances to the next frame and wraps from 2 back to 1.
            mIndex++;
            if (mIndex > 2) {
                mIndex = 1;
            }
            if (!mIsStopped) {
                updateAnimation(iconId);
            }
            if (mHandler != null && !mIsStopped) {
                // Reschedules itself one second later, giving a two-frame animation with a
                // two-second cycle.
                mHandler.postDelayed(this, 1000L);
            }
        }

        private void updateAnimation(final int iconId) {
            sendImage(R.id.ImageViewSearch, iconId);
        }
    }
    
    /**
     * Sends an image to a layout reference when run.
     *
     * @param layoutReference The layout reference to update.
     * @param iconId The resource id of the image to show.
     */

    private class SelectToggler implements Runnable {
        private int mLayoutReference;
        private int mIconId;

        /**
         * Stores the target view and image so the image can be sent later from a posted runnable.
         */
        SelectToggler(final int layoutReference, final int iconId) {
        	           this.mLayoutReference = layoutReference;
                this.mIconId = iconId;
           
        }

        @Override
        public void run() {
        	sendImage(mLayoutReference, mIconId);            
        }
    }
    


    /**
     * Setup clickable areas.
     *
     * @param context The context.
     */
    private void setupClickables(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent only to read the view tree; the watch itself shows the layout
        // through showLayout.
        View layout = inflater.inflate(R.layout.dialer_simple_control, null);
        // parseLayout turns the Android views into ControlViews that take ids from the layout
        // references.
        mLayout = parseLayout(layout);

        if (mLayout != null) {
            ControlView button = mLayout.findViewById(R.id.button1);
            button.setOnClickListener(new ControlView.OnClickListener() {

                @Override
                public void onClick() {
                    addToNumber("1");
                }
            });
            // Long presses on 1, 3 and 0 insert "*", "#" and "+" instead of the digit.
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
            button.setOnLongClickListener(new ControlView.OnLongClickListener() {

                @Override
                public void onLongClick() {
                    addToNumber("#");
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

            // A short press removes the last character; a long press clears the whole number.
            button = mLayout.findViewById(R.id.buttonErase);
            button.setOnClickListener(new ControlView.OnClickListener() {

                @Override
                public void onClick() {
                    removeFromNumber( false);
                }
            });
            button.setOnLongClickListener(new ControlView.OnLongClickListener() {

                @Override
                public void onLongClick()
                {
                	removeFromNumber(true);
                }
            });

           
           	button = mLayout.findViewById(R.id.buttonDial);
            button.setOnClickListener(new ControlView.OnClickListener() 
            {

				@Override
				public void onClick() 
				{

	            	// Trimming ignores the placeholder space, so a number holding only " " is not
	            	// dialed.
	            	if (getNumberDial().trim().length() > 0)
	            	{
		            	
		            		call(getNumberDial());
		            		// After the call is started the number is reset and redrawn, which
		            		// also refreshes the contact count.
		            		setNumberDial(" ");
		            		showTextViewNumber();
	            	}
				}
	        });

           
           	button = mLayout.findViewById(R.id.ImageViewSearch);
            button.setOnClickListener(new ControlView.OnClickListener() {

                @Override
                public void onClick() {
                	
                	// With dialer search on, this waits until the count field no longer holds its
                	// initial empty literal; with it off, the list always opens, filtered by the
                	// typed number.
                	if (numberOfContactsFromSearch != ""|| !appHelper.getShowDialerSearchPreference(mContext))
					{
                	Intent intent = new Intent(mContext, PhoneBookListControlExtension.class);
					intent.putExtra(PhoneBookListControlExtension.EXTRA_SEARCH_CONTACTS, getNumberDial());
					mControlManager.startControl(intent);
					}
                }
            });
           	
           	// The count text opens the same filtered phonebook list as the search icon.
           	button = mLayout.findViewById(R.id.textViewLookup);
            button.setOnClickListener(new ControlView.OnClickListener() {

                @Override
                public void onClick() {
                	
                	if (numberOfContactsFromSearch != "" || !appHelper.getShowDialerSearchPreference(mContext))
					{
                	Intent intent = new Intent(mContext, PhoneBookListControlExtension.class);
					intent.putExtra(PhoneBookListControlExtension.EXTRA_SEARCH_CONTACTS, getNumberDial());
					mControlManager.startControl(intent);
					}
                }
            });
        
            

        }
    }

    /**
     * Initiate the menus that will be used.
     */
    private void initializeMenus() {

        // Builds the only menu item, id 0, which onMenuItemSelected handles.
        mMenuItemsIcons[0] = new Bundle();
        mMenuItemsIcons[0].putInt("menuItemId", 0);
        mMenuItemsIcons[0].putString("menuItemIcon",
                ExtensionUtils.getUriString(mContext, R.drawable.start_numpad));
       
        
    }
    /**
     * Touch a menu icon, change dialer_abc layouts
     *
     * @param menuItem The menu item.
     */    
    @Override
    public void onMenuItemSelected(final int menuItem) {

        if (menuItem == 0) {
        	
        	String newMode;
        	// The stored layout mode is read as an int but written as a string; 0 becomes "1" and
        	// any other value becomes "0".
        	if (appHelper.getDialerLayoutPreference(mContext) == 0) 
        	{
            	newMode = "1";
        	}
            else 
            { 
            	newMode = "0";
            }
            appHelper.setDialerLayoutPreference(mContext, newMode);
        	
        	// Clears the persisted number so the ABC dialer does not start with the digits typed
        	// here.
        	setNumberToDial(" ");

        	 Intent intent = new Intent(mContext, DialerAbcControlSmartWatch2.class);
             // Starts the ABC dialer control in place of this one.
             mControlManager.startControl(intent, false);
        	    

        }
             
        }
    
    
    @Override
    public void onKey(final int action, final int keyCode, final long timeStamp) {

        // Only this action and key code combination shows the layout switch menu; all other key
        // events are ignored.
        if (action == 1
                && keyCode == 8) {
            initializeMenus();
            showMenu(mMenuItemsIcons);
            }
    }

}
