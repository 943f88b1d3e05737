/*
 * Lists phone contacts on the watch, either all contacts or only starred ones, optionally filtered
 * by search text from the intent, using getContacts or getContactsAbc as
 * EXTRA_SEARCH_DATASOURCE_TEXT selects. onResume opens the cursor, picks the layout and list view
 * for the mode, shows a count line and, outside starred mode, wires four arrow buttons that move
 * the list. Rows are built when the host requests them; a short click starts
 * PhoneBookContactControl with the row's contact id and position, and the menu opened by key 8
 * starts the letter dialer control. mLastKnownPosition follows selections and arrow moves and is
 * saved into the intent on pause, when the cursor is closed.
 */
package com.mitanor.smartwatch.phonebook.controls;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.mitanor.smartwatch.callhandlingpro.R;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ControlManagerSmartWatch2;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ManagedControlExtension;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.data.HelperUtils;
import com.mitanor.smartwatch.callhandlingpro.dialer.DialerAbcControlSmartWatch2;
import com.mitanor.smartwatch.callhandlingpro.utils.AppUtils;
import com.mitanor.smartwatch.phonebook.data.PhonebookData;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlView;
import com.sonyericsson.extras.liveware.extension.util.control.ControlViewGroup;

import java.io.ByteArrayOutputStream;

public class PhoneBookListControlExtension extends ManagedControlExtension {

	/**
	 * layoutId and listViewId are chosen in onResume from the starred flag; onRequestListItem
	 * answers only for listViewId.
	 */
	int layoutId;
	int listViewId;

	public static final String EXTRA_SHOW_STARRED_CONTACTS =  "EXTRA_SHOW_STARRED_CONTACTS"; 
	public static final String EXTRA_SEARCH_CONTACTS =  "EXTRA_SEARCH_CONTACTS";
	public static final String EXTRA_SEARCH_DATASOURCE_TEXT =  "EXTRA_SEARCH_DATASOURCE_TEXT";
	
	public static final String EXTRA_INITIAL_POSITION =  "EXTRA_INITIAL_POSITION";

	/**
	 * Opened in onResume and closed in onPause; rows are read from it by position.
	 */
	private Cursor mListContent;

	PhonebookData contactsData = new PhonebookData(mContext);
	AppUtils appHelper = new AppUtils();
	HelperUtils helper = new HelperUtils();
	
	/**
	 * Set by setupClickables only when starred contacts are not shown; onObjectClick forwards
	 * clicks to it.
	 */
	private ControlViewGroup mLayout = null;
	
	/**
	 * Follows selections and arrow moves; saved to the intent on pause and restored on resume.
	 */
	protected int mLastKnownPosition = 0;

	boolean showStarredContacts = false;
	String searchContacts ="";
	Bundle[] mMenuItemsIcons = new Bundle[1];
	boolean searchContactsWithText = false;
	
	final String[] alphabeticalList = { "All", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };

	private Handler mHandler = new Handler();
	
	public PhoneBookListControlExtension(final Context context, final String hostAppPackageName,final ControlManagerSmartWatch2 controlManager, final Intent intent) {
		super(context, hostAppPackageName,controlManager, intent);
	}

	@Override
	public void onResume() {
		//Declaration section start
		
		showStarredContacts = getIntent().getBooleanExtra(EXTRA_SHOW_STARRED_CONTACTS, false);
		searchContacts =  getIntent().getStringExtra(EXTRA_SEARCH_CONTACTS);
		// The current value is the default, so a missing extra keeps the earlier choice.
		searchContactsWithText = getIntent().getBooleanExtra(EXTRA_SEARCH_DATASOURCE_TEXT, searchContactsWithText);
		
		//Declaration section end

		if(searchContacts == null)
		{
			if(!searchContactsWithText)
			{
				// Without EXTRA_SEARCH_CONTACTS both queries get a single-space filter rather than
				// null.
				mListContent =  contactsData.getContacts(showStarredContacts, " ");
			}
			else
			{
				mListContent =  contactsData.getContactsAbc(showStarredContacts, " ");
			}
		}else
		{
			if(!searchContactsWithText)
			{
				mListContent =  contactsData.getContacts(showStarredContacts, searchContacts);
			}
			else
			{
				mListContent =  contactsData.getContactsAbc(showStarredContacts, searchContacts);
			}
		}
				
		if(showStarredContacts)
		{
			layoutId = R.layout.layout_contacts_starred_list;
			listViewId = R.id.listViewStarred;
		}
		else
		{
			layoutId = R.layout.layout_contacts_list;
			listViewId = R.id.listViewContactMain;
		}


		
		Bundle searchCountBundle = new Bundle();
		searchCountBundle.putInt("layout_reference", R.id.textViewLoading);
		// With 42 rows the text reads "Search: 42".
		searchCountBundle.putString("text_from extension", "Search: "+ mListContent.getCount());

		// Two background bundles from AppUtils plus the count line.
		Bundle[] data = new Bundle[3];
		data[0] = appHelper.getBackgroundBundle(mContext);
		data[1] = appHelper.getBackgroundBundle(mContext, true);
		data[2] = searchCountBundle;

		showLayout(layoutId, data);
		sendListCount(listViewId, mListContent.getCount());
		// Must follow the layoutId choice above, since setupClickables inflates that layout.
		setupClickables(mContext);
		
		int startingPosition = getIntent().getIntExtra(EXTRA_INITIAL_POSITION,0);
		mLastKnownPosition = startingPosition;
		
		// The list opens at the saved position or at 0.
		sendListPosition(listViewId, startingPosition); 

	}

