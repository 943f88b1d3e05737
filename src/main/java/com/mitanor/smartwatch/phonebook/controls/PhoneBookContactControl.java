/*
 * Shows one contact's phone numbers on the watch. onResume takes the contact id from the intent,
 * loads that contact's numbers through PhonebookData, shows the display name as a header and
 * announces a list whose rows createControlListItem builds from the cursor when the host asks for
 * them. A short click on a row's call icon dials that row's number, key 8 with action 1 opens a
 * menu whose single item opens the contact on the phone, and key 7 with action 1 ends the control
 * when the gallery position is 0. The cursor is only open between onResume and onPause, and
 * onPause writes both positions back into the intent.
 */
package com.mitanor.smartwatch.phonebook.controls;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import com.mitanor.smartwatch.callhandlingpro.R;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ControlManagerSmartWatch2;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ManagedControlExtension;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.data.HelperUtils;
import com.mitanor.smartwatch.callhandlingpro.utils.AppUtils;
import com.mitanor.smartwatch.phonebook.data.PhonebookData;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;

public class PhoneBookContactControl extends ManagedControlExtension {

	public static final String EXTRA_CONTACT_ID =  "EXTRA_CONTACT_ID";
	public static final String EXTRA_INITIAL_POSITION =  "EXTRA_INITIAL_POSITION";
	public static final String EXTRA_GALLERY_POSITION =  "EXTRA_GALLERY_POSITION";

	/**
	 * Rows are read by position, so list positions and cursor rows share one index.
	 */
	private Cursor mContactPhoneListContent ;
    /**
     * Read from EXTRA_GALLERY_POSITION on each resume; a value of 0 lets key 7 stop this control.
     */
    protected int mGalleryPosition;
	
	/**
	 * Taken from EXTRA_INITIAL_POSITION in onResume and written back to the intent in onPause.
	 */
	protected int mLastKnownPosition = 0;

	/**
	 * One slot for the single menu entry that initializeMenus fills.
	 */
	Bundle[] mMenuItemsIcons = new Bundle[1];

	PhonebookData contactsData = new PhonebookData(mContext);
	AppUtils appHelper = new AppUtils();
	HelperUtils helper = new HelperUtils();

	public PhoneBookContactControl(final Context context, final String hostAppPackageName,final ControlManagerSmartWatch2 controlManager, final Intent intent) {
		super(context, hostAppPackageName,controlManager, intent);
	}

