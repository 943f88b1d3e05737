/*
 * Shows the phone's call log on the watch as a gallery with one page per call. Each page carries
 * the contact photo, the name, the number, an icon for the call type, the time of the call
 * relative to now, and the duration. onResume opens a call-log cursor from callLogData, sends the
 * row count and then scrolls to the start index. The host then asks for each row through
 * onRequestListItem, and createControlListItem builds that row from the cursor. onPause saves the
 * current index into the intent and closes the cursor, so the next onResume reopens the log at the
 * same entry. A short click on the call button places a call through callLogData.
 */
package com.mitanor.smartwatch.callhandlingpro.calllog.controls;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.mitanor.smartwatch.callhandlingpro.R;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.data.HelperUtils;
import com.mitanor.smartwatch.callhandlingpro.calllog.controls.data.callLogData;
import com.mitanor.smartwatch.callhandlingpro.utils.AppUtils;
import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;

import java.io.ByteArrayOutputStream;

public class CallLogDetailsGalleryControl extends ManagedControlExtension {
	/**
	 * Intent extra that holds the row to show first. Both call-log controls read it on resume and
	 * write it back on pause.
	 */
	public final static String EXTRA_INITIAL_POSITION = "EXTRA_INITIAL_POSITION";
	/**
	 * Opened in every onResume and closed in every onPause. All row reads and clicks move this
	 * single cursor to the row they need.
	 */
	private Cursor mGalleryContent;
	protected int mLastKnownPosition = 0;
	/**
	 * Field initializers run after the superclass constructor returns, so mContext here holds
	 * whatever that constructor assigned.
	 */
	callLogData logData = new callLogData(mContext);
	HelperUtils helper = new HelperUtils();
	AppUtils appHelper = new AppUtils();
    public CallLogDetailsGalleryControl(final Context context,
			final String hostAppPackageName,
			final ControlManagerSmartWatch2 controlManager, final Intent intent) {
		super(context, hostAppPackageName, controlManager, intent);

	}
    /** {@inheritDoc} */
    @Override
    public void onResume() {
        // Fetch gallery content
    	mGalleryContent = logData.getCallLog();
        // When the call log can't be read, no layout, count or position is sent.
        if (mGalleryContent != null) {
        	 Bundle[] data = { appHelper.getBackgroundBundle(mContext)};
             showLayout(R.layout.layout_test_gallery, data);
            
            // The host uses this count to decide which rows to request. Each requested row then
            // arrives through onRequestListItem.
            sendListCount(R.id.galleryCallLog, mGalleryContent.getCount());
            // The default is 0 when the extra is absent. For example, when the list control starts
            // this one with index 4, the gallery opens on the fifth call.
            final int startPosition = getIntent().getIntExtra(EXTRA_INITIAL_POSITION, 0);
            mLastKnownPosition = startPosition;
            sendListPosition(R.id.galleryCallLog, startPosition);
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();
        // The index is saved before the cursor is closed, so the next onResume can restore it from
        // the same intent.
        getIntent().putExtra(EXTRA_INITIAL_POSITION, mLastKnownPosition);
        // onResume opens a new cursor
        if (mGalleryContent != null) {
        	mGalleryContent.close();
        }
    }

	@Override
    public void onRequestListItem(final int layoutReference, final int listItemPosition) {
        // Requests that carry -1 as the reference or the position are ignored. Only the gallery's
        // own view is answered.
        if (layoutReference != -1 && listItemPosition != -1) {
            if (layoutReference == R.id.galleryCallLog) {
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
        // The index is also written to the intent at once, so the saved position is current even
        // before onPause runs.
        mLastKnownPosition = listItem.listItemPosition;
        getIntent().putExtra(EXTRA_INITIAL_POSITION, mLastKnownPosition);
    }
    /** {@inheritDoc} */
    @Override
    public void onListItemClick(final ControlListItem listItem, final int clickType,
            final int itemLayoutReference) {
        // short click on the call button
        if (R.id.imageViewCall == itemLayoutReference && clickType == 0) {
        	// This moves the shared cursor. createControlListItem always repositions it before
        	// reading, so the order of clicks and row requests doesn't matter.
        	int number = mGalleryContent.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
        	mGalleryContent.moveToPosition(listItem.listItemPosition);
        	String phNumber = mGalleryContent.getString(number);
        	
        	// if personal phone number is numeric -> valid
        			if(helper.isNumeric(phNumber)) {
        				logData.call(phNumber);
        			}
        }
    }

    /**
     * Create a control list item.
     * 
     * @param position The position index.
     * @return The control list item.
     */
    protected ControlListItem createControlListItem(final int position) {
        final ControlListItem item = new ControlListItem();
        item.layoutReference = R.id.galleryCallLog;
        item.dataXmlLayout = R.layout.item_calllog_details_gallery;
        item.listItemPosition = position;
        // The id mirrors the position, so each row index maps to exactly one id.
        item.listItemId = position;
        try{
        	// Column indexes are looked up by name on every call, from the cursor opened in the
        	// latest onResume.
        	final int number = mGalleryContent.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
	    	final int type = mGalleryContent.getColumnIndex(android.provider.CallLog.Calls.TYPE);
	    	final int date = mGalleryContent.getColumnIndex(android.provider.CallLog.Calls.DATE);
	    	final int nameColumn = mGalleryContent.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME);
	    	final int duration = mGalleryContent.getColumnIndex(android.provider.CallLog.Calls.DURATION);
        	mGalleryContent.moveToPosition(position); 
        	 
		    String phNumber = mGalleryContent.getString(number);                           
		    String callType = mGalleryContent.getString(type);                        
		    String callDate = mGalleryContent.getString(date);                 
		    String callName = mGalleryContent.getString(nameColumn);                      
		    // The duration text is parsed as an int. A non-numeric value throws
		    // NumberFormatException, which the catch below handles.
		    String callDuration = logData.getDurationShortString(Integer.parseInt(mGalleryContent.getString(duration)));
	        
	        Bundle imageBundle = new Bundle();
			imageBundle.putInt("layout_reference", R.id.thumbnail);
	    
	    
	    	// A lookup result of -1 skips the photo. Only ids above 0 fetch one, and otherwise the
	    	// thumbnail bundle carries just its layout reference.
	    	Long contactsId = logData.fetchContactIdFromPhoneNumber(phNumber);
	   
	  
	    	if(contactsId != -1) {
	    		Log.w("CallLogDetailsGalleryControl", "createControlListItem. contactsId: " + contactsId); 
		        if(contactsId > 0){
		        	ByteArrayOutputStream baos = helper.getContactPhoto(mContext, contactsId, 100);
		        	if(baos != null){
		        		imageBundle.putByteArray("data", baos.toByteArray());
		        	}
		        }
	    	}
        	
        	Bundle callTypeBundle = new Bundle();
			callTypeBundle.putInt("layout_reference", R.id.calltype);
			int callTypeImage = R.drawable.sym_action_call;
	        // The type text is parsed to its code. A code other than incoming, outgoing or missed
	        // keeps the generic call icon.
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
			phoneBundle.putString("text_from extension", phNumber );
			
			Bundle timeBundle = new Bundle();
			timeBundle.putInt("layout_reference", R.id.time);
			// DATE holds milliseconds since the epoch, and helper turns it into text relative to
			// now.
			timeBundle.putString("text_from extension", helper.getTimeAgo(Long.parseLong(callDate), mContext));

			Bundle durationBundle = new Bundle();
			durationBundle.putInt("layout_reference", R.id.duration);
			durationBundle.putString("text_from extension", callDuration);
			
			// There are six bundles, and each one targets its view through its layout_reference.
			item.layoutData = new Bundle[6];
			item.layoutData[0] = imageBundle;
			item.layoutData[1] = headerBundle;
			item.layoutData[2] = phoneBundle;
			item.layoutData[3] = callTypeBundle;
			item.layoutData[4] = timeBundle;
			item.layoutData[5] = durationBundle;
        } catch (NumberFormatException e) {
           e.printStackTrace();
        }

        return item;
    }
}
