/*
 * Shows the phone's call log on the watch as a scrolling list. Each row shows a contact photo or a
 * default person icon, a name, the number, an icon for the call type and the time of the call
 * relative to now. The cursor lifecycle and the saved position work as in the gallery control and
 * use the same intent extra. A short click starts CallLogDetailsGalleryControl on the clicked
 * index, which turns this list into the entry point for the gallery's detail pages.
 */
package com.mitanor.smartwatch.callhandlingpro.calllog.controls;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.mitanor.smartwatch.callhandlingpro.R;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.data.HelperUtils;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.data.callLogData;
import com.mitanor.smartwatch.callhandlingpro.utils.AppUtils;
import com.mitanor.smartwatch.phonebook.data.PhonebookData;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;

import java.io.ByteArrayOutputStream;

public class ListControlExtension extends ManagedControlExtension {
	/**
	 * Opened in onResume and closed in onPause. createControlListItem moves it to each row the
	 * host requests.
	 */
	private Cursor mListContent;
	callLogData logData = new callLogData(mContext);
	PhonebookData phonebookData = new PhonebookData(mContext);
	HelperUtils helper = new HelperUtils();
	AppUtils appHelper = new AppUtils();
	protected int mLastKnownPosition = 0;
    public ListControlExtension(final Context context,
			final String hostAppPackageName,
			final ControlManagerSmartWatch2 controlManager, final Intent intent) {
		super(context, hostAppPackageName, controlManager, intent);
		
	}
  
