/*
 * Finds the contact display name for a phone number by querying the contacts provider's
 * PhoneLookup filter URI.
 */
package com.caltenex.band.my.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * 联系人
 */
public class ContactUtils {

    private ContactUtils() {
    }

    /**
     * @return 号码对应的联系人名字，没有时为 null
     */
    public static String getContactNameByPhoneNumber(Context context, String phoneNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } finally {
            // The cursor is closed here whether or not a row was found.
            cursor.close();
        }
    }
}
