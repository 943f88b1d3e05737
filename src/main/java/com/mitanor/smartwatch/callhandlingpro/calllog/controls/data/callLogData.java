/*
 * Reads the device call log and the contacts provider for a call-log screen. getCallLog returns a
 * newest-first cursor and records its row count. Lookups turn a number into a contact id, and a
 * contact id into a phone-type label or a photo; call starts a dial. The fields
 * currentPhoneNumber, currentNumberofCall and currentNumberPrivate are shared state that callers
 * read and write through the accessors, and only getCallLog sets one of them itself.
 */
package com.mitanor.smartwatch.callhandlingpro.calllog.controls.data;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class callLogData {
	
	Context mContext;
	/**
	 * Holds the cursor from the latest getCallLog call; this class never closes it, so the caller
	 * that receives it owns it.
	 */
	Cursor cursorCallLog;
	
	String currentPhoneNumber;
	int currentNumberofCall;
	boolean currentNumberPrivate = false;

	public callLogData(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public boolean isCurrentNumberPrivate() {
		return currentNumberPrivate;
	}
	public void setCurrentNumberPrivate(boolean currentNumberPrivate) {
		this.currentNumberPrivate = currentNumberPrivate;
	}
	public int getCurrentNumberofCall() {
		return currentNumberofCall;
	}
	public void setCurrentNumberofCall(int currentNumberofCall) {
		this.currentNumberofCall = currentNumberofCall;
	}
	public String getCurrentPhoneNumber() {
		return currentPhoneNumber;
	}
	public void setCurrentPhoneNumber(String currentPhoneNumber) {
		this.currentPhoneNumber = currentPhoneNumber;
	}
	
	/**
	 * Sorts by DATE descending so the newest call is the first row, and stores the row count in
	 * currentNumberofCall before returning the cursor.
	 */
	public Cursor getCallLog(){
		String[] strFields = {
                android.provider.CallLog.Calls._ID,
                android.provider.CallLog.Calls.NUMBER,
                android.provider.CallLog.Calls.TYPE,
                android.provider.CallLog.Calls.DATE,
                android.provider.CallLog.Calls.CACHED_NAME,
                android.provider.CallLog.Calls.CACHED_NUMBER_TYPE,
                android.provider.CallLog.Calls.CACHED_NUMBER_LABEL,
                android.provider.CallLog.Calls.DURATION
        };
        String strOrder = android.provider.CallLog.Calls.DATE + " DESC";
        cursorCallLog = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, strFields, null, null, strOrder);
        
      //get call number of calls
        setCurrentNumberofCall(cursorCallLog.getCount());
		return cursorCallLog;		
	}
	
	/**
	 * Builds a label from the first Phone row of the given contact only. getTypeLabel maps the
	 * type code to its localized name, or uses the custom label for custom types. Returns null
	 * when the contact has no phone rows or the first row's number is null, and closes the cursor
	 * on every branch.
	 */
	public String getContactPhonenumberType(String contactID){
		String labelName = null;
		
		Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = {
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.TYPE,
				ContactsContract.CommonDataKinds.Phone.LABEL
		}; 
		String selection= ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?"; 
		String[] selectionArgs = { contactID }; 
		String sortOrder = null;
		final Cursor phoneCursor = mContext.getContentResolver().query(phoneUri, projection, selection, selectionArgs, sortOrder);
		
		if (phoneCursor.moveToFirst()) {
			// Columns are found by name through projection[0..2], so those slots must keep holding
			// number, type and label in that order.
			final String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(projection[0]));
			int phoneType = phoneCursor.getInt(phoneCursor.getColumnIndex(projection[1]));
			String customLabel = phoneCursor.getString(phoneCursor.getColumnIndex(projection[2]));
			labelName = (String)ContactsContract.CommonDataKinds.Phone.getTypeLabel(mContext.getResources(), phoneType,  customLabel);
			if (phoneNumber == null) {
				labelName = null;
				phoneCursor.close();
			} else {
				phoneCursor.close();	
			}
		} else {
			labelName = null;
			phoneCursor.close();
		}
		
		return labelName;
	}
	
	/**
	 * Runs a PhoneLookup query for the number's type and label columns and closes the cursor if
	 * one came back open.
	 */
	public String getPhonenumberType(String phoneNumber){
		String phoneTypeName = "";
		Cursor phones;

		// Uri.encode escapes characters such as '+' and '#' so the number stays a single path
		// segment of the filter URI.
		Uri uri = Uri.withAppendedPath(
              ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
              Uri.encode(phoneNumber));

		phones = mContext.getContentResolver().query(uri, new String[] {
              ContactsContract.PhoneLookup.TYPE,
              ContactsContract.PhoneLookup.LABEL }, null, null, null);

		if (phones != null && !phones.isClosed())

		phones.close();

		return phoneTypeName;

	}
	
	/**
	 * If several contacts match the number, the loop leaves the _ID of the last row. -1 is
	 * returned when nothing matches.
	 */
	public long fetchContactIdFromPhoneNumber(String phoneNumber){
		long contactID = -1;
		String[] projection = new String[] { 
			    ContactsContract.PhoneLookup.DISPLAY_NAME, 
			    ContactsContract.PhoneLookup._ID 
			};
		Uri contactUri = Uri.withAppendedPath(
			      ContactsContract.PhoneLookup.CONTENT_FILTER_URI, 
			      Uri.encode(phoneNumber));
		Cursor cursor = mContext.getContentResolver().query(contactUri, projection,
				null, null, null);
		if (cursor.moveToFirst()) {
		    int idx = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
		    do {
		      contactID = cursor.getLong(idx);
		    } while (cursor.moveToNext());
		}
		cursor.close();
		return contactID;
	}
	
	/**
	 * Only checks that the contact has a Data row of the photo MIME type, and then returns the
	 * contact URI with the photo directory appended, without reading the image. Null means there
	 * is no photo row, the cursor is null, or the query threw.
	 */
	public Uri getPhotoUri(long contactId) {
		ContentResolver contentResolver = mContext.getContentResolver();
		
		try {
			Cursor cursor = contentResolver
			  .query(ContactsContract.Data.CONTENT_URI,
			         null,
			         ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND "
			           + ContactsContract.Data.MIMETYPE + "='"
			           + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
			if (cursor != null) {
				boolean hasPhoto = cursor.moveToFirst();
				cursor.close();
				if (!hasPhoto) {
			    	return null; // no photo
			    }
			} else {
			    return null; // error in cursor process
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	}
	
	/**
	 * Dials a tel: URI built from the number; FLAG_ACTIVITY_NEW_TASK lets the activity start from
	 * a context that is not an activity. If nothing handles the intent, the failure is only
	 * logged.
	 */
	public void call(String phoneNumber){		
		try{
			
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.fromParts("tel", phoneNumber, null));
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(callIntent);
		}catch (ActivityNotFoundException activityException){
			Log.e("call", "Call failed", activityException);
		}
	}
	
	/**
	 * Copies the PHOTO blob into an in-memory stream, so the stream stays usable after the finally
	 * block closes the cursor. Returns null for a missing cursor, no row, or a null blob.
	 */
	public static InputStream openPhoto(long contactId, Context mContext) {
	    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
	    Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	    Cursor cursor = mContext.getContentResolver().query(photoUri,
	         new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
	    if (cursor == null) {
	        return null;
	    }
	    try {
	        if (cursor.moveToFirst()) {
	            byte[] data = cursor.getBlob(0);
	            if (data != null) {
	                return new ByteArrayInputStream(data);
	            }
	        }
	    } finally {
	        cursor.close();
	    }
	    return null;
	}
	
	/**
	 * @param seconds
	 *            interval in seconds
	 * @return <em>HH:MM:SS</em> format time string
	 */
	public String getDurationString(int seconds) {
		// 3725 seconds gives 1 hour, 2 minutes and 5 seconds, returned as "01:02:05". Hours are
		// not capped, so 360000 seconds gives "100:00:00".
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		seconds = seconds % 60;

		return twoDigitString(hours) + ":" + twoDigitString(minutes) + ":"
				+ twoDigitString(seconds);
	}

	/**
	 * @param seconds
	 *            interval in seconds
	 * @return <em>MM:SS</em> format time string
	 */
	public String getDurationShortString(int seconds) {
		// Hours are dropped rather than folded into minutes, so 3725 seconds gives "02:05", the
		// same as 125 seconds.
		int minutes = (seconds % 3600) / 60;
		seconds = seconds % 60;

		return twoDigitString(minutes) + ":" + twoDigitString(seconds);
	}

	/**
	 * Pads 0 to 9 to two digits, so 7 becomes "07"; values of 10 or more come back unchanged.
	 */
	private String twoDigitString(int number) {
		if (number == 0) {
			return "00";
		}

		if (number / 10 == 0) {
			return "0" + number;
		}

		return String.valueOf(number);
	}

}