	/** {@inheritDoc} */
    @Override
    public void onResume() {
        // Fetch call log content
    	mListContent = logData.getCallLog();
        if (mListContent != null) {
        	
	        Bundle[] data = { appHelper.getBackgroundBundle(mContext)};
	        showLayout(R.layout.layout_test_list, data);
	        
	        sendListCount(R.id.listViewCallLog, mListContent.getCount());
	        // The key is shared with the gallery, but each control reads and writes only its own
	        // intent.
	        final int startPosition = getIntent().getIntExtra(CallLogDetailsGalleryControl.EXTRA_INITIAL_POSITION, 0);
	        mLastKnownPosition = startPosition;
	        sendListPosition(R.id.listViewCallLog, startPosition);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();
        // The index is saved before the cursor closes, so the next onResume scrolls back to it.
        getIntent().putExtra(CallLogDetailsGalleryControl.EXTRA_INITIAL_POSITION, mLastKnownPosition);
        // onResume opens a new cursor
        if (mListContent != null) {
        	mListContent.close();
        }
    }

	@Override
	public void onRequestListItem(final int layoutReference, final int listItemPosition) {
        if (layoutReference != -1 && listItemPosition != -1) {
            if (layoutReference == R.id.listViewCallLog) {
                final ControlListItem listItem = createControlListItem(listItemPosition);
                if (listItem != null) {
                    sendListItem(listItem);
                }
            }
        }
    }

	/** {@inheritDoc} */
    @Override
    public void onListItemSelected(final ControlListItem listItem) {
        super.onListItemSelected(listItem);
        // Unlike the gallery, this index is only written to the intent in onPause.
        mLastKnownPosition = listItem.listItemPosition;
    }
    
    /** {@inheritDoc} */
    @Override
    public void onListItemClick(final ControlListItem listItem, final int clickType,
            final int itemLayoutReference) {
        // short click opens the details gallery at the clicked entry
        if (clickType == 0) {
        	// The gallery reads this extra in its onResume and scrolls its own newly opened
        	// call-log cursor to the same index.
        	Intent  i = new Intent(mContext, CallLogDetailsGalleryControl.class); 
        	i.putExtra(CallLogDetailsGalleryControl.EXTRA_INITIAL_POSITION, listItem.listItemPosition);
        	mControlManager.startControl(i);
        }
    }
    
    
	protected ControlListItem createControlListItem(final int position) {

		// There is no try/catch here. A non-numeric type or date throws NumberFormatException out
		// to onRequestListItem.
		final int number = mListContent.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
		final int type = mListContent.getColumnIndex(android.provider.CallLog.Calls.TYPE);
		final int date = mListContent.getColumnIndex(android.provider.CallLog.Calls.DATE);
		final int nameColumn = mListContent
				.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME);

		mListContent.moveToPosition(position);

		String phNumber = mListContent.getString(number);			
		// Only the first two characters are dropped, so "0004930123" becomes "04930123".
		if(phNumber.startsWith("000"))
			phNumber = phNumber.substring(2);

		String callType = mListContent.getString(type);
		String callDate = mListContent.getString(date);
		String callName = mListContent.getString(nameColumn);

		final ControlListItem item = new ControlListItem();
        item.layoutReference = R.id.listViewCallLog;
        item.dataXmlLayout = R.layout.item_list_white;
        item.listItemPosition = position;
        item.listItemId = position;
        
         
		
		
	        
	        Bundle imageBundle = new Bundle();
			imageBundle.putInt("layout_reference", R.id.thumbnail);
	    	// The lookup runs on the number after the "000" trim. Ids above 0 get a photo, or the
	    	// default person icon when no bytes come back. Other ids leave the thumbnail without
	    	// data.
	    	Long contactsId = logData.fetchContactIdFromPhoneNumber(phNumber);
		        if(contactsId > 0){
		        	ByteArrayOutputStream baos = helper.getContactPhoto(mContext, contactsId, 42);
		        	if(baos != null){
		        		imageBundle.putByteArray("data", baos.toByteArray());
		        	} else {
		        		imageBundle.putString("data_uri", ExtensionUtils.getUriString(mContext, R.drawable.social_person));
		        	}
		        	// Replaced when the cached name is empty or missing.
		        	if(callName == null || "".equals(callName)){
		        		callName = phonebookData.getContactDisplayName(contactsId.toString());
		        	}
		        	
		        }
        	
        Bundle callTypeBundle = new Bundle();
		callTypeBundle.putInt("layout_reference", R.id.calltype);
		int callTypeImage = R.drawable.sym_action_call;
        // Codes other than incoming, outgoing or missed keep the generic call icon.
        int dircode = Integer.parseInt(callType);
        switch (dircode) {
        	case android.provider.CallLog.Calls.INCOMING_TYPE: callTypeImage = R.drawable.sym_call_incoming; break;
        	case android.provider.CallLog.Calls.OUTGOING_TYPE: callTypeImage = R.drawable.sym_call_outgoing; break;
        	case android.provider.CallLog.Calls.MISSED_TYPE: callTypeImage = R.drawable.sym_call_missed; break;
        }
		callTypeBundle.putString("data_uri", ExtensionUtils.getUriString(mContext, callTypeImage));
		
        Bundle headerBundle = new Bundle();
		headerBundle.putInt("layout_reference", R.id.title);
		headerBundle.putString("text_from extension", callName);
		
    	Bundle phoneBundle = new Bundle();
		phoneBundle.putInt("layout_reference", R.id.phone);
		// The numbers -1 and -2 are shown as the private-number string.
		if (phNumber.equals("-1") || phNumber.equals("-2")){
			phNumber =  mContext.getString(R.string.phonenumber_private);
		} 
		phoneBundle.putString("text_from extension", phNumber);
		
		Bundle timeBundle = new Bundle();
		timeBundle.putInt("layout_reference", R.id.time);
		timeBundle.putString("text_from extension", helper.getTimeAgo(Long.parseLong(callDate), mContext));

		// There are five bundles. Unlike the gallery item, this row has no duration bundle.
		item.layoutData = new Bundle[5];
        item.layoutData[0] = imageBundle; 
        item.layoutData[1] = headerBundle;
        item.layoutData[2] = phoneBundle;
        item.layoutData[3] = callTypeBundle;
        item.layoutData[4] = timeBundle;
		
        

        return item;
	}

}
