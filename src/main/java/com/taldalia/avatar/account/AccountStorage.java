/*
 * Stores and reads the signed-in user, a token and an imei string as rows of the key/value table
 * served by AtAccountProvider, going through the ContentResolver at ACCOUNT_URI. Each value has a
 * save and load pair. Saves only update an existing row selected by its key, so they rely on the
 * provider having seeded the three key rows when its database was created. The user travels as
 * Gson JSON text, while the other two values are stored as given. Failures are swallowed, so saves
 * report nothing and loads fall back to an empty string or null.
 */
package com.taldalia.avatar.account;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.taldalia.avatar.models.User;

public class AccountStorage {


    /**
     * Read on every call by all six methods, so it decides which provider each of them addresses.
     */
    public static Uri ACCOUNT_URI = AtAccountProvider.CONTENT_URI;


    public static void saveUser(Context context, User user) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        // A null user is stored as an empty string, which loadUser turns back into null.
        contentValues.put(AtAccountProvider.COLUMN_VALUE, user!=null?new Gson().toJson(user):"");
        try {
            // An update changes nothing if the key row is missing, and any exception is dropped,
            // so a failed save is silent.
            contentResolver.update(ACCOUNT_URI, contentValues, AtAccountProvider.COLUMN_KEY +"=?", new String[] {AtAccountProvider.KEY_USER});
        } catch (Exception e) {
        }
    }

    public static User loadUser(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        String value = "";
        try {
            cursor = contentResolver.query(ACCOUNT_URI, new String[] {AtAccountProvider.COLUMN_VALUE},
                    AtAccountProvider.COLUMN_KEY +"=?", new String[] {AtAccountProvider.KEY_USER}, null);
            if (cursor != null) {
                // If no row matched, moveToFirst fails and getString throws; the catch below then
                // leaves value as the empty string.
                cursor.moveToFirst();
                value =cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        User user = null;
        // An empty or null stored value, as after saveUser(null) or on a fresh database, yields
        // null without calling Gson.
        if (!TextUtils.isEmpty(value)) {
            try {
                // Malformed JSON is printed and gives a null result rather than an exception.
                user = new Gson().fromJson(value, User.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    public static void saveToken(Context context, String token) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        // A null token is stored as SQL NULL, so loadToken can then return null rather than an
        // empty string.
        contentValues.put(AtAccountProvider.COLUMN_VALUE, token);
        try {
            contentResolver.update(ACCOUNT_URI, contentValues, AtAccountProvider.COLUMN_KEY +"=?", new String[] {AtAccountProvider.KEY_TOKEN});
        } catch (Exception e) {
        }
    }

    public static String loadToken(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        String value = "";
        try {
            cursor = contentResolver.query(ACCOUNT_URI, new String[] {AtAccountProvider.COLUMN_VALUE},
                    AtAccountProvider.COLUMN_KEY +"=?", new String[] {AtAccountProvider.KEY_TOKEN}, null);
            if (cursor != null) {
                cursor.moveToFirst();
                value =cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Empty when the query failed or found no row.
        return value;
    }

    public static void saveImei(Context context, String token) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(AtAccountProvider.COLUMN_VALUE, token);
        try {
            // Same silent update as saveToken, but against the imei key row.
            contentResolver.update(ACCOUNT_URI, contentValues, AtAccountProvider.COLUMN_KEY +"=?", new String[] {AtAccountProvider.KEY_IMEI});
        } catch (Exception e) {
        }
    }

    public static String loadImei(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        String value = "";
        try {
            cursor = contentResolver.query(ACCOUNT_URI, new String[] {AtAccountProvider.COLUMN_VALUE},
                    AtAccountProvider.COLUMN_KEY +"=?", new String[] {AtAccountProvider.KEY_IMEI}, null);
            if (cursor != null) {
                cursor.moveToFirst();
                value =cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }


}
