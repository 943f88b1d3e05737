/*
 * Runs a phone dial pad on a SmartWatch 2 screen: digit keys build a number, the number is
 * searched against the phone's contacts, and the call key places a call. Listeners bound in
 * setupClickables feed addToNumber and removeFromNumber, which edit numberDial, echo it to the
 * watch and schedule a delayed restart of this control. That restart passes through onPause, which
 * saves the number to shared preferences, and onResume, which reads it back, redraws the layout
 * and refreshes the match list. The host then pulls rows through onRequestListItem, built from a
 * LinkedHashMap of matches. Tapping a row opens a contact control, and the menu offers a switch to
 * the simple dialer layout.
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
import com.mitanor.smartwatch.phonebook.controls.PhoneBookContactControl;
import com.mitanor.smartwatch.phonebook.data.PhonebookData;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlView;
import com.sonyericsson.extras.liveware.extension.util.control.ControlView.OnClickListener;
import com.sonyericsson.extras.liveware.extension.util.control.ControlView.OnLongClickListener;
import com.sonyericsson.extras.liveware.extension.util.control.ControlViewGroup;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the typed number in numberDial, which by convention starts with a single space, so " "
 * means nothing typed and " 12" means the digits 1 and 2. The whole dialing state lives in shared
 * preferences between restarts, not in this object.
 */
public class DialerControlSmartWatch2 extends ManagedControlExtension {
    
	/**
	 * Menu item constants
	 */

	
	private static final int MENU_ITEM_0 = 0;
	private static final int MENU_ITEM_1 = 1;
	private static final int MENU_ITEM_2 = 2;
	private static final int MENU_ITEM_3 = 3;
	private static final int MENU_ITEM_4 = 4;
	private static final int MENU_ITEM_5 = 5;
	
	
	int layoutId;
	/**
	 * Set in onResume and compared in onRequestListItem, so a row request arriving before the
	 * first onResume sees 0 and gets no item.
	 */
	int listViewId;
    
	private static final int SELECT_TOGGLER_MS = 120;
	/**
	 * Layout resource handed to showLayout in onResume; the inner SelectToggler has its own field
	 * of the same name.
	 */
	private int mLayoutReference;

	
	
	private Cursor mListContent ;
	AppUtils appHelper = new AppUtils();
	
	/**
	 * Parsed copy of the dial pad layout, used by onObjectClick to route watch clicks to the
	 * listeners set in setupClickables.
	 */
	private ControlViewGroup mLayout = null;
	/**
	 * Chooses which menu toggleMenu shows next: false shows the text menu, true the icon menu.
	 */
	private boolean mTextMenu = false;
	
	/**
	 * Text menu slots (three) and icon menu slot (one); initializeMenus fills only the icon slot.
	 */
	Bundle [] mMenuItemsText = new Bundle[3];
	Bundle [] mMenuItemsIcons = new Bundle[1];
	
	String numberToDial;
	String numberDial;
	 
    /**
     * Keys are contact ids as decimal strings and values are display names. Insertion order
     * defines list positions, which getEntry relies on.
     */
    LinkedHashMap<String,String> mListContentHash;
	
    /**
     * Field initializers run after the superclass constructor returns, so mContext here is
     * whatever that constructor stored.
     */
    PhonebookData contactsData = new PhonebookData(mContext);
    HelperUtils helper = new HelperUtils();
    
    
    
    public String getNumberDial() {
    	
		return numberDial;
	}

	public void setNumberDial(String numberDial) {
		
		
		this.numberDial = numberDial;
	}
    


