package ctrip.base.core.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/** Reads a picked contact's name, phone number and emails from the contacts provider. */
public class ContactsUtil {

    public static class Email {
        public String DATA;
        public int TYPE;
    }

    /** For a picked phone/contact URI: {contact id, contact id} (the second for the email lookup). */
    public static long[] getCurrentContacterIdV2(Activity activity, Uri uri) {
        long[] ids = new long[]{-1, -1};
        Cursor c = null;
        try {
            c = activity.getContentResolver().query(uri, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                if (idx < 0) {
                    idx = c.getColumnIndex(ContactsContract.Contacts._ID);
                }
                if (idx >= 0) {
                    ids[0] = c.getLong(idx);
                    ids[1] = ids[0];
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ids;
    }

    public static String getContactsNameV2(Activity activity, String contactId) {
        Cursor c = null;
        try {
            c = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                    ContactsContract.Contacts._ID + "=?", new String[]{contactId}, null);
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return "";
    }

    public static String getContactPhoneNumberV2(Activity activity, String contactId) {
        Cursor c = null;
        try {
            c = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return "";
    }

    public static List<Email> getContacterEmails(Activity activity, long contactId) {
        List<Email> emails = new ArrayList<Email>();
        Cursor c = null;
        try {
            c = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE},
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
                    new String[]{String.valueOf(contactId)}, null);
            while (c != null && c.moveToNext()) {
                Email e = new Email();
                e.DATA = c.getString(0);
                e.TYPE = c.getInt(1);
                emails.add(e);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return emails;
    }
}