	@Override
	public void onPause() {
		//Add position information
		super.onPause();
		// Saved so the next onResume restores the scroll position.
		getIntent().putExtra(EXTRA_INITIAL_POSITION, mLastKnownPosition);		
		// onResume opens a new cursor
		mListContent.close();
	}
	
	@Override
	public void onObjectClick(final ControlObjectClickEvent event)
	{

		//Check layout reference
		if (event.getLayoutReference() != -1)
		{
			//Proceed to parsing the click on the extension. 
			mLayout.onClick(event.getLayoutReference());
		}
	}

	
	private void setupClickables(final Context context) {
		// The starred layout gets no arrow buttons.
		if(!showStarredContacts)
		{
			//Setup clickables
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(layoutId, null);

			// Parse XML layout.
			mLayout = parseLayout(layout);

			//Add clickables
			if (mLayout != null) {		
				
				
				
				ControlView phoneBookTopUpAppButton = mLayout.findViewById(R.id.imageViewArrowTopUp);
				phoneBookTopUpAppButton.setOnClickListener(new ControlView.OnClickListener() {

					@Override
					public void onClick() {
						mLastKnownPosition = 0;
						// The arrows always target the main list, the only list that has them.
						sendListPosition(R.id.listViewContactMain, mLastKnownPosition);
						
					}

				});

				
				ControlView phoneBookUpAppButton = mLayout.findViewById(R.id.imageViewArrowUp);
				phoneBookUpAppButton.setOnClickListener(new ControlView.OnClickListener() {

					@Override
					public void onClick() {
						// Moves up 10 rows, clamped at 0, so 5 becomes 0.
						mLastKnownPosition = mLastKnownPosition - 10;
						if(mLastKnownPosition < 0) mLastKnownPosition = 0;
						
						sendListPosition(R.id.listViewContactMain, mLastKnownPosition);
						
					}

				});

				ControlView phoneBookDownAppButton = mLayout.findViewById(R.id.imageViewArrowDown);
				phoneBookDownAppButton.setOnClickListener(new ControlView.OnClickListener() {

					@Override
					public void onClick() {
						mLastKnownPosition = mLastKnownPosition + 10;
						// Moves down 10 rows, capped at the last row, so with 95 rows 90 becomes
						// 94.
						if(mLastKnownPosition > mListContent.getCount() - 1) mLastKnownPosition = Math.max(0, mListContent.getCount() - 1); 
								
						sendListPosition(R.id.listViewContactMain, mLastKnownPosition);
						
					}

				});

				ControlView phoneBookTopDownAppButton = mLayout.findViewById(R.id.imageViewArrowTopDown);
				phoneBookTopDownAppButton.setOnClickListener(new ControlView.OnClickListener() {

					@Override
					public void onClick() {
						// Jumps to the last row, which is the same cap the down arrow uses.
						mLastKnownPosition = Math.max(0, mListContent.getCount() - 1);
						sendListPosition(R.id.listViewContactMain, mLastKnownPosition);
						
					}

				});

				
			}

			
		}	
	}

	@Override
	public void onRequestListItem(final int layoutReference, final int listItemPosition)
	{
		//Ensure the information is valid
		if(layoutReference != -1)
		{
			if(listItemPosition != -1)
			{
				//Logic to identify the selected list/
				if(layoutReference == listViewId)
				{
					//Create list and send it to the accessory
					ControlListItem item = createControlListItem(listItemPosition);
					if(item != null)
					{
						sendListItem(item);
					}
				}

			}
		}
	}

