// Replacement for the zxing Android app's result handler
// (com.google.zxing.client.android.result.ResultHandler, not served): the actions on a scanned
// result, each started as a real Intent from the registered Activity. Subclasses say which buttons
// they offer.
package com.google.zxing.client.android.result;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

public abstract class ResultHandler {

    private static final String TAG = "ResultHandler";

    private static final String[] PHONE_KEYS = {
            ContactsContract.Intents.Insert.PHONE,
            ContactsContract.Intents.Insert.SECONDARY_PHONE,
            ContactsContract.Intents.Insert.TERTIARY_PHONE
    };
    private static final String[] PHONE_TYPE_KEYS = {
            ContactsContract.Intents.Insert.PHONE_TYPE,
            ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
            ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE
    };
    private static final String[] EMAIL_KEYS = {
            ContactsContract.Intents.Insert.EMAIL,
            ContactsContract.Intents.Insert.SECONDARY_EMAIL,
            ContactsContract.Intents.Insert.TERTIARY_EMAIL
    };
    private static final String[] EMAIL_TYPE_KEYS = {
            ContactsContract.Intents.Insert.EMAIL_TYPE,
            ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE,
            ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE
    };

    private Activity activity;

    /** How many buttons the result offers. */
    public abstract int getButtonCount();

    /** The string resource of button index. */
    public abstract int getButtonText(int index);

    /** Button index was pressed. */
    public abstract void handleButtonPress(int index);

    /** The Activity the actions start from, until unregister(). */
    public void register(Activity activity) {
        this.activity = activity;
    }

    public void unregister() {
        activity = null;
    }

    /** Offers the text to the apps that take shared text. */
    public void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        launch(Intent.createChooser(intent, null));
    }

    /** Opens the dialer with the number. */
    public void dialNumber(String number) {
        launch(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /** Opens the contacts app with a new contact holding the given details; any may be null. */
    public void addContact(String[] names, String[] nicknames, String pronunciation, String[] phoneNumbers,
            String[] phoneTypes, String[] emails, String[] emailTypes, String note, String instantMessenger,
            String address, String addressType, String org, String title, String[] urls, String birthday,
            String[] geo) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        putFirst(intent, ContactsContract.Intents.Insert.NAME, names);
        putExtra(intent, ContactsContract.Intents.Insert.PHONETIC_NAME, pronunciation);
        putList(intent, PHONE_KEYS, PHONE_TYPE_KEYS, phoneNumbers, phoneTypes);
        putList(intent, EMAIL_KEYS, EMAIL_TYPE_KEYS, emails, emailTypes);
        putExtra(intent, ContactsContract.Intents.Insert.IM_HANDLE, instantMessenger);
        putExtra(intent, ContactsContract.Intents.Insert.POSTAL, address);
        putExtra(intent, ContactsContract.Intents.Insert.POSTAL_TYPE, addressType);
        putExtra(intent, ContactsContract.Intents.Insert.COMPANY, org);
        putExtra(intent, ContactsContract.Intents.Insert.JOB_TITLE, title);

        // Details without an Insert key of their own go in as data rows.
        ArrayList<ContentValues> rows = new ArrayList<>();
        if (nicknames != null) {
            for (String nickname : nicknames) {
                if (nickname == null || nickname.isEmpty()) continue;
                ContentValues row = new ContentValues();
                row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
                row.put(ContactsContract.CommonDataKinds.Nickname.NAME, nickname);
                rows.add(row);
            }
        }
        if (urls != null) {
            for (String url : urls) {
                if (url == null || url.isEmpty()) continue;
                ContentValues row = new ContentValues();
                row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                row.put(ContactsContract.CommonDataKinds.Website.URL, url);
                rows.add(row);
            }
        }
        if (birthday != null && !birthday.isEmpty()) {
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
            row.put(ContactsContract.CommonDataKinds.Event.START_DATE, birthday);
            rows.add(row);
        }
        if (!rows.isEmpty()) {
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, rows);
        }

        // The location has no contact field: it is kept in the notes, after the note.
        StringBuilder notes = new StringBuilder();
        if (note != null) notes.append(note);
        if (geo != null && geo.length >= 2 && geo[0] != null && geo[1] != null) {
            if (notes.length() > 0) notes.append('\n');
            notes.append("geo:").append(geo[0]).append(',').append(geo[1]);
        }
        putExtra(intent, ContactsContract.Intents.Insert.NOTES, notes.toString());
        launch(intent);
    }

    /** A new contact holding only e-mail addresses. */
    public void addEmail(String[] emails, String[] emailTypes) {
        addContact(null, null, null, null, null, emails, emailTypes, null, null, null, null, null, null, null,
                null, null);
    }

    /** A new contact holding only phone numbers. */
    public void addPhone(String[] phoneNumbers, String[] phoneTypes) {
        addContact(null, null, null, phoneNumbers, phoneTypes, null, null, null, null, null, null, null, null, null,
                null, null);
    }

    /** Opens a mail app with a new message; any part may be null. */
    public void sendEmail(String[] to, String[] cc, String[] bcc, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (to != null) intent.putExtra(Intent.EXTRA_EMAIL, to);
        if (cc != null) intent.putExtra(Intent.EXTRA_CC, cc);
        if (bcc != null) intent.putExtra(Intent.EXTRA_BCC, bcc);
        putExtra(intent, Intent.EXTRA_SUBJECT, subject);
        putExtra(intent, Intent.EXTRA_TEXT, body);
        launch(intent);
    }

    private void launch(Intent intent) {
        if (activity == null) {
            Log.w(TAG, "no Activity registered for " + intent);
            return;
        }
        // When no app takes the intent, this only logs it, while zxing's own ResultHandler shows a
        // dialog saying so.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app for " + intent, e);
        }
    }

    private static void putExtra(Intent intent, String key, String value) {
        if (value != null && !value.isEmpty()) {
            intent.putExtra(key, value);
        }
    }

    private static void putFirst(Intent intent, String key, String[] values) {
        if (values != null && values.length > 0) {
            putExtra(intent, key, values[0]);
        }
    }

    /** Up to three values with their types (a type is a label such as "work"). */
    private static void putList(Intent intent, String[] keys, String[] typeKeys, String[] values, String[] types) {
        if (values == null) return;
        for (int i = 0, n = Math.min(values.length, keys.length); i < n; i++) {
            putExtra(intent, keys[i], values[i]);
            if (types != null && i < types.length) {
                putExtra(intent, typeKeys[i], types[i]);
            }
        }
    }
}
