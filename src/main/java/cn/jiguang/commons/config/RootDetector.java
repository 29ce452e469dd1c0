/*
 * Decides whether the device looks rooted or modified by running up to seven checks in a fixed
 * order and stopping at the first positive one. a() is the only public entry point, and b()
 * through g() each inspect one source: file paths, the first output line of a started process,
 * installed packages, permissions held by this app, property values read through SsidUtils, and
 * writable paths. The lookup tables are filled once in the static initializer and only read
 * afterwards. The helpers catch failures around their individual probes and treat them as no
 * match.
 */
package cn.jiguang.commons.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import static apkmanager.stringen.v1.XorStringCodec._se_v1;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.IOException;

/**
 * Runs a set of heuristic checks for a rooted or modified device.
 */
public final class RootDetector {

    /**
     * Paths probed by b(), where any one that exists counts as positive; CHECKED_PACKAGES lists
     * the package names d() looks up through PackageUtils2.
     */
    private static final String[] CHECKED_FILE_PATHS;    private static final String[] CHECKED_PACKAGES;
    /**
     * Permissions e() tests against this app's own package name, not against other installed apps.
     */
    private static final String[] SUSPICIOUS_PERMISSIONS;

    /** Encoded command name, decoded at runtime before the process is started. */
    private static final byte[] commandKey;

    static {
        // The tables are built once when the class loads: CHECKED_FILE_PATHS holds 17 entries,
        // CHECKED_PACKAGES 11 and SUSPICIOUS_PERMISSIONS 2. b(), d() and e() walk them in this
        // order, so an earlier matching entry ends the scan.
        CHECKED_FILE_PATHS = new String[]{_se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern()};

        CHECKED_PACKAGES = new String[]{_se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern(), _se_v1("").intern()};
        SUSPICIOUS_PERMISSIONS = new String[]{_se_v1("").intern(), _se_v1("").intern()};
        commandKey = new byte[]{};
    }

    /**
     * Returns true as soon as any of the checks reports a modified device.
     */
    public static boolean a() {
        // 1. Build tags
        String tags = Build.TAGS;
        // Build.TAGS is guarded against null before the search, and a substring match anywhere in
        // the tag list is enough, not an exact comparison.
        if (tags != null && tags.contains(_se_v1("").intern())) return true;

        // 2. Known file paths
        if (b()) return true;

        // 3. Output of a shell command
        if (c()) return true;

        // 4. Installed packages
        if (d()) return true;

        // 5. Granted permissions
        if (e()) return true;

        // 6. Property values
        if (f()) return true;

        // 7. Writeable paths
        if (g()) return true;

        // Reached only when all seven checks report nothing; a check that is skipped or fails
        // internally counts as negative here.
        return false;
    }

    private static boolean b() {
        String el = _se_v1("").intern();
        String tag = _se_v1("").intern();
        for (String path : CHECKED_FILE_PATHS) {
            try {
                // A SecurityException or any other error for one path is caught inside the loop,
                // so the scan moves on to the next path instead of aborting.
                if (new File(path).exists()) {
                    Logger3.a(tag, _se_v1("").intern() + path);
                    return true;
                }
            } catch (SecurityException e) {
                Logger3.d(tag, _se_v1("").intern() + path + el + e.getMessage());
            } catch (Throwable t) {
                Logger3.d(tag, _se_v1("").intern() + path + el + t.getMessage());
            }
        }
        return false;
    }