	/**
	 * commit writes synchronously, so the number is in storage before the restarted control's
	 * onResume reads it back.
	 */
	private void setNumberToDial(String phoneNumber) {
	    	
	    	
	    	SharedPreferences customSharedPreference =
	    			PreferenceManager.getDefaultSharedPreferences(mContext);
	    	    SharedPreferences.Editor editor = customSharedPreference.edit();
	    	    editor.putString(mContext.getString(R.string.preference_number_to_dial), phoneNumber);
	    	    editor.commit();

	    	return;
	    	
	    }
    /**
     * Falls back to " " when nothing is stored, which matches the blank-number convention.
     */
    private String getNumberToDial() {

	    	
	    	SharedPreferences customSharedPreference =
	    			PreferenceManager.getDefaultSharedPreferences(mContext);
	    	return customSharedPreference.getString(mContext.getString(R.string.preference_number_to_dial), " ");
	    	
	    	
	    }
	
/**
 * The layout is parsed and listeners bound once, here. Drawing and the contact query wait until
 * onResume.
 */
public DialerControlSmartWatch2(final Context context,
			final String hostAppPackageName,
			final ControlManagerSmartWatch2 controlManager,
			final Intent intent) {
		super(context, hostAppPackageName, controlManager, intent);

		// Setup clickable areas of the layout
		setupClickables(context);
		
	
		getNumberDial();
		
		
	}

	public LinkedHashMap<String, String> getmListContentHash() {
		return mListContentHash;
	}

	public void setmListContentHash(
			LinkedHashMap<String, String> mListContentHash) {
		this.mListContentHash = mListContentHash;
	}
	
	/**
	 * Pixel sizes come from dimension resources, so the supported screen size is set in resources
	 * rather than in code.
	 */
	public static int getSupportedControlWidth(final Context context) {
		return context.getResources().getDimensionPixelSize(
				R.dimen.smart_watch_2_control_width);
	}

	public static int getSupportedControlHeight(final Context context) {
		return context.getResources().getDimensionPixelSize(
				R.dimen.smart_watch_2_control_height);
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

		// Each resume redraws the full layout. The number text is sent in the same bundle array as
		// the background, so they appear together.
		mLayoutReference = R.layout.dialer_control;
		
		// Restore the number stored in SharedPreferences
		setNumberDial(getNumberToDial());
	    
		// Guards against an empty stored value so the blank-number convention holds before any key
		// is pressed.
		if(getNumberDial() == null || getNumberDial().length() == 0) {
			setNumberDial(" ");
		}
		Bundle layoutBundle = new Bundle();
		layoutBundle.putInt("layout_reference", R.id.textViewNumber);
		layoutBundle.putString("text_from extension",getNumberDial());

		// First bundle pairs the number view id with its text; the second comes from AppUtils and
		// supplies the background.
		Bundle[] data = {layoutBundle,appHelper.getBackgroundBundle(mContext)};
	        showLayout(mLayoutReference, data);

	        
	        //  ----------------------------- LIST CONTENT AND COUNT -----------------------------
	        setmListContentHash(contactsData.getContactsSearchNumber(getNumberDial()));
	        listViewId = R.id.listViewContactSearch;
			sendListCount(listViewId,getmListContentHash().size());
			sendListPosition(listViewId, 0);
	        

	}
	
	@Override
	public void onListRefreshRequest(int layoutReference){
		
	
		
	}
	
