/*
 * Helpers for call-log and contact screens. They format elapsed time and call durations, check
 * phone-number characters, and load contact photos from the Contacts provider. The photo path
 * builds a contact URI from an id, decodes it with getContactPhotoBitmap, optionally masks it to a
 * circle with getRoundBitmap when the AppUtils round-pictures preference is set, and encodes PNG
 * bytes that callers such as StartControlExtension put into list-item bundles. The only instance
 * state is the AppUtils helper used for that preference.
 */
package com.mitanor.smartwatch.callhandlingpro.calllog.controls.data;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;

import com.mitanor.smartwatch.callhandlingpro.R;
import com.mitanor.smartwatch.callhandlingpro.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HelperUtils {

	/**
	 * Millisecond units; _A_DAY is 86,400,000, which still fits in an int.
	 */
	private static final int _A_SECOND = 1000;
	private static final int _A_MINUTE = 60 * _A_SECOND;
	private static final int _AN_HOUR = 60 * _A_MINUTE;
	private static final int _A_DAY = 24 * _AN_HOUR;

	AppUtils appHelper = new AppUtils();

	/**
	 * Returns human readable String "Just now", "X minutes ago", "X hours
	 * ago", "Yesterday", "X days ago" for the past. For a time in the future
	 * or a non-positive time it returns an empty String.
	 * 
	 * @param date
	 *            Date to be recognized
	 * @param context
	 *            The context
	 * @return Human readable string
	 **/
	public String getTimeAgo(long date, Context context) {
		// Values below this bound are taken as seconds; for example 1,500,000,000 becomes
		// 1,500,000,000,000 ms before comparison with the current time.
		if (date < 1000000000000L) {
			// if timestamp given in seconds, convert to millis
			date *= _A_SECOND;
		}

		final long now = getCurrentTime(context);
		// Future times and, after conversion, zero or negative times yield an empty string.
		if (date > now || date <= 0) {
			return "";
		}

		Resources res = context.getResources();

		final long diff = now - date;

		String timeDiff = "";
		if (diff < _A_MINUTE) {
			// just now
			timeDiff = res.getString(R.string.just_now);
		} else if (diff < 50 * _A_MINUTE) {
			// X minutes ago
			int tempMin = (int) (diff / _A_MINUTE);

			timeDiff = res.getString(
					R.string.time_ago,
					res.getQuantityString(R.plurals.minutes, tempMin, tempMin));
		} else if (diff < _A_DAY) {
			// X hours ago (at least one hour from 50 minutes on)

			int tempHour = Math.max(1, (int) (diff / _AN_HOUR));

			// Example: a 55-minute difference gives 55/60 = 0 hours, raised to 1 by Math.max;
			// 23h59m gives 23.
			timeDiff = res.getString(
					R.string.time_ago,
					res.getQuantityString(R.plurals.hours, tempHour, tempHour));
		} else if (diff < 2 * _A_DAY) {
			// Yesterday
			timeDiff = res.getString(R.string.yesterday);
		} else {
			// X days ago
			int tempDay = (int) (diff / _A_DAY);

			// Differences of 24h up to just under 48h fall in the Yesterday branch above; 3.5 days
			// truncates to 3 days here.
			timeDiff = res.getString(
					R.string.time_ago,
					res.getQuantityString(R.plurals.days, tempDay, tempDay));
		}

		return timeDiff;
	}

	/**
	 * Wall-clock milliseconds, the same unit getTimeAgo converts its input to.
	 */
	public static long getCurrentTime(Context context) {
		return System.currentTimeMillis();
	}

	/**
	 * Accepts only '+' and characters that Character.isDigit accepts, anywhere in the string, so
	 * "1+2" passes. An empty string returns true because the loop never runs.
	 */
	public boolean isNumeric(String str) {
		char allowedChar = '+';

		for (char c : str.toCharArray()) {
			if (c != allowedChar && !Character.isDigit(c)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Always produces a 50x50 bitmap. The whole source is stretched into it and clipped to a
	 * circle centred at 24.5 with radius 25.
	 */
	public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
		int targetWidth = 50;
		int targetHeight = 50;
		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(targetBitmap);
		Path path = new Path();
		path.addCircle(((float) targetWidth - 1) / 2,
				((float) targetHeight - 1) / 2,
				(Math.min(((float) targetWidth), ((float) targetHeight)) / 2),
				Path.Direction.CCW);

		canvas.clipPath(path);
		canvas.drawBitmap(scaleBitmapImage, new Rect(0, 0, scaleBitmapImage.getWidth(),
				scaleBitmapImage.getHeight()), new Rect(0, 0, targetWidth,
				targetHeight), null);
		return targetBitmap;
	}

	/**
	 * Returns the decoded photo at its stored size, rounded if the preference is set, as PNG.
	 * Returns null when the contact has no photo; 256 is only the stream's starting capacity.
	 */
	public ByteArrayOutputStream getContactPhotoWORKING(final Context mContext,
			final long contactId) {
		Uri uriContact = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactId);
		if (uriContact != null) {
			Bitmap photo = HelperUtils.getContactPhotoBitmap(mContext, uriContact);
			ByteArrayOutputStream outputStream = null;

			if (photo != null) {
				if (appHelper.getContactPicturesRoundPreference(mContext)) {
					photo = getRoundBitmap(photo);
				}

				outputStream = new ByteArrayOutputStream(256);
				photo.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				return outputStream;
			}
		}

		return null;
	}

	/**
	 * openContactPhotoInputStream with preferHighres true returns the high-resolution photo when
	 * there is one, otherwise the thumbnail. Null comes back when no stream exists; a stream
	 * decodeStream cannot decode also yields null.
	 */
	public static Bitmap getContactPhotoBitmap(final Context mContext,
			final Uri uriContact) {
		Bitmap photo = null;

		if (uriContact != null) {

			InputStream input = ContactsContract.Contacts
					.openContactPhotoInputStream(mContext.getContentResolver(),uriContact, true);

			if (input != null) {
				photo = BitmapFactory.decodeStream(input);
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return photo;

			}
		}
		return null;
	}

	/**
	 * The first vararg sets the square side and later ones are ignored, with 220 when none is
	 * given. StartControlExtension passes 42, giving 42x42. Scaling ignores aspect ratio, and the
	 * RGB_565 copy drops alpha before any rounding. A contact without a photo gets the default
	 * drawable at its resource size, not at imageSize.
	 */
	public ByteArrayOutputStream getContactPhoto(final Context mContext,final long contactId, int... imageSizeScaling) {
		Uri uriContact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		int imageSize = 220;
		if (imageSizeScaling != null && imageSizeScaling.length > 0) {
			imageSize = imageSizeScaling[0];
		}

		ByteArrayOutputStream outputStream = null;

		if (uriContact != null) {
			Bitmap bitmap = HelperUtils.getContactPhotoBitmap(mContext,uriContact);
			if (bitmap != null) {
				bitmap = Bitmap.createScaledBitmap(bitmap, imageSize,imageSize, true);
				bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
				if (appHelper.getContactPicturesRoundPreference(mContext)) {
					bitmap = getRoundBitmap(bitmap);
				}
				outputStream = new ByteArrayOutputStream(bitmap.getByteCount());
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			} else {
				Bitmap defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.ic_action_user_black_42);
				if (appHelper.getContactPicturesRoundPreference(mContext)) {
					defaultBitmap = getRoundBitmap(defaultBitmap);
				}
				outputStream = new ByteArrayOutputStream(defaultBitmap.getByteCount());
				defaultBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			}
		}
		return outputStream;
	}
	

	public static void openContactOnPhone(Context mContext, int contactId) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		intent.setData(uri);
		// FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a Context that is
		// not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * Returns null when uri is null or the query yields no row; the finally block closes the
	 * cursor even if reading the column throws.
	 */
	public static String getContactName(final Context context,final Uri uri) {
		String name = null;

		if (uri != null) {
			Cursor contactCursor = null;
			try {
				contactCursor = context.getContentResolver().query(uri,new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null,null, null);

				if (contactCursor != null && contactCursor.moveToFirst()) {
					name = contactCursor.getString(contactCursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
				}
			} finally {
				if (contactCursor != null) {
					contactCursor.close();
				}
			}
		}
		return name;
	}
	
	/**
	 * Example: 3725 seconds gives 1 hour, 2 minutes, 5 seconds, "01:02:05"; hours above 99 print
	 * with more digits.
	 */
	public String getDurationString(int duration)
    {
        int hours = duration / 3600;
        int minutes = duration % 3600 / 60;
        int seconds = duration % 60;
              
        
        return new StringBuilder(twoDigitString(hours)).append(":").append(twoDigitString(minutes)).append(":").append(twoDigitString(seconds)).toString();
    }
	
	/**
	 * Hours are dropped: 3725 seconds gives "02:05".
	 */
	public String getDurationShortString(int duration)
    {
        int minutes = duration % 3600 / 60;
        int seconds = duration % 60;
              
        
        return new StringBuilder(twoDigitString(minutes)).append(":").append(twoDigitString(seconds)).toString();
    }


    /**
     * Pads 0 to 9 with a leading zero; 12 returns "12".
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
	 * Paints a circle of radius width/2 at the integer centre, then draws the bitmap with SRC_IN.
	 * Source pixels are kept only where the circle was painted, and the ARGB_8888 output leaves
	 * the rest transparent. For non-square input, the circle's size follows the width.
	 */
	public Bitmap getRoundBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setAntiAlias(true);
		Canvas canvas = new Canvas(output);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

}