    private static boolean c() {
    	   String el = _se_v1("").intern(); 
        String tag = _se_v1("").intern();
         // The process gets two arguments, the decoded commandKey and a second encoded string, and
         // nothing is written to its input.
         String[] cmd = new String[]{StringDecoder.decode(commandKey), _se_v1("").intern()};
        Process process = null;
        try {
            process = ShellExecutor.startProcess( cmd );
            if (process != null) {
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), _se_v1("").intern()))) {
                    // Only the first line of output is read; a null line (no output) or an empty
                    // one is no evidence, while any non-empty line counts as positive.
                    String line = reader.readLine();
                    if (!TextUtils.isEmpty(line)) {
                        Logger3.a(tag, _se_v1("").intern() + line);
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            Logger3.a(tag, _se_v1("").intern() + e.getMessage());
        } catch (Throwable t) {
            Logger3.d(tag, _se_v1("").intern() + t.getMessage());
        } finally {
            // The finally block also runs on the early return, so the process is destroyed after a
            // positive result too; a failure while destroying it is caught so it cannot replace
            // the method's result.
            if (process != null) {
                try {
                    process.destroy();
                } catch (Throwable t) {
                    Logger3.d(tag, el + t.getMessage());
                }
            }
        }
        return false;
    }

    private static boolean d() {
        String tag = _se_v1("").intern(); 

        Context ctx = AppContext.get();
        // Without an application context, neither the limiter nor the package lookups are
        // attempted and the check reports not modified.
        if (ctx == null) return false;

        // Skip the package check when the limiter does not allow it
        FrequencyLimiter fl = FrequencyLimiter.getInstance();
        final int TYPE_CHECK_MODIFY = 1105;
        // When tryAcquire refuses type code 1105, the whole package scan is skipped and counts as
        // negative, so a() moves on to e().
        if (!fl.tryAcquire(TYPE_CHECK_MODIFY, false)) {
            return false;
        }

        for (String pkg : CHECKED_PACKAGES) {
            try {
                if (PackageUtils2.getPackageInfoBasic(pkg, false) != null) {
                    Logger3.a(tag, _se_v1("").intern() + pkg);
                    return true;
                }
            } catch (Throwable t) {
                Logger3.d(tag, _se_v1("").intern() + pkg + _se_v1("").intern() + t.getMessage());
            }
        }

        return false;
    }

    private static boolean e() {
        Context ctx = AppContext.get();
        String tag = _se_v1("").intern();
        if (ctx == null) {
            Logger3.d(tag, _se_v1("").intern());
            return false;
        }
        PackageManager pm = ctx.getPackageManager(); 
        for (String perm : SUSPICIOUS_PERMISSIONS) {
            try {
                // checkPermission is asked about this app's own package, so the test is whether
                // this app holds the permission; any result other than PERMISSION_GRANTED is a
                // miss.
                int result = pm.checkPermission(perm, ctx.getPackageName());
                if (result == PackageManager.PERMISSION_GRANTED) {
                    Logger3.a(tag, _se_v1("").intern() + perm);
                    return true;
                }
            } catch (Throwable t) {
                Logger3.d(tag, _se_v1("").intern() + perm + _se_v1("").intern() + t.getMessage());
            }
        }
        return false;
    }

    private static boolean f() {
    	String keyC = _se_v1("").intern();
        String keyB = _se_v1("").intern();
        String keyA = _se_v1("").intern();
        String tag = _se_v1("").intern();
        // Unlike the other checks, the try wraps the whole loop, so an error while reading keyA
        // stops keyB and keyC from being read at all.
        try {
        	 String[] keys = new String[]{keyA, keyB, keyC};
            for (int j = 0; j < keys.length; j++) {
                String key = keys[j];
                String val = SsidUtils.reflectInvoke(key, "");
                // A null value is skipped, and each key is compared only with its own expected
                // value, so a value matching keyB's expectation does not count when read for keyA.
                if (val != null) {
                    if (key.equals(keyA) && _se_v1("").intern().equals(val)) {
                        Logger3.a(tag, _se_v1("").intern());
                        return true;
                    }
                    if (key.equals(keyB) && _se_v1("").intern().equals(val)) {
                        Logger3.a(tag, _se_v1("").intern());
                        return true;
                    }
                    if (key.equals(keyC) && _se_v1("").intern().equals(val)) {
                        Logger3.a(tag, _se_v1("").intern());
                        return true;
                    }
                }
            }
        } catch (Throwable t) {
            Logger3.d(tag, _se_v1("").intern() + t.getMessage());
        }

        return false;
    }

    private static boolean g() {
    	 String tag = _se_v1("").intern();
         String[] paths = new String[]{
                 _se_v1("").intern(),
                 _se_v1("").intern(),
                 _se_v1("").intern(),
                 _se_v1("").intern(),
                 _se_v1("").intern(),
                 _se_v1("").intern(),
                 _se_v1("").intern(),
                 _se_v1("").intern(),
                 _se_v1("").intern(),
         };
        for (String path : paths) {
            try {
                File file = new File(path);
                // A path counts only if it both exists and is writable by this process; an
                // existing read-only path is a miss.
                if (file.exists() && file.canWrite()) {
                    Logger3.a(tag, _se_v1("").intern() + path);
                    return true;
                }
            } catch (Throwable t) {
                Logger3.d(tag, _se_v1("").intern() + path + _se_v1("").intern() + t.getMessage());
            }
        }
        return false;
    }
}
