/*
 * Maps content URIs to files of the cache directory through a CacheDirResolver. The static helpers
 * build a fresh resolver bound to the application context on each call, while the provider
 * instance binds its own resolver in onCreate and uses it in openFile. Opening files is the only
 * supported operation: query returns null, and insert, delete and update throw
 * UnsupportedOperationException.
 */
package com.huawei.hms.update.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.huawei.hms.availableupdate.CacheDirResolver;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the downloaded update package from the app's cache directory to the installer.
 */
public class UpdateProvider extends ContentProvider {
    private final CacheDirResolver resolver = new CacheDirResolver();

    private static CacheDirResolver resolver(Context context) {
        CacheDirResolver resolver = new CacheDirResolver();
        // Uses the application context when there is one, else the given context.
        resolver.setContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return resolver;
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        return resolver(context).getUriForFile(file, authority);
    }

    public static File getLocalFile(Context context, String fileName) {
        return resolver(context).cacheFile(fileName);
    }

    @Override
    public boolean onCreate() {
        // The resolver needs its context before openFile can map a URI, and onCreate runs before
        // the provider serves any call.
        resolver.setContext(getContext());
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = resolver.getFileForUri(uri);
        // An unresolved URI becomes FileNotFoundException, the checked exception openFile
        // declares.
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // parseMode turns the caller's mode string, such as "r" or "rw", into ParcelFileDescriptor
        // flags, and throws IllegalArgumentException for an unknown mode.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the Android package archive type, whatever file it maps to.
        return "application/vnd.android.package-archive";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