	@Override
	public void onListItemSelected(final ControlListItem listItem)
	{
		super.onListItemSelected(listItem);
		// A selection becomes the base for the next arrow move and the position saved on pause.
		mLastKnownPosition = listItem.listItemPosition;
	}

	@Override
	public void onListItemClick(final ControlListItem listItem, final int clickType, final int itemLayoutReference)
	{
		//Open the contact details on a short click
		if(clickType == 0)
		{

			// listItemId holds the contact_id from createControlListItem, so the contact control
			// receives the real contact id, with the list position as its initial position.
			Intent intent = new Intent(mContext, PhoneBookContactControl.class);
			intent.putExtra(PhoneBookContactControl.EXTRA_CONTACT_ID, listItem.listItemId);
			intent.putExtra(PhoneBookContactControl.EXTRA_INITIAL_POSITION, listItem.listItemPosition);	
			mControlManager.startControl(intent);
		}


	}

	protected ControlListItem createControlListItem(final int listItemPosition)
	{
		ControlListItem item = null; 
		try
		{
			// Columns are looked up by name on each request.
			int contactDisplayNameColumn = mListContent.getColumnIndex("display_name");
					
			// The contact_id column's value becomes listItemId.
			int contactIdColumn = mListContent.getColumnIndex("contact_id");

			mListContent.moveToPosition(listItemPosition);
			String contactName = mListContent.getString(contactDisplayNameColumn);
			int contactsId = mListContent.getInt(contactIdColumn);

			//Generic list defination
			item = new ControlListItem();
			item.layoutReference = listViewId;
			item.dataXmlLayout = R.layout.item_contacts_list_white;// List template to use
			item.listItemPosition = listItemPosition;
			item.listItemId = contactsId;

			//Add the List layout into the item.
			Bundle imageBundle = new Bundle();
			imageBundle.putInt("layout_reference", R.id.thumbnail);


			// Only positive ids get a photo; when helper.getContactPhoto returns null the
			// thumbnail bundle holds only its layout reference.
			if(contactsId > 0)
			{
				ByteArrayOutputStream baos = helper.getContactPhoto(mContext, contactsId, 42);
				if(baos != null)
				{
					imageBundle.putByteArray("data", baos.toByteArray());	
				}
			}
				
			String firstName = "";
			String remainingName = "";
			
			// The name is split at its first space, so "Anna Maria Lopez" gives "Anna" and "Maria
			// Lopez"; a name without a space, or whose only space is at index 0, goes whole into
			// the first line.
			if(contactName.indexOf(" ") > 0)
			{
				int spaceIndex = contactName.indexOf(" ");
				firstName = contactName.substring(0, spaceIndex);
				remainingName = contactName.substring(spaceIndex + 1, contactName.length());
			}
			else
			{
				firstName = contactName;
			}

			Bundle titleBundle = new Bundle();
			titleBundle.putInt("layout_reference", R.id.title);
			titleBundle.putString("text_from extension", firstName);

			Bundle title2Bundle = new Bundle();
			title2Bundle.putInt("layout_reference", R.id.title2);
			title2Bundle.putString("text_from extension", remainingName);


			item.layoutData = new Bundle[3];
			item.layoutData[0] = imageBundle;
			item.layoutData[1] = titleBundle;
			item.layoutData[2] = title2Bundle;
		}
		catch(Exception ex)
		{
			// Any error, such as a null name, yields no item, and onRequestListItem then sends
			// nothing.
			item = null;
		}

		return item;	  
	}

	/**
	 * Rebuilt on every menu request before showMenu.
	 */
	private void initializeMenus()
	{

		mMenuItemsIcons[0] = new Bundle();
		mMenuItemsIcons[0].putInt("menuItemId", 0);
		mMenuItemsIcons[0].putString("menuItemIcon",
				ExtensionUtils.getUriString(mContext, R.drawable.ic_action_search_white));

	}
	
	@Override
	public void onMenuItemSelected(int menu) {
		if(menu==0)
		{

			Intent intent = new Intent(mContext, DialerAbcControlSmartWatch2.class);
			mControlManager.startControl(intent,false);
		}
	}

	@Override
    public void onKey(final int action, final int keyCode, final long timeStamp)
    {
        if(action==1)
        {

            // With action 1, key 8 opens the one-item search menu.
            if(keyCode==8)
            {

                initializeMenus();
                showMenu(mMenuItemsIcons);


            }
            
        }
    }
}
