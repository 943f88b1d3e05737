/*
 * Wraps Android's contacts provider and call log behind one object that keeps a Context and runs
 * its queries through that context's ContentResolver; the two static methods take a Context as a
 * parameter instead. Most query methods either return an open Cursor, which the caller must
 * position and close, or read and close their own cursor and return a String, Uri, stream or map.
 * Several contact searches wrap the first filter or number in %…% and match it with SQL LIKE
 * against phone data or display names. The count and paging methods run the same kinds of queries
 * and reduce the rows to a number or to maps of contact id to name. getCallLog updates the
 * call-count field, and the remaining helpers format call durations and start a call through an
 * ACTION_CALL intent.
 */
package com.mitanor.smartwatch.phonebook.data;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Keeps the Context used by the instance queries, plus a few fields that callers set and read
 * between calls; no method of this class reads currentPhoneNumber or currentNumberPrivate apart
 * from their getter and setter.
 */
@SuppressWarnings("deprecation")
public class PhonebookData {

	/**
	 * Holds the cursor most recently returned by getCallLog; each call replaces the reference, and
	 * the caller that receives the cursor is the one that closes it.
	 */
	Cursor cursorCallLog;
	Context mContext;
	String currentPhoneNumber;
	/**
	 * Written by getCallLog with the number of call-log rows, so it only reflects the log after
	 * getCallLog has run.
	 */
	int currentNumberofCall;
	// Number private and inside contact
	boolean currentNumberPrivate = false;
	/**
	 * Read only by retrieveContactNumberNOTUSED as the contact to look up; that method also writes
	 * the contactID field below.
	 */
	private Uri uriContact;
	private String contactID = null; // contacts unique ID

	/**
	 * All instance queries and call() go through this context, so it has to stay usable for as
	 * long as this object is used.
	 */
	public PhonebookData(Context mContext) {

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
	 * Returns every call-log row, newest first through the DATE DESC order, with the cursor unread
	 * and left open for the caller to close.
	 */
	public Cursor getCallLog() {

		String[] strFields = {
				android.provider.CallLog.Calls._ID,
				android.provider.CallLog.Calls.NUMBER,
				android.provider.CallLog.Calls.TYPE,
				android.provider.CallLog.Calls.DATE,
				android.provider.CallLog.Calls.CACHED_NAME,
				android.provider.CallLog.Calls.CACHED_NUMBER_TYPE,
				android.provider.CallLog.Calls.CACHED_NUMBER_LABEL,
				android.provider.CallLog.Calls.DURATION };

		cursorCallLog = mContext.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, strFields, null, null,
				CallLog.Calls.DATE + " DESC");

		// No selection is passed, so the count covers the whole call log, for example 250 rows
		// gives currentNumberofCall 250.
		setCurrentNumberofCall(cursorCallLog.getCount());
		return cursorCallLog;

	}

	/**
	 * Queries the Phone rows of one contact and reads DISPLAY_NAME from the first row; any row
	 * works because each phone row carries the contact's display name. It returns null when the
	 * contact has no phone rows.
	 */
	public String getContactDisplayName(String contactID) {

		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, };

		String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID
				+ " = ?";

		String[] selectionArgs = new String[] { contactID };

		String sortOrder = null;
		Cursor cursor = mContext.getContentResolver().query(uri, projection,
				selection, selectionArgs, sortOrder);

		String contactName = null;