	/**
	 * Debounces list refreshes: every key press cancels the pending restart and re-posts it 1500
	 * ms ahead. For example, keys at 0, 500 and 900 ms give a single restart at 2400 ms. The
	 * searchString argument is not read; the number travels through preferences instead.
	 */
	private void updateList(String searchString) {
		try {
    		if (delayUpdateHandler != null) {
    			delayUpdateHandler.removeCallbacks(runnable);
    		}
    			delayUpdateHandler.postDelayed(runnable, 1500);
         
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		
	}

    /**
     * Message handler 
     */
    private Handler delayUpdateHandler = new Handler();
    
    /**
     * Runnable class used to update the contact list by restarting the control.
     */
    private Runnable runnable = new Runnable(){
        @Override
        public void run() {
        		try {
        			// Restarts this same control, which drives the onPause and onResume pair that
        			// saves the number and re-runs the contact search.
        			Intent intent = new Intent(mContext, DialerControlSmartWatch2.class);
        			mControlManager.startControl(intent, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
               
        }
   };

    private Handler mHandler = new Handler();

	@Override
	public void onPause() {
		// The debounced restart in updateList reopens this control, and onResume reloads the
		// number from preferences. Saving it here is what carries the typed digits across that
		// restart. A restart still pending is dropped, as onResume rebuilds the list anyway.
		setNumberToDial(getNumberDial());
		delayUpdateHandler.removeCallbacks(runnable);
		if(mListContent != null && !mListContent.isClosed()) {
			    	    		mListContent.close();
			    	    	}
	}

	@Override
	public void onTouch(ControlTouchEvent event) {
		event.getAction();
	}

    @Override
    public void onObjectClick(ControlObjectClickEvent event) {
        // Click type 0 is a short press and 1 a long press. A layout reference of -1 means the
        // click hit no object, so it is ignored.
        if (event.getClickType() == 0) {
            // A short click.
            if (event.getLayoutReference() != -1) {
                // ControlObjectClickEvent has occurred on one of
                // the Layout objects in the layout.
                // Delegate to our LayoutManager class

                mLayout.onClick(event.getLayoutReference());
            }
        } else if (event.getClickType() == 1) {
            // A long click.
            if (event.getLayoutReference() != -1) {
            	// mLayout calls whichever OnLongClickListener setupClickables attached to that
            	// view, such as the * on key 1.
            	mLayout.onLongClick(event.getLayoutReference());
            }
        }
    }
	
	
	/**
	 * Alternates between the two menu arrays on each call, flipping mTextMenu after showing.
	 */
	private void toggleMenu() {
		if(mTextMenu) {
			showMenu(mMenuItemsIcons);
		} else {
			showMenu(mMenuItemsText);
		}
		
		mTextMenu = !mTextMenu;
	}
	
	private void showTextViewNumber(){
		
		// A number of more than 20 characters is kept but not sent to the watch display.
		if (getNumberDial().length() >= 0 && getNumberDial().length() <= 20) {
			if(getNumberDial() == null || getNumberDial().length() == 0) {
				setNumberDial(" ");
			}
			sendText(R.id.textViewNumber, getNumberDial());
		}
	
	}
	
	
	private void addToNumber(String digit){
		
		// Appends only while the number is 1 to 19 characters long. For example, " " becomes " 1"
		// after one press. At 20 characters the digit is dropped and a longer vibration (200
		// instead of 50) signals the limit. The list restart is scheduled in both cases.
		if(getNumberDial().length() > 0 && getNumberDial().length() < 20){
			startVibrator(50, 100, 1);
			setNumberDial(getNumberDial() + digit);
			
			showTextViewNumber();
		}
		else{
			startVibrator(200, 100, 1);
			
			}
		updateList(getNumberDial());
		
	}
	
	/**
	 * 
	 * @param deleteAll true will remove all the digits of the current number.
	 * Means its long click has been detected.
	 */
	
	private void removeFromNumber(boolean deleteAll){
		getNumberDial();
		// If longpress was detected
		if(deleteAll){
			// Then delete all.
			startVibrator(300, 100, 1);
			// A long press resets to the blank " " with the longest vibration pattern, then echoes
			// it.
			setNumberDial(" ");
			showTextViewNumber();
		}
		else{
			// If not the just remove the last digit.
		if(getNumberDial().length() >=0){
			// Drops the last character: " 12" becomes " 1", then " ", then "". showTextViewNumber
			// turns that "" back into " ", so the next delete again removes only the space.
			setNumberDial(getNumberDial().substring(0, getNumberDial().length() - 1));
			showTextViewNumber();}
		
		else{startVibrator(150, 100, 2);
		setNumberDial(" ");  showTextViewNumber();}
		
	}
		updateList(getNumberDial());
}
	

	
	private void call(String phoneNumber){
		
			
			// Places the call straight away rather than opening a dialer. If no activity handles
			// the intent, the exception is swallowed and nothing happens.
			try {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
	            // fromParts builds a tel URI from the raw string, including the leading space kept
	            // in numberDial.
	            callIntent.setData(Uri.fromParts("tel", phoneNumber, null));
	            // Android requires this flag when an activity is started from a context that is
	            // not itself an Activity.
	            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            mContext.startActivity(callIntent);
	        } catch (ActivityNotFoundException ex) {
	        	
	       
		}
		

		
	}


	

    /**
     * Setup the various clickable areas and add listeners for them
     * 
     * @param context
     *            application context
     */
	private void setupClickables(final Context context) {
        // We need a LayoutInflator to inflate all our Views.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // First we inflate the view group
        View layout = inflater.inflate(R.layout.dialer_control, null);

        // Use the LayoutManager class of the SDK to parse the inflated view
        // The LayoutManager will automatically search for all views and add them to a list.
        mLayout = parseLayout(layout);

        // If parsing fails, no listeners are bound and every key press is ignored.
        if (mLayout != null) {

        	// Setup all the different controls of the SDK.
        	// The SDK provides a ControlView class that will make it easier for developers
        	// to communicate with different controls. Here controls are retrieved from
        	// the LayoutManager and the OnClickListener is set to communicate what is going
        	// to happen when pressed.
            ControlView oneButton = mLayout.findViewById(R.id.ImageView1);
        	// Three keys carry a second symbol on long press: 1 gives *, 7 gives # and 0 gives +.
        	// All go through the same addToNumber limits.
        	oneButton.setOnClickListener(new OnClickListener(){
               
                @Override
                public void onClick() {
                	addToNumber("1");
                	
                }
            });
        	oneButton.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public void onLongClick() {
					addToNumber("*");
				}
			});
            
            
            ControlView twoButton = mLayout.findViewById(R.id.ImageView2);
            twoButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick() {
               	 addToNumber("2");
                }
            });
            
            
            
            ControlView threeButton = mLayout.findViewById(R.id.ImageView3);
            threeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick() {
               	 addToNumber("3");
                }
            });
            
            
            ControlView fourButton = mLayout.findViewById(R.id.ImageView4);
            fourButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick() {
                	 addToNumber("4");
                }
            });
            
            
            
            ControlView fiveButton = mLayout.findViewById(R.id.ImageView5);
            fiveButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick() {
               	 addToNumber("5");
                }
            });
            
            
        
            ControlView sixButton = mLayout.findViewById(R.id.ImageView6);
            sixButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick() {
               	 addToNumber("6");
                }
            });
            
            
        
            
            ControlView sevenButton = mLayout.findViewById(R.id.imageView7);
            sevenButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick() {
               	 addToNumber("7");
                }
            });
            sevenButton.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public void onLongClick() {
					 addToNumber("#");
				}
			});
            
            
            
            ControlView eightButton = mLayout.findViewById(R.id.ImageView8);
            eightButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick() {
               	 addToNumber("8");
                	
                }
            });
            
            
        
            ControlView nineButton = mLayout.findViewById(R.id.ImageView9);
            nineButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick() {
               	 addToNumber("9");
                	
                }
            });
            
            
        ControlView zeroButton = mLayout.findViewById(R.id.ImageView0);
        zeroButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick() {
           	 addToNumber("0");
            	
            }
        });
            
        
        zeroButton.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public void onLongClick() {
				 addToNumber("+");
			}
		});
        
        
        // A short press removes one character and a long press clears the number.
        ControlView deleteButton = mLayout.findViewById(R.id.ImageViewDelete);
        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick() {
            	
           	
           	 removeFromNumber(false);
           	 
            }
        });
        deleteButton.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public void onLongClick() {
				 removeFromNumber(true);
			}
		});
        
        
     
        
        ControlView callButton = mLayout.findViewById(R.id.ImageViewCall);
        callButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick() {
        
                // Trimming makes the blank " " count as empty, so the call key does nothing until
                // at least one symbol is typed.
                if(DialerControlSmartWatch2.this.getNumberDial().trim().length() > 0){ 
                
               	 call(getNumberDial());
               	// After dialing, the number is reset to blank and redrawn. No list restart is
               	// scheduled here.
               	setNumberDial(" " );
               	showTextViewNumber();
               	 
                }
           	 
            }
        });
        
       
        
        }
    }