	@Override
	public void onResume() {
		//Declaration section start
		int startingPosition = getIntent().getIntExtra(EXTRA_INITIAL_POSITION,0);
		mGalleryPosition = getIntent().getIntExtra(EXTRA_GALLERY_POSITION,0);
		mLastKnownPosition = startingPosition;
		//Declaration section end
		
		int contactId = getIntent().getIntExtra(EXTRA_CONTACT_ID, -1);
		
		// The id defaults to -1, so a missing extra or a non-positive id leaves the screen
		// untouched and the cursor null.
		if(contactId > 0)
		{
			mContactPhoneListContent =  contactsData.getContactPhonenumbersAndTypes(Integer.toString(contactId));

			// With no numbers for the contact nothing is shown.
			if(mContactPhoneListContent.getCount() > 0)
			{
				//Show list
				try
				{
					//Get main content
					mContactPhoneListContent.moveToPosition(0);
					// The header name comes from the first row of the result.
					int displayNameColumn = mContactPhoneListContent.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
					String displayName = mContactPhoneListContent.getString(displayNameColumn);

					// Create item to show in main view.
					Bundle textBundle = new Bundle();
					textBundle.putInt("layout_reference", R.id.TextViewDisplayName);
					textBundle.putString("text_from extension", displayName);

					// The text bundle puts the name into TextViewDisplayName; the second bundle is
					// the background from AppUtils.
					Bundle[] data = new Bundle[2];
					data[0] = textBundle;
					data[1] = appHelper.getBackgroundBundle(mContext);


					showLayout(R.layout.layout_contact_list, data);

					// The count tells the host how many rows to request through onRequestListItem,
					// and the list always opens at row 0.
					sendListCount(R.id.listViewContact, mContactPhoneListContent.getCount());
					sendListPosition(R.id.listViewContact, 0);

				}catch(Exception ex)
				{
					Log.e(this.getClass().toString(), "onResume: ex: " + ex) ;

				}
			}

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Saved in the intent so the next onResume restores the same values.
		getIntent().putExtra(EXTRA_INITIAL_POSITION, mLastKnownPosition);
		getIntent().putExtra(EXTRA_GALLERY_POSITION, mGalleryPosition );
		try{
			// Closing only an open cursor; any error while closing is ignored.
			if((mContactPhoneListContent != null) && (!mContactPhoneListContent.isClosed()))
				mContactPhoneListContent.close();

		}
		catch(Exception ex)
		{
			
		}		
	}


	@Override
	public void onRequestListItem(final int layoutReference, final int listItemPosition)
	{
		//Ensure the information is valid
		if(layoutReference != -1)
		{
			// A layout reference or position of -1 is ignored.
			if(listItemPosition != -1)
			{
				//Logic to identify the selected list
				if(layoutReference == R.id.listViewContact)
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
	}
	
	@Override
	public void onListItemClick(final ControlListItem listItem, final int clickType, final int itemLayoutReference)
	{	
		//Dial the number on a short click
		if(R.id.imageViewCallContact==itemLayoutReference && clickType == 0)
		{
			// listItemPosition equals the cursor row because createControlListItem sets it from
			// the row index.
			mContactPhoneListContent.moveToPosition(listItem.listItemPosition);
			String phoneNo = mContactPhoneListContent.getString(mContactPhoneListContent.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));		
			//Initiate the call
			contactsData.call(phoneNo);

		}
	}

	protected ControlListItem createControlListItem(final int listItemPosition)
	{

		mContactPhoneListContent.moveToPosition(listItemPosition);
		String phoneNo = mContactPhoneListContent.getString(mContactPhoneListContent.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		int phoneType = mContactPhoneListContent.getInt(mContactPhoneListContent.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
		String customLabel = mContactPhoneListContent.getString(mContactPhoneListContent.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
		
		// For a custom phone type the label stored in the row is used, otherwise the standard type
		// name from the resources.
		String phoneTypeName = (String)
				ContactsContract.CommonDataKinds.Phone.getTypeLabel(mContext.getResources(),
						phoneType, customLabel);

		mContactPhoneListContent.moveToPosition(listItemPosition);

		
		//Generic list defination
		final ControlListItem item = new ControlListItem();
		item.layoutReference = R.id.listViewContact;
		// Each bundle names its target view, so the type goes to R.id.type and the number to
		// R.id.title whatever their order.
		item.dataXmlLayout = R.layout.item_contact_phone_list;// List template to use
		item.listItemPosition = listItemPosition;
		// The id is the row index, the same as the position.
		item.listItemId = listItemPosition;

		//Header object
		Bundle titleBundle = new Bundle();
		titleBundle.putInt("layout_reference", R.id.title);
		titleBundle.putString("text_from extension", phoneNo);

		Bundle detailsBundle = new Bundle();
		detailsBundle.putInt("layout_reference", R.id.type);
		detailsBundle.putString("text_from extension", phoneTypeName);

		item.layoutData = new Bundle[2];
		item.layoutData[0] = detailsBundle;
		item.layoutData[1] = titleBundle;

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
				ExtensionUtils.getUriString(mContext, R.drawable.ic_action_phone));

	}

	@Override
	public void onMenuItemSelected(int menu) {
		if(menu==0)
		{

			int contactId = getIntent().getIntExtra(EXTRA_CONTACT_ID, -1);
			// The id from the intent is passed on unchecked and may be -1.
			HelperUtils.openContactOnPhone(mContext, contactId);
		}
	}




	@Override
    public void onKey(final int action, final int keyCode, final long timeStamp)
    {
        if(action==1)
        {

            if(keyCode==8)
            {

                initializeMenus();
                showMenu(mMenuItemsIcons);


            }
            
        }
        
        if(action==1)
        {

            if(keyCode==7)
            {
            	// With any other gallery position the key does nothing here.
            	if(mGalleryPosition==0)
            	{
            		stopRequest();	
            	}
               
            }
            
        }
    }
}