		// The cursor is closed on both branches, so nothing stays open whether or not a row was
		// found.
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} else if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return contactName;
	}

	/**
	 * Reads the first phone row of the contact and turns its TYPE and LABEL into a readable label
	 * with Phone.getTypeLabel, which uses LABEL only for a custom type. For example, TYPE_MOBILE
	 * becomes the localized "Mobile".
	 */
	public String getContactPhonenumberType(String contactID) {
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.TYPE,
				ContactsContract.CommonDataKinds.Phone.LABEL };

		String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID
				+ " = ?";

		String[] selectionArgs = new String[] { contactID };

		String sortOrder = null;
		Cursor cursor = mContext.getContentResolver().query(uri, projection,
				selection, selectionArgs, sortOrder);
		String contactType = null;

		if (cursor.moveToFirst()) {

			String contactNumber = cursor.getString(cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			int type = cursor
					.getInt(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
			String label = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
			// The label is computed before the number is checked, so the null check below can
			// still discard it.
			contactType = (String) ContactsContract.CommonDataKinds.Phone
					.getTypeLabel(mContext.getResources(), type, label);

			// A row whose NUMBER is null yields null rather than a label, the same result as a
			// contact with no phone rows.
			if (contactNumber == null) {
				contactType = null;
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} else if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} else if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return contactType;
	}

	public String getPhonenumberType(String numberToCheck) {

		// Uri.encode escapes characters such as '+' and spaces, so the whole number stays one path
		// segment of the lookup URI.
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(numberToCheck));
		Cursor phonesCursor = mContext.getContentResolver().query(uri,
				new String[] { ContactsContract.PhoneLookup.TYPE, ContactsContract.PhoneLookup.LABEL }, null, null, null);
		String phoneTypeName = "";


		if (phonesCursor != null && !phonesCursor.isClosed()) {
			phonesCursor.close();
		}
		return phoneTypeName;

	}

	// Read contact photo
	public Uri getPhotoUri(long contactId) {
		ContentResolver contentResolver = mContext.getContentResolver();

		try {
			// contactId is a long, so concatenating it into the selection inserts only digits and
			// needs no quoting.
			Cursor cursor = contentResolver
					.query(ContactsContract.Data.CONTENT_URI, null,
							ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND "
									+ ContactsContract.Data.MIMETYPE + "='"
									+ ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
									+ "'", null, null);

			if (cursor == null) {
				return null;
			}

			if (!cursor.moveToFirst()) {
				cursor.close();
				return null;
			}

			// The cursor is closed before the URI is built, because none of its columns are used
			// for the result.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		Uri person = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactId);
		return Uri.withAppendedPath(person,
				ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	}

	/**
	 * ACTION_CALL dials at once rather than opening the dialer. FLAG_ACTIVITY_NEW_TASK lets the
	 * intent start from a context that is not an Activity. If no activity handles the intent the
	 * method returns without effect, while other exceptions, such as a SecurityException, reach
	 * the caller.
	 */
	public void call(String phoneNumber) {
		try {

			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// Uri.fromParts encodes the number as the scheme-specific part, so characters such as
			// '#' stay part of the number instead of starting a fragment.
			callIntent.setData(Uri.fromParts("tel", phoneNumber, null));
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(callIntent);
		} catch (ActivityNotFoundException activityException) {
		}

	}

	/**
	 * Reads the PHOTO blob from the contact's photo directory and wraps the bytes in an in-memory
	 * stream. The result is null when the cursor is null, has no row, holds a null blob or throws
	 * while reading. The finally block closes the cursor on every path where one was returned.
	 */
	public static InputStream openPhoto(long contactId, Context context) {
		Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
				contactId);
		Uri photoUri = Uri.withAppendedPath(contactUri,
				Contacts.Photo.CONTENT_DIRECTORY);
		Cursor cursor = context.getContentResolver().query(photoUri,
				new String[] { Contacts.Photo.PHOTO }, null, null, null);

		InputStream photoDataStream = null;
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					byte[] data = cursor.getBlob(0);
					if (data != null) {
						photoDataStream = new ByteArrayInputStream(data);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return photoDataStream;
	}

	/**
	 * Splits seconds into hours, minutes and seconds, for example 3725 gives 1, 2 and 5, formatted
	 * as "01:02:05". Hours are not capped, so 360000 seconds prints "100:00:00".
	 */
	public String getDurationString(int durationSeconds) {

		int hours = durationSeconds / 3600;
		int minutes = (durationSeconds % 3600) / 60;
		int seconds = durationSeconds % 60;

		return twoDigitString(hours) + ":"
				+ twoDigitString(minutes) + ":" + twoDigitString(seconds);
	}
	/**
	 * Drops whole hours before formatting, so 3725 gives "02:05" and exactly 3600 gives "00:00".
	 */
	public String getDurationShortString(int durationSeconds) {

		int minutes = (durationSeconds % 3600) / 60;
		int seconds = durationSeconds % 60;

		return twoDigitString(minutes) + ":"
				+ twoDigitString(seconds);
	}
	/**
	 * Pads single digits with a leading zero: 0 gives "00", 7 gives "07", 42 stays "42" and 123
	 * stays "123".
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
	
	

		/**
		 * Finds Data rows of visible contacts with a phone number whose data1 contains
		 * phoneNumber, sorted by display name. No MIMETYPE is filtered, so any data row whose
		 * data1 contains the text can match as long as its contact has a phone number. It returns
		 * null for a null or empty number.
		 */
		public Cursor getContactsByPhoneNumberSearch(String phoneNumber){
			String sortOrder;
			boolean showStarred = false;
			if(phoneNumber != null && !phoneNumber.isEmpty()){
				
				Uri CONTACT_URI=Contacts.CONTENT_URI;
				String selectionProjection[]={Contacts._ID,Contacts.DISPLAY_NAME};
				String selection=Contacts.HAS_PHONE_NUMBER+" = '1' AND "+Contacts.IN_VISIBLE_GROUP+" = '1'"+" AND data1"+" like ?";
				String selection2=Contacts.HAS_PHONE_NUMBER+" = '1' AND "+Contacts.IN_VISIBLE_GROUP+" = '1' AND data1 LIKE ? ";
				
				if(showStarred){
					// get starred contacts
					selection=selection+" AND "+Contacts.STARRED+" = '1'";
				}
				sortOrder="display_name COLLATE LOCALIZED ASC";

				Cursor c  = mContext.getContentResolver().query(
						Data.CONTENT_URI,
						new String[] { Data.DISPLAY_NAME, Data.CONTACT_ID },
						selection2,
						new String[] { "%" + phoneNumber + "%" }, sortOrder);
				String debugString="";
				// This loop walks the cursor to its end, so the returned cursor sits after its
				// last row and the caller must move it back, for example with moveToFirst, before
				// reading.
				while (c.moveToNext()) {
					debugString=" :: ";

					debugString=debugString+c.getString(0)+" : ";
					debugString=debugString+c.getString(1)+" : ";
				}
				
				return c;
			}
			return null;
		}
		
		
		/**
		 * The cursor is returned already positioned on its first row. The method returns null when
		 * nothing matches, and in that case the cursor is closed.
		 */
		public Cursor getContacts(boolean showStarred){
			// Queries the Data table, which has one row per data item, so a contact with several
			// data rows can appear several times; the starred variant projects only CONTACT_ID.
			String[] projection=null;
			String selection,sortOrder;
			Uri CONTACT_URI=ContactsContract.Data.CONTENT_URI;
			
			if(showStarred==false){
				projection=new String[]{ContactsContract.Contacts.DISPLAY_NAME,ContactsContract.Data.CONTACT_ID};
				selection=ContactsContract.Contacts.HAS_PHONE_NUMBER+" = '1' AND "+ContactsContract.Contacts.IN_VISIBLE_GROUP+" = '1'";
			}  else{
				projection=new String[]{ContactsContract.Data.CONTACT_ID};
				selection=ContactsContract.Contacts.HAS_PHONE_NUMBER+" = '1' AND "+ContactsContract.Contacts.IN_VISIBLE_GROUP+" = '1'";
				selection=selection+" AND "+ContactsContract.Contacts.STARRED+" = '1'";
			}
			sortOrder=ContactsContract.Data.DISPLAY_NAME+" COLLATE LOCALIZED ASC";

			// The starred query passes no sort order, so its rows come in the provider's order,
			// while the plain query is sorted by display name.
			Cursor cursor = mContext.getContentResolver().query(CONTACT_URI, 
					projection, 
					selection, 
					null, 
					showStarred?null:sortOrder);

			if (cursor.moveToFirst()) {
				return cursor;
			}
			cursor.close();
			return null;
		}
		

		
		/**
		 * Only filters[0] is used, and a blank or whitespace-only first filter counts as no
		 * filter. The filtered query matches data1 of any data row and ignores showStarred, while
		 * the unfiltered one lists every Data row of visible contacts with a phone number. The
		 * "_id" column in the unfiltered projection is the data row id, not the contact id. The
		 * cursor is returned unmoved and unclosed.
		 */
		public Cursor getContactsWorkingButSlow(boolean showStarred, String... filters) {
			String selec, projection[] = { "_id", "display_name" }, sortOrder;
				sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
				
					Cursor c = null;
				if (filters != null && filters.length > 0
						&& !filters[0].trim().isEmpty()) {
					String[] selectionArgumentsWithFilter = null;
					try {
						selectionArgumentsWithFilter = new String[] { "%" + filters[0].trim() + "%" };
					} catch (Exception e) {
						e.printStackTrace();

					}
					selec = Data.HAS_PHONE_NUMBER + " = '1' AND "
							+ Data.IN_VISIBLE_GROUP + " = '1' AND "
							+ Data.DATA1 + " LIKE ? ";
					c = mContext.getContentResolver().query(
							Data.CONTENT_URI,
							new String[] { Data.DISPLAY_NAME, Data.CONTACT_ID },
							selec, selectionArgumentsWithFilter, sortOrder);
				} else {
					String selectionStarred = Data.HAS_PHONE_NUMBER + " = '1' AND "
							+ Contacts.IN_VISIBLE_GROUP + " = '1'";
					if (showStarred) {
						// get starred contacts
						selectionStarred = selectionStarred + " AND " + Contacts.STARRED
								+ " = '1'";
					}
					c = mContext.getContentResolver().query(Data.CONTENT_URI,
							projection, selectionStarred, null, sortOrder);

				}
				
					return c;

		}
		
		
		/**
		 * Restricts both queries to phone rows through MIMETYPE
		 * 'vnd.android.cursor.item/phone_v2', so each row is one phone number and a contact with
		 * two numbers appears twice. With a filter, it matches the number text and ignores
		 * showStarred. Without one, it lists all phone rows of visible contacts, or only starred
		 * ones. The cursor is returned unmoved and unclosed.
		 */
		public Cursor getContacts(boolean showStarred, String... filters) {
			String selec, projection[] = {
					"display_name", "contact_id" }, sortOrder;
				sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
				
				Cursor c = null;
				if (filters != null && filters.length > 0
						&& !filters[0].trim().isEmpty()) {
					String[] selectionArgumentsWithFilter = null;
					try {
						selectionArgumentsWithFilter = new String[] { "%" + filters[0].trim() + "%" };
					} catch (Exception e) {
						e.printStackTrace();

					}
					// On phone rows data1 holds the number as stored, so the LIKE pattern matches
					// that text, separators included, for example "555-12" matches "555-1234".
					selec = Data.DATA1 + " LIKE ? AND "
							+ Data.MIMETYPE + " = 'vnd.android.cursor.item/phone_v2' AND "
							+ Data.IN_VISIBLE_GROUP + " = '1'";
					c = mContext.getContentResolver().query(
							Data.CONTENT_URI,
							new String[] { Data.DISPLAY_NAME, Data.CONTACT_ID },
							selec, selectionArgumentsWithFilter, sortOrder);
				} else {
					String selectionStarred = Data.MIMETYPE + " = 'vnd.android.cursor.item/phone_v2' AND "
							+ Contacts.IN_VISIBLE_GROUP + " = '1'";
						if (showStarred) {
						// get starred contacts
						selectionStarred = selectionStarred + " AND " + Contacts.STARRED
								+ " = '1'";
					}
						c = mContext.getContentResolver().query(Data.CONTENT_URI,
								projection, selectionStarred, null, sortOrder);

				}
				
					return c;

		}
		
		// Contacts with a phone number, searched by display name
		public Cursor getContactsAbc(boolean showStarred, String... filters) {
			String selec, projection[] = {
					"display_name", "contact_id" }, sortOrder;
				sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
				
				Cursor c = null;
				if (filters != null && filters.length > 0
						&& !filters[0].trim().isEmpty()) {
					String[] selectionArgumentsWithFilter = null;
					try {
						selectionArgumentsWithFilter = new String[] { "%" + filters[0].trim() + "%" };
					} catch (Exception e) {
						e.printStackTrace();

					}
					selec = Data.DISPLAY_NAME + " LIKE ? "+
							" AND " + Data.MIMETYPE + " = 'vnd.android.cursor.item/phone_v2' AND "
							+ Data.IN_VISIBLE_GROUP + " = '1'" ;
					c = mContext.getContentResolver().query(
							Data.CONTENT_URI,
							new String[] { Data.DISPLAY_NAME, Data.CONTACT_ID },
							selec, selectionArgumentsWithFilter, sortOrder);
				} else {
					String selectionStarred = Data.MIMETYPE + " = 'vnd.android.cursor.item/phone_v2' AND "
							+ Contacts.IN_VISIBLE_GROUP + " = '1'";
						if (showStarred) {
						// get starred contacts
						selectionStarred = selectionStarred + " AND " + Contacts.STARRED
								+ " = '1'";
					}
						c = mContext.getContentResolver().query(Data.CONTENT_URI,
								projection, selectionStarred, null, sortOrder);

				}
				
					return c;

		}

		/**
		 * The starred clause is added before the branch, but only the unfiltered query uses it;
		 * the filtered query matches data1 of any data row of visible contacts with a phone
		 * number. The cursor is returned unmoved and unclosed.
		 */
		public Cursor getContactsBACKUP(boolean showStarred, String... filters) {
			String[] selectionArgumentsWithFilter = null;
			String sortOrder;
			
				sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
				Uri CONTACT_URI = ContactsContract.Contacts.CONTENT_URI;
				Uri DATA_CONTENT_URI = ContactsContract.Data.CONTENT_URI;
				String selectionProjectionStarred[] = { Contacts._ID,
						Contacts.DISPLAY_NAME };
				String selectionProjection[] = {
						ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Data.CONTACT_ID };
				String selectionStarred = Contacts.HAS_PHONE_NUMBER + " = '1' AND "
						+ Contacts.IN_VISIBLE_GROUP + " = '1'";

				String selection = Contacts.HAS_PHONE_NUMBER + " = '1' AND "
						+ Contacts.IN_VISIBLE_GROUP + " = '1' AND " + Data.DATA1
						+ " LIKE ? ";

				// get starred contacts
				if (showStarred) {
					selectionStarred = selectionStarred + " AND "
							+ ContactsContract.Contacts.STARRED + " = '1'";
				}

				Cursor c = null;
				if ((filters != null && filters.length > 0 && !filters[0].trim().isEmpty())) {

					try {
						selectionArgumentsWithFilter = new String[] { "%" + filters[0].trim() + "%" };
						String[] selectionArgumentsWithDigits = new String[1];
						selectionArgumentsWithDigits[0] = "%"
								+ PhoneNumberUtils.convertKeypadLettersToDigits(filters[0]
										.trim()) + "%";
					} catch (Exception e) {
						e.printStackTrace();

					}
					c = mContext.getContentResolver()
							.query(Data.CONTENT_URI,
									new String[] { Data.DISPLAY_NAME,
											Data.CONTACT_ID }, selection,
									selectionArgumentsWithFilter, sortOrder);

				} else {
					// This projection names Contacts._ID against the Data table, so the returned
					// id column holds data row ids.
					c = mContext.getContentResolver().query(DATA_CONTENT_URI,
							selectionProjectionStarred, selectionStarred, null,
							sortOrder);
				}

				return c;

		}

		/**
		 * Counts the rows of getContacts(showStarred, filters), which are phone numbers rather
		 * than distinct contacts. Two contacts, one of them with two numbers, give "3". It returns
		 * "0" when the cursor is null, and closes the cursor here.
		 */
		public String getContactsCount(boolean showStarred, String... filters){
			String searchCountString="0";
			Cursor cCur = this.getContacts(showStarred, filters);
			if(cCur!=null)searchCountString=String.valueOf(cCur.getCount());
			if (cCur != null && !cCur.isClosed()) {
				cCur.close();
			}
		return searchCountString;
		}
		
		/**
		 * Same count as getContactsCount but over the display-name search of getContactsAbc, so it
		 * also counts one row per phone number.
		 */
		public String getContactsCountAbc(boolean showStarred, String... filters){
			String searchCountString="0";
			Cursor cCur = this.getContactsAbc(showStarred, filters);
			if(cCur!=null)searchCountString=String.valueOf(cCur.getCount());
			if (cCur != null && !cCur.isClosed()) {
				cCur.close();
			}
		return searchCountString;
		}
		
		/**
		 * Runs its own queries without a sort order, since only the row count is used, then closes
		 * the cursor. Any exception from a query or from getCount leaves the count at 0.
		 */
		public String getContactsCountBACKUP(boolean showStarred, String... filters){
			int searchCount=0;
			String[] selectionArgumentsWithFilter = null;
			
				Uri CONTACT_URI = ContactsContract.Contacts.CONTENT_URI;
				Uri DATA_CONTENT_URI = ContactsContract.Data.CONTENT_URI;
				String selectionProjectionStarred[] = { Contacts._ID,
						Contacts.DISPLAY_NAME };
				String selectionProjection[] = {
						ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Data.CONTACT_ID };
				String selectionStarred = Contacts.HAS_PHONE_NUMBER + " = '1' AND "
						+ Contacts.IN_VISIBLE_GROUP + " = '1'";

				String selection2 = Contacts.HAS_PHONE_NUMBER + " = '1' AND "
						+ Contacts.IN_VISIBLE_GROUP + " = '1' AND " + Data.DATA1
						+ " LIKE ? ";

				// get starred contacts
				if (showStarred) {
					selectionStarred = selectionStarred + " AND "
							+ ContactsContract.Contacts.STARRED + " = '1'";
				}

				Cursor cCur = null;
				if ((filters != null && filters.length > 0 && !filters[0].trim().isEmpty())) {

					try {
						selectionArgumentsWithFilter = new String[] { "%" + filters[0].trim() + "%" };
						String[] selectionArgumentsWithDigits = new String[1];
						selectionArgumentsWithDigits[0] = "%"
								+ PhoneNumberUtils.convertKeypadLettersToDigits(filters[0]
										.trim()) + "%";
					} catch (Exception e) {
					}
					try {
						cCur  = mContext.getContentResolver().query(
								Data.CONTENT_URI,
								new String[] { Data.DISPLAY_NAME,
											Data.CONTACT_ID }, selection2,
								selectionArgumentsWithFilter, null);
						// If the query returns a null cursor, getCount throws, and the catch below
						// turns that into a count of 0.
						searchCount=cCur.getCount();

					} catch (Exception e) {
						e.printStackTrace();

					}
				} else {
					try {
						cCur = mContext.getContentResolver().query(
								DATA_CONTENT_URI, selectionProjectionStarred,
								selectionStarred, null, null);
						searchCount=cCur.getCount();
					} catch (Exception e) {
						e.printStackTrace();

					}
				}
				if (cCur != null && !cCur.isClosed()) {
					cCur.close();
				}

				return String.valueOf(searchCount);

		}

		/**
		 * Groups the contacts into maps of up to count entries;
		 * the first map only holds empty placeholders.
		 */
		public ArrayList<LinkedHashMap<String, String>> getContactsArray(
				boolean showStarred, int count) {
			// Pages phone rows, sorted by display name, into maps of contact id to name, with
			// count as the page size. For example, count 4 and 10 rows give ceil(10/4) = 3 pages
			// plus the placeholder map, so the list holds 4 maps: placeholder, rows 1–4, rows 5–8,
			// rows 9–10. count must be at least 1.
			Uri DATA_CONTENT_URI = ContactsContract.Data.CONTENT_URI;
			String selectionProjection[] = new String[] {
					ContactsContract.Data.DISPLAY_NAME,
					ContactsContract.Data.CONTACT_ID };
			String selection = Data.MIMETYPE + " = '"
					+ Phone.CONTENT_ITEM_TYPE + "'" + " AND "
					+ ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1'";

			// With showStarred only starred contacts' phone rows are paged.
			if (showStarred == true)
				selection = selection + " AND " + Contacts.STARRED + " = '1'";
			String sortOrder = ContactsContract.Data.DISPLAY_NAME
					+ " COLLATE LOCALIZED ASC";
			Cursor cCur = mContext.getContentResolver().query(DATA_CONTENT_URI,
					selectionProjection, selection, null, sortOrder);

			// The cursor starts before its first row, and each page's moveToNext continues from
			// where the previous page stopped, so the pages share one cursor position.
			int numberOfMatchedContacts = cCur.getCount();
			// Calculate number of arrays to make
			int numbersOfArrays = (int) Math.ceil(numberOfMatchedContacts
					/ (double) count);

			ArrayList<LinkedHashMap<String, String>> data = new ArrayList<LinkedHashMap<String, String>>();

			LinkedHashMap<String, String> contacts;

			for (int i = 0; i <= numbersOfArrays; i++) {
				contacts = new LinkedHashMap<String, String>();
				if (i != 0) {

					int y = 0;
					// Each map takes at most count rows, because the loop breaks after the
					// count-th put.
					while (cCur.moveToNext()) {
						String id = "";
						// LinkedHashMap keeps the first insertion position when a key is put
						// again, so a contact stays in the slot of its first phone row while its
						// name is rewritten.
						id = cCur.getString(cCur
								.getColumnIndex(ContactsContract.Data.CONTACT_ID));
						String name = cCur.getString(cCur
								.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
						// Keys are contact ids, so a second phone row of the same contact
						// overwrites the first. This can leave a map with fewer than count entries.
						contacts.put(id, name);
						// With count 1 this breaks right after the first put, so y never grows
						// past count - 1.
						if (y == count - 1)
							break;
						y++;
					}
				}
				else {
					// All four puts share one key, so this map ends with a single entry.
					contacts.put("", "");
					contacts.put("", "");
					contacts.put("", "");
					contacts.put("", "");
				}
				data.add(contacts);
			}
			if (cCur != null && !cCur.isClosed()) {
				cCur.close();
			}

			return data;
		} 
		
		/**
		 * Groups the contacts into maps of up to count entries;
		 * the first map only holds empty placeholders.
		 */
		public ArrayList<LinkedHashMap<String, String>> getContactsArrayBACKUP(
				boolean showStarred, int count) {
			// Same paging as getContactsArray but over the Contacts table, one row per contact,
			// keyed by Contacts._ID and limited to contacts with a phone number. Contact ids do
			// not repeat here, so each full page holds exactly count entries.
			Uri CONTACT_URI = ContactsContract.Contacts.CONTENT_URI;
			String selectionProjection[] = new String[] {
					ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME };
			String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER
					+ " = '1' AND " + ContactsContract.Contacts.IN_VISIBLE_GROUP
					+ " = '1'";

			if (showStarred == true)
				selection = selection + " AND " + Contacts.STARRED + " = '1'";
			String[] selectionArgs = null;
			String sortOrder = ContactsContract.Contacts.DISPLAY_NAME
					+ " COLLATE LOCALIZED ASC";
			Cursor cCur = mContext.getContentResolver().query(CONTACT_URI,
					selectionProjection, selection, selectionArgs, sortOrder);

			int numberOfMatchedContacts = cCur.getCount();
			// Calculate number of arrays to make
			int numbersOfArrays = (int) Math.ceil(numberOfMatchedContacts
					/ (double) count);

			ArrayList<LinkedHashMap<String, String>> data = new ArrayList<LinkedHashMap<String, String>>();

			LinkedHashMap<String, String> contacts;

			for (int i = 0; i <= numbersOfArrays; i++) {
				contacts = new LinkedHashMap<String, String>();
				if (i != 0) {

					int y = 0;
					while (cCur.moveToNext()) {
						String id = cCur.getString(cCur
								.getColumnIndex(ContactsContract.Contacts._ID));
						String name = cCur
								.getString(cCur
										.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						contacts.put(id, name);
						if (y == count - 1)
							break;
						y++;
					}
				}
				else {
					contacts.put("", "");
					contacts.put("", "");
					contacts.put("", "");
					contacts.put("", "");
				}
				data.add(contacts);
			}
			if (cCur != null && !cCur.isClosed()) {
				cCur.close();
			}

			return data;
		} 
	
	
	/**
	 * Loads all contacts into a lookup-key-to-name map, then builds one name/phone map per phone
	 * row by joining on LOOKUP_KEY in memory. name is null for a phone row whose lookup key is not
	 * in the map. Both queries use a null projection and so fetch every column.
	 */
	private ArrayList<HashMap<String, String>> getContactsExample() {
		ContentResolver cr = mContext.getContentResolver();
		Cursor cCur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>> ();
		
		HashMap<String, String> contacts = new HashMap<String, String>();
		while (cCur.moveToNext()) {
			String id = cCur.getString(cCur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));  
			String name = cCur.getString(cCur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

			contacts.put(id,  name);
		}


		while (pCur.moveToNext()) {
			String id = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
			String name = contacts.get(id);
			String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
			HashMap<String, String> h = new HashMap<String, String>();
			h.put("name", name);
			h.put("phone", phone);
			
			data.add(h);
		}

		pCur.close();
		cCur.close();

		return data;
	}
	
	
	/**
	 * Search contact by digits
	 * @param digits search string
	 * @return phonebook entrys
	 */
	public LinkedHashMap<String, String> getContactsSearchNumber(String digits) {

		// digits must not be null, because trim() is called on it before any query.
		String[] args = new String[] { "%" + digits.trim() + "%" };
		ContentResolver cr = mContext.getContentResolver();

		String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER
				+ " = '1' AND " + ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1' AND " 
				+ Data.DATA1 + " LIKE ? ";
		String sortOrder = ContactsContract.Data.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC";

		LinkedHashMap<String, String> contacts = new LinkedHashMap<String, String>();
		Cursor cCur;
		
		// args is created with exactly one element just above, so this branch is the one that runs
		// and orders rows by the time each contact was last contacted, most recent first.
		if (args.length == 1) {
			// sort the entries by the last time they have been contacted
			sortOrder = ContactsContract.CommonDataKinds.Phone.LAST_TIME_CONTACTED
					+ " DESC";
			
			cCur = mContext.getContentResolver().query(Data.CONTENT_URI,
					new String[] { Data.DISPLAY_NAME, Data.CONTACT_ID }, selection,
					args, sortOrder);
			
			while (cCur.moveToNext()) {

				String id = cCur.getString(cCur
						.getColumnIndex(ContactsContract.Data.CONTACT_ID));
				
				String name = cCur
						.getString(cCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				// Keys are contact ids, so several matching rows of one contact collapse into one
				// entry that keeps the position of its first, most recently contacted, row.
				contacts.put(id, name);
			}
			
		} else {
			// otherwise sort the entries alphabetical
			
			cCur = mContext.getContentResolver().query(Data.CONTENT_URI,
					new String[] { Data.DISPLAY_NAME, Data.CONTACT_ID }, selection,
					args, sortOrder);
			
			while (cCur.moveToNext()) {
				String id = cCur.getString(cCur
						.getColumnIndex(ContactsContract.Data.CONTACT_ID));
				String name = cCur
						.getString(cCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				contacts.put(id, name);
			}
		}

		
		// The method returns only the map, so the cursor is closed here after both loops have read
		// it.
		if (cCur != null && !cCur.isClosed()) {
			cCur.close();
		}
		

		return contacts;
	}
	
	
	
	/**
	 * Appends "%" to the number before Uri.encode, which percent-encodes it along with the number,
	 * so "123" becomes the path segment "123%25". It returns null for a null or empty number or
	 * when the query throws; otherwise the caller owns the returned cursor.
	 */
	public Cursor fetchContactIdFromPhoneNumberSearch(String phoneNumber) {

		Cursor contactLookupCursor=null;
		if(phoneNumber != null && !phoneNumber.isEmpty()){
			try {
				Uri uri = Uri.withAppendedPath(
						ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode((phoneNumber) + "%"));
				contactLookupCursor = mContext.getContentResolver().query(
						uri,
						new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
								ContactsContract.PhoneLookup._ID },
						null, null, null);

			} catch (Exception e) {
				e.printStackTrace();
			}
			
	}
		return contactLookupCursor;
	}
	/**
	 * Runs the same lookup as fetchContactIdFromPhoneNumberSearch and returns the first row's
	 * display name, or "" when the number is null or empty, nothing matches, or an exception is
	 * caught.
	 */
	public String getDisplayNameFromPhoneNumberSearch(String phoneNumber) {

		String contactName= "";
		if(phoneNumber != null && !phoneNumber.isEmpty()){
			try {
				Uri uri = Uri.withAppendedPath(
						ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode((phoneNumber) + "%"));
				Cursor contactLookupCursor = mContext.getContentResolver().query(
						uri,
						new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
						null, null, null);
				if (contactLookupCursor != null) {
					if (contactLookupCursor.moveToFirst())
						contactName = contactLookupCursor
								.getString(contactLookupCursor
										.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

				}
				if (contactLookupCursor != null && !contactLookupCursor.isClosed()) {
					contactLookupCursor.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return contactName;
	}
	/**
	 * Read phone numbers from contact ID
	 * Using cursor
	 * 
	 * @param contactId
	 * @return Cursor with the data1 column
	 */
	public Cursor getContactPhoneNumbersNOTUSED(int contactId) {

		// Define the columns to retrieve.
		String[] projection = new String[] {
				Data.DATA1 };
		// Build your query.
		Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
		String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER
				+ " = '1'";
		selection = selection + "AND "
				+ ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1'";
		// contactId is an int, so the quoted value holds only digits. The query result is returned
		// unread and unclosed.
		selection = selection + "AND "+Data._ID+" = '" + contactId + "'";
		String[] selectionArgs = null;
		String sortOrder = null;

		// Execute the query.
		return mContext.getContentResolver().query(contactUri, projection, selection,
				selectionArgs, sortOrder);
	}

	/*
	 * Get all phonenumbers OF PHONE attached to a single contact
	 */
	public Cursor getContactPhonenumbersAndTypes(String contactID){

		// Returns an open cursor over every phone row of the contact, with the number, its TYPE
		// and LABEL, the same pair getContactPhonenumberType turns into a label, and the display
		// name. The caller positions and closes it.
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.TYPE,
				ContactsContract.CommonDataKinds.Phone.LABEL,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

		String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID
				+ " = ?";

		String[] selectionArgs = new String[] { contactID };

		String sortOrder = null;
		return mContext.getContentResolver().query(uri, projection, selection,
				selectionArgs, sortOrder);
	}

	/**
	 * Reads the id of the contact at uriContact into the contactID field, and the second query
	 * uses that field as its argument. If the first cursor is empty, contactID keeps whatever
	 * value it held before.
	 */
	public void retrieveContactNumberNOTUSED() {
		// getting contacts ID
		Cursor cursorID = mContext.getContentResolver().query(uriContact, 
				new String[]{ContactsContract.Contacts._ID},
				null, null, null);
		if (cursorID.moveToFirst()) {
			contactID = cursorID.getString(cursorID
					.getColumnIndex(ContactsContract.Contacts._ID));
		}
		if (cursorID != null && !cursorID.isClosed()) {
			cursorID.close();
		}
		// Using the contact ID now we will get contact phone number
		Cursor phoneCursor = mContext.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DATA1 },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID
				+ " = ? AND "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = "
				+ ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
				new String[] { contactID }, null);

		if (phoneCursor.moveToFirst()) {
			String contactPhone = phoneCursor
					.getString(phoneCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
		}
		if (phoneCursor != null && !phoneCursor.isClosed()) {
			phoneCursor.close();
		}
	}

	/**
	 * Queries uriContact with every column and returns the first row's DISPLAY_NAME, so uriContact
	 * must point at rows that expose that column.
	 */
	public static String retrieveContactNameNOTUSED(Context mContext,Uri uriContact) {
		String contactName = "";
		// querying contact data store
		Cursor cursor =  mContext.getContentResolver().query(uriContact, null, null,

				null, null);

		// If the cursor has no row, the method returns the initial "".
		if (cursor.moveToFirst()) {
			// DISPLAY_NAME = The display name for the contact.
			contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));  
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return contactName;

	}
	
}
