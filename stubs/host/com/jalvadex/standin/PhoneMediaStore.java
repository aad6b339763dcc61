// Stand-in for the phone's media provider (MediaStore, authority "media") as this app meets it: the app
// targets API 28, so it has legacy storage and an insert may name the file's path (_data), which the row
// keeps. Robolectric's FakeMediaProvider answers the rest; on its own it refuses any _data.
package com.jalvadex.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.fakes.FakeMediaProvider;

import java.io.FileNotFoundException;

public class PhoneMediaStore extends ContentProvider {

    private static PhoneMediaStore installed;
    /** Whether the phone's storage is full: no picture's file can be written. */
    public static volatile boolean full;
    private final FakeMediaProvider media = new FakeMediaProvider();

    /** Takes the place of Robolectric's media provider for the running test. */
    static void install() {
        full = false;
        if (installed != null) {
            installed.media.shutdown();
        }
        installed = Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        media.attachInfo(getContext(), null);
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues given = new ContentValues(values);
        String path = given.getAsString(MediaStore.MediaColumns.DATA);
        given.remove(MediaStore.MediaColumns.DATA);
        Uri row = media.insert(uri, given);
        if (row != null && path != null) {
            ContentValues data = new ContentValues();
            data.put(MediaStore.MediaColumns.DATA, path);
            media.update(row, data, null, null);
        }
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return media.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
        return media.query(uri, projection, queryArgs, cancellationSignal);
    }

    @Override
    public String getType(Uri uri) {
        return media.getType(uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return media.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return media.update(uri, values, selection, selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (full && mode.contains("w")) {
            throw new FileNotFoundException("No space left on device");
        }
        return media.openFile(uri, mode);
    }
}