// ---------------------------------------- Clickables and objects END --------------------------------------------------
    
    
   
    @Override
    public void onRequestListItem(int layoutReference,int listItemPosition){

    	// -1 in either argument means no valid request, and only the contact search list is
    	// answered. A null item from createControlListItem sends nothing.
    	if(layoutReference != -1 && listItemPosition != -1){
    	   if (layoutReference == listViewId)  {
    		      ControlListItem controlListItem =  createControlListItem(listItemPosition);
	            if(controlListItem != null) {
	            	sendListItem(controlListItem);
	            }
	        }
    		}    
    	
    		
    }
   
    @Override
    public void onListItemSelected(ControlListItem listItem) {
        // Call super to get automatic handling of text items.
        super.onListItemSelected(listItem);
    }
    
  
    @Override
    public void onListItemClick(ControlListItem listItem, int clickType, int itemLayoutReference) {
        // Only short clicks act. The contact id and the row position go to the contact control as
        // extras.
        if (clickType == 0) {
            // A short click opens the selected contact.
        	Intent intent = new Intent(mContext, PhoneBookContactControl.class); 
        	intent.putExtra(PhoneBookContactControl.EXTRA_CONTACT_ID, listItem.listItemId);
        	intent.putExtra(PhoneBookContactControl.EXTRA_INITIAL_POSITION, listItem.listItemPosition);
        	mControlManager.startControl(intent);
        	
        }
    }
    
    
  
    
   // ------------------------- Manage the list ------------------------------------------------------------------------
    private Map.Entry getEntry(int id)
    {
        // Walks the map in insertion order and returns the entry at index id, or null when id is
        // past the end. Each row request costs a scan from the start.
        Iterator<Map.Entry<String, String>> it;
        it = getmListContentHash().entrySet().iterator();
        int i = 0;
        Map.Entry<String, String> e;
        while (it.hasNext())
        {
            e  = it.next();
            if (i == id) {return e;}
            i++;
        }

        return null;
    }
    
    protected ControlListItem createControlListItem(final int position){
    	ControlListItem listItem = null;
    	
    	try {
    		 // A null entry or a non-numeric key throws inside this try, and the catch turns that
    		 // into a null item, so the row is skipped.
    		 Map.Entry entry = getEntry(position);
    		String contactDisplayName = entry.getValue().toString();
    		 int contactId = Integer.parseInt(entry.getKey().toString());
    		 
    		listItem = new ControlListItem();
	        listItem.layoutReference = listViewId;
    		// Each row uses its own item layout and one bundle that puts the display name into
    		// that layout's title view.
    		listItem.dataXmlLayout = R.layout.item_contacts_list_search;
    		listItem.listItemPosition = position;
    		listItem.listItemId = contactId;

            Bundle headerBundle = new Bundle();
            headerBundle.putInt("layout_reference", R.id.title);
            headerBundle.putString("text_from extension", contactDisplayName);
            listItem.layoutData = new Bundle[1];
            listItem.layoutData[0] = headerBundle;
            
            
    	} catch (Exception e) {
    		listItem = null;
    	}
    	
    
    	
    	return listItem;
    }
    
    

	// ########################## MENU ITEMS #################################

	private void initializeMenus() {

		// Rebuilt on every key-triggered menu showing. It holds a single icon item that reuses the
		// start_numpad drawable.
		mMenuItemsIcons[0] = new Bundle();
		mMenuItemsIcons[0].putInt("menuItemId", MENU_ITEM_0);
		mMenuItemsIcons[0].putString(
				"menuItemIcon",
				ExtensionUtils.getUriString(mContext,
						R.drawable.start_numpad));

	};

	@Override
	public void onMenuItemSelected(int menuItem) {
		if (menuItem == MENU_ITEM_0) {
			
			String newMode="";
			// Flips the stored layout mode between 0 and 1; the setter takes it as a string. The
			// simple dialer control is then started with the new mode already saved.
			if(appHelper.getDialerLayoutPreference(mContext) == 0){
				newMode = "1";
			}
			else{
				newMode = "0";
				
			}
			
			appHelper.setDialerLayoutPreference(mContext, newMode);
			Intent intent = new Intent(mContext, DialerSimpleControlSmartWatch2.class);
			mControlManager.startControl(intent, false);
			
			
		}
	}

	/**
	 * Releasing the options key shows the menu.
	 */
	@Override
	public void onKey(int action, int keyCode, long timeStamp) {

		// Only action 1 with key code 8 shows the menu. The case falls through into default, which
		// just breaks.
		if (action == 1) {
			switch (keyCode) {

			case 8:
				initializeMenus();
				showMenu(mMenuItemsIcons);
			default:
				break;
				
			}
		}

	}
	
	
    /**
     * Sends one image resource to one layout object when run; it keeps its own copy of the layout
     * reference and resource id given at construction.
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
    
}
