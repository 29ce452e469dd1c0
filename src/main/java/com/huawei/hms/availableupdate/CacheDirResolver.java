/*
 * Maps files inside the app's cache directory to Uris and back, so a file can be exposed by Uri
 * and a received Uri can be turned back into a local file. getCacheDir picks the external cache
 * directory, or the internal files directory when there is none, and memoizes its canonical path
 * in cachePath. encodePath and decodePath both depend on that path, so setContext must run before
 * any of them. Every step returns null instead of throwing, and each caller stops at the first
 * null.
 */
package com.huawei.hms.availableupdate;

import android.content.Context;
import android.net.Uri;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.utils.Checker;

import java.io.File;
import java.io.IOException;

public class CacheDirResolver{
    /**
     * Assigned once by setContext; getCacheDir passes it through Checker.assertNonNull before use.
     */
    public  Context context;
    /**
     * Canonical cache directory path, null until the first getCacheDir call and then reused by
     * every later call.
     */
    public String cachePath;

    /**
     * Turns a null input or an IOException into null, so callers need only one null check.
     */
    public static File canonicalFile(File file){
        if(file==null){
            return null;
        }
        try{
            return file.getCanonicalFile();
        }catch (IOException e){
            return null;
        }
    }

    public static String canonicalPath(File file){
        if(file==null){
            return null;
        }
        try{
            return file.getCanonicalPath();
        }catch (IOException e){
            return null;
        }
    }

    /**
     * Canonicalizes the file, then encodes its path relative to the cache directory, so any file
     * outside that directory yields null instead of a Uri.
     */
    public Uri getUriForFile(File file, String authority){
        String path = canonicalPath(file);
        if(path == null){
            return null;
        }
        String encodedPath = encodePath(path);
        if(encodedPath == null){
            return null;
        }
        return new Uri.Builder().scheme(XorStringCodec._se_v1("").intern())
                .authority(authority).encodedPath(encodedPath).build();
    }

    /**
     * Reverses getUriForFile: the encoded path is decoded, checked against the cache directory and
     * returned as a canonical File, or null.
     */
    public File getFileForUri(Uri uri){
        String encodedPath = uri.getEncodedPath();
        if(encodedPath == null){
            return null;
        }
        String path = decodePath(encodedPath);
        if(path == null){
            return null;
        }
        return canonicalFile(new File(path));
    }

    public File cacheFile(String filename){
        String cacheDir = this.getCacheDir();
        if(cacheDir == null){
            return null;
        }
        return canonicalFile(new File(cacheDir,filename));
    }

    /**
     * Holding the instance lock means concurrent first calls resolve cachePath only once; after
     * that the stored value is returned even if external storage later changes.
     */
    public final String getCacheDir(){
        Context context = Checker.assertNonNull(this.context, XorStringCodec._se_v1("").intern());
        synchronized (this){
            if(cachePath == null){
                if(context.getExternalCacheDir()!=null){
                    cachePath = canonicalPath(context.getExternalCacheDir());
                }
                else{
                    cachePath = canonicalPath(context.getFilesDir());
                }
            }
            return cachePath;
        }
    }

    /**
     * Only the first call has any effect; later calls are ignored, even with a different context.
     */
    public void setContext(Context context){

        if(this.context==null){
            Checker.checkNonNull(context,XorStringCodec._se_v1("").intern());
            this.context=context;
        }
    }

    public final String encodePath(String path){
        String cacheDir = getCacheDir();
        if(cacheDir == null){
            return null;
        }
        // This is a plain string-prefix test against the canonical cache path.
        if(!path.startsWith(cacheDir)){
            return null;
        }
        // Skips the separator after the cache prefix; for example, with cacheDir "/data/cache" (11
        // characters) not ending in the checked suffix, start is 12 and "/data/cache/upd/a.apk"
        // leaves "upd/a.apk".
        int start = cacheDir.endsWith(XorStringCodec._se_v1("").intern()) ? cacheDir.length() : cacheDir.length() + 1;
        return Uri.encode(XorStringCodec._se_v1("").intern()) + "" + path.substring(start);
    }

    public final String decodePath(String encodedPath){
        String cacheDir = getCacheDir();
        if(cacheDir == null){
            return null;
        }
        // The first segment after the leading character is the tag; for example, "/x/upd/a.apk"
        // gives slash 2, tag "x" and remainder "upd/a.apk".
        int slash = encodedPath.indexOf('/', 1);
        if(slash < 0){
            return null;
        }
        String tag = Uri.decode(encodedPath.substring(1, slash));
        if(!XorStringCodec._se_v1("").intern().equals(tag)){
            return null;
        }
        // The remainder is resolved under cacheDir and canonicalized, so ".." segments collapse
        // before the prefix check below.
        String path = canonicalPath(new File(cacheDir, Uri.decode(encodedPath.substring(slash + 1))));
        if(path == null){
            return null;
        }
        // reject paths that resolve outside the cache directory
        if(!path.startsWith(cacheDir)){
            return null;
        }
        return path;
    }


}
