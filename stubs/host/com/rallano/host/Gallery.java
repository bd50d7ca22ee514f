package com.rallano.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's gallery: the media store's image table (authority "media", rows with
 * _id and _data) and the picker app that answers ACTION_PICK with the content Uri of the photo a
 * run chooses, returning RESULT_OK to the activity that asked.
 */
public final class Gallery {

    /** The photos on the device; a photo's _id is its index + 1. */
    static final List<File> photos = new ArrayList<>();

    private Gallery() {
    }

    static void install() {
        photos.clear();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** A new photo in the device's Pictures folder. */
    public static File add(String name) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(CameraApp.photo());
        }
        photos.add(file);
        return file;
    }

    /** The user picks {@code photo} in the picker the activity opened with its last startActivityForResult. */
    public static void pick(Activity activity, File photo) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        if (asked == null || !Intent.ACTION_PICK.equals(asked.intent.getAction())) {
            throw new IllegalStateException("the app did not open the gallery");
        }
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                String.valueOf(photos.indexOf(photo) + 1));
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The media store's image rows. */
    public static class MediaProvider extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            int id = Integer.parseInt(uri.getLastPathSegment());
            if (id >= 1 && id <= photos.size()) {
                cursor.addRow(new Object[]{id, photos.get(id - 1).getAbsolutePath()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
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
}
