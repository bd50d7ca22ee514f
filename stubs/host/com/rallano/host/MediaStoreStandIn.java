package com.rallano.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the device's media store (content://media) as an app of targetSdk 23 sees it:
 * image rows are files named by their path (_data), found by path, and opened as those files.
 * {@link DeviceApps} installs it; the gallery lists its rows.
 */
public class MediaStoreStandIn extends ContentProvider {

    private final Map<Long, String> paths = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        paths.put(id, values.getAsString(MediaStore.Images.Media.DATA));
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** One row by its uri, the rows of one file ("_data=?"), or all rows. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        boolean byPath = selection != null && selection.replace(" ", "").equals(MediaStore.Images.Media.DATA + "=?");
        boolean item = uri.getPathSegments().size() > 3;
        for (Map.Entry<Long, String> row : paths.entrySet()) {
            if ((!item || ContentUris.parseId(uri) == row.getKey()) && (!byPath || row.getValue().equals(args[0]))) {
                c.addRow(new Object[]{row.getKey(), row.getValue()});
            }
        }
        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = paths.get(ContentUris.parseId(uri));
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
