/*
 * Shows call-log entries as a scrolling gallery on the watch. onResume opens the call-log cursor,
 * shows the gallery layout and sends the row count and the starting position; the host then asks
 * for each entry, which createControlListItem builds from the cached name and, when the number
 * maps to a contact with a photo, a PNG thumbnail. Selecting an entry stores its position in the
 * intent so a later resume returns to it, and a short click on the call image dials the entry's
 * number when it passes helper.isNumeric. onPause closes the cursor, so it is valid only between
 * resume and pause.
 */
package com.mitanor.smartwatch.phonebook.controls;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.mitanor.smartwatch.callhandlingpro.R;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ControlManagerSmartWatch2;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.ManagedControlExtension;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.data.HelperUtils;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.data.callLogData;
import com.mitanor.smartwatch.phonebook.data.PhonebookData;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class PhoneBookGalleryControl extends ManagedControlExtension {

	public static final String EXTRA_INITIAL_POSITION =  "EXTRA_INITIAL_POSITION";
	
	protected int mLastKnownPosition = 0;

	/**
	 * Opened in onResume and closed in onPause; entries are read from it by position.
	 */
	private Cursor mGalleryContent;

	PhonebookData contactsData = new PhonebookData(mContext);
	HelperUtils helper = new HelperUtils();
	
	public PhoneBookGalleryControl(final Context context, final String hostAppPackageName,final ControlManagerSmartWatch2 controlManager, final Intent intent) {
		super(context, hostAppPackageName,controlManager, intent);
	}

	@Override
	public void onResume() {

		// The layout is shown before the count and position are sent to its gallery.
		showLayout(R.layout.layout_contacts_gallery, null);

		mGalleryContent =  contactsData.getCallLog();

		sendListCount(R.id.gallery, mGalleryContent.getCount());

		// Updated by onListItemSelected, so the gallery reopens at the last selected entry, or 0
		// the first time.
		int startingPosition = getIntent().getIntExtra(EXTRA_INITIAL_POSITION,0);
		mLastKnownPosition = startingPosition;

		sendListPosition(R.id.gallery, startingPosition); 

	}

	@Override
	public void onPause() { 
		super.onPause();
		try
		{
			// Only an open cursor is closed and errors are ignored; onPause here does not save the
			// position, onListItemSelected already did.
			if((mGalleryContent != null) && (!mGalleryContent.isClosed()))
				mGalleryContent.close();


		} //try
		catch(Exception ex)
		{

		} // catch	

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
				if(layoutReference == R.id.gallery)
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
		// Written at once because onPause leaves the intent unchanged.
		mLastKnownPosition = listItem.listItemPosition;
		getIntent().putExtra(EXTRA_INITIAL_POSITION, mLastKnownPosition);
	}

	@Override
	public void onListItemClick(final ControlListItem listItem, final int clickType, final int itemLayoutReference)
	{
		//Dial the number on a short click
        if(R.id.imageViewCall==itemLayoutReference && clickType == 0)
        {

			// The column index does not depend on the row, so it can be taken before moving.
			int numberColumn = mGalleryContent.getColumnIndex(android.provider.CallLog.Calls.NUMBER);			
			mGalleryContent.moveToPosition(listItem.listItemPosition);
			String phNumber = mGalleryContent.getString(numberColumn);
			
			// The number is dialled only when helper.isNumeric accepts it.
			if(helper.isNumeric(phNumber))
				contactsData.call(phNumber);

		}
	}

	protected ControlListItem createControlListItem(final int listItemPosition)
	{

		int contactDisplayNameColumn = mGalleryContent.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME);
		int numberColumn = mGalleryContent.getColumnIndex(android.provider.CallLog.Calls.NUMBER);

		mGalleryContent.moveToPosition(listItemPosition);
		String contactName = mGalleryContent.getString(contactDisplayNameColumn);
		// The contact id is looked up from the number on every item request.
		Long contactsId = new callLogData(mContext).fetchContactIdFromPhoneNumber(mGalleryContent.getString(numberColumn));


		//Generic list defination
		final ControlListItem item = new ControlListItem();
		item.layoutReference = R.id.gallery;
		item.dataXmlLayout = R.layout.item_contacts_list;// List template to use
		item.listItemPosition = listItemPosition;
		item.listItemId = listItemPosition;
		
		//Add the List layout into the item.
		Bundle imageBundle = new Bundle();
		imageBundle.putInt("layout_reference", R.id.thumbnail);
		BitmapFactory.decodeResource(mContext.getResources(), R.drawable.thumbnail_list_item); //converting picture to bitmap

		ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactsId);

		// Only positive contact ids try to open a photo.
		InputStream input = contactsId > 0 ? callLogData.openPhoto(contactsId, mContext) : null;
		// Without a contact or photo the image bundle holds only its layout reference.
		if (input != null)  {
			BitmapFactory.Options options=new BitmapFactory.Options();
			// RGB_565 stores two bytes per pixel and no alpha.
			options.inPreferredConfig=Bitmap.Config.RGB_565;

			Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);


			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The bitmap is sent as PNG bytes under "data"; PNG is lossless, so the quality value
			// 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] byteArray = baos.toByteArray();

			imageBundle.putByteArray("data", byteArray);
		} 

		Bundle titleBundle = new Bundle();
		titleBundle.putInt("layout_reference", R.id.title);
		titleBundle.putString("text_from extension", contactName);


		// The thumbnail bundle is first and the cached name second.
		item.layoutData = new Bundle[2];
		item.layoutData[0] = imageBundle;
		item.layoutData[1] = titleBundle;


		return item;	  
	}

}
