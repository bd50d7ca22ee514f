package com.rallano.host;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the phone's contacts provider (ContactsContract, authority com.android.contacts),
 * which Robolectric doesn't have: it holds the phone numbers a run sets and answers queries on
 * the phone rows as the device would, refusing apps that don't hold READ_CONTACTS.
 */
public class PhoneContacts extends ContentProvider {

    /** The phone rows: column → value. */
    static final List<Map<String, String>> rows = new ArrayList<>();

    /** Registers the provider for this run with no contacts. */
    public static void install() {
        rows.clear();
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
    }

    /** Adds a phone number of a contact; {@code type} as Phone.TYPE (2 = mobile). */
    public static void add(String name, String number, int type) {
        Map<String, String> row = new HashMap<>();
        row.put(ContactsContract.CommonDataKinds.Phone._ID, String.valueOf(rows.size() + 1));
        row.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        row.put(ContactsContract.CommonDataKinds.Phone.TYPE, String.valueOf(type));
        row.put(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, name);
        row.put(ContactsContract.CommonDataKinds.Phone.SORT_KEY_ALTERNATIVE, name);
        rows.add(row);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Phone rows only; a selection of "column = ?" terms joined by AND; an order of "column [ASC|DESC]". */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: reading contacts requires " + Manifest.permission.READ_CONTACTS);
        }
        if (!ContactsContract.CommonDataKinds.Phone.CONTENT_URI.equals(uri)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : rows) {
            if (matches(row, selection, selectionArgs)) {
                found.add(row);
            }
        }
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            String[] order = sortOrder.trim().split("\\s+");
            final String column = order[0];
            final boolean desc = order.length > 1 && order[1].equalsIgnoreCase("DESC");
            Collections.sort(found, new Comparator<Map<String, String>>() {
                @Override
                public int compare(Map<String, String> a, Map<String, String> b) {
                    int c = String.valueOf(a.get(column)).compareTo(String.valueOf(b.get(column)));
                    return desc ? -c : c;
                }
            });
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, String> row : found) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static boolean matches(Map<String, String> row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        Matcher m = Pattern.compile("(\\w+)\\s*=\\s*\\?").matcher(selection);
        int arg = 0;
        while (m.find()) {
            if (!String.valueOf(row.get(m.group(1))).equals(args[arg++])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
