/*
 * Answers yes-or-no questions about the running environment and reads short values from files,
 * logging and absorbing failures instead of throwing them. readProcLine builds a path from an
 * integer and reads it through readFileContent. When that yields nothing, it reads a second
 * formatted path and extracts a cleaned field. isClassLoadable probes for one class by name, while
 * the two keyword checks match the device model or PushGlobals.filePath against
 * delimiter-separated lists held in PushConfig2 and PushGlobals. No state is kept between calls.
 */
package com.igexin.push.util;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.config.PushConfig2;
import com.igexin.push.core.PushGlobals;

import java.io.BufferedReader;
import java.io.FileReader;

public final class EnvironmentChecker {

    private static final String EMPTY_VALUE = "";

    /**
     * Returns the trimmed first read, else the cleaned second segment of the second read, else
     * null. A null from readFileContent makes trim or split throw, which is logged and leaves
     * result unchanged.
     */
    private static String readProcLine(final int query) {
        String result = null;
        try {
            final String formatted = String.format(XorStringCodec._se_v1(
                            "").intern(),
                    query);
            result = readFileContent(formatted).trim();
        } catch (final Exception fallbackException) {
            PushLogger.logException(fallbackException);
        }
        try {
            // Fallback: read a second path and keep the cleaned second segment
            if (TextUtils.isEmpty(result)) {
                final String formatted = String.format(
                        XorStringCodec._se_v1("").intern(),
                        query);
                final String raw = readFileContent(formatted);
                final String[] segments = raw.split(XorStringCodec._se_v1("").intern());
                // If the split yields fewer than two segments, this index throws, the exception is
                // logged and result stays empty or null.
                final String selector = segments[1];
                // Both replacements delete every occurrence of their target strings, not just the
                // first one.
                final String extractedValue = selector.replace(
                        XorStringCodec._se_v1("").intern(), "");
                result = extractedValue.replace(
                        XorStringCodec._se_v1("").intern(),
                        "");
            }
        } catch (final Exception outerException) {
            PushLogger.logException(outerException);
        }
        return result;
    }

    /**
     * Returns null when opening or reading fails, since content is only assigned after the loop
     * completes. Each line is followed by the same suffix string before the final trim.
     */
    private static String readFileContent(final String fileName) {
        BufferedReader bufReader = null;
        FileReader fileReader = null;
        String content = null;
        try {
            final StringBuilder stringBuilder = new StringBuilder();
            fileReader = new FileReader(fileName);
            bufReader = new BufferedReader(fileReader);
            String line;
            while ((line = bufReader.readLine()) != null) {
                final String lineSuffix = XorStringCodec._se_v1("").intern();
                stringBuilder.append(line).append(lineSuffix);
            }
            final int trimThreshold = 2;
            final int endDiff = 2;
            // Drops the last two characters of the collected text
            if (stringBuilder.length() > trimThreshold) {
                // For example, a 10-character buffer becomes its first 8 characters, while a
                // buffer of 2 or fewer characters is returned whole.
                content = stringBuilder.substring(0,
                        stringBuilder.length() - endDiff);
            } else {
                content = stringBuilder.toString();
            }
        } catch (final Exception innerException) {
            PushLogger.logException(innerException);
        } finally {
            // Each reader is closed in its own try block, so a failure closing one still lets the
            // other be closed.
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (final Exception closeFr) {
                    PushLogger.logException(closeFr);
                }
            }
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (final Exception closeBr) {
                    PushLogger.logException(closeBr);
                }
            }
        }
        return content;
    }

    /**
     * Returns true only if Class.forName finds and initialises the named class. Any Exception,
     * such as ClassNotFoundException, is logged and gives false.
     */
    public static boolean isClassLoadable() {
        try {
            Class.forName(
                    XorStringCodec._se_v1("").intern());
            return true;
        } catch (final Exception loadError) {
            PushLogger.logException(loadError);
            return false;
        }
    }

    /**
     * Compares DeviceInfo.getModel() with each token of PushConfig2.blockedModels, ignoring case,
     * and returns true on the first token contained in the model. A null list or model throws
     * inside the try and gives false.
     */
    public static boolean isBlockedProcessRunning() {
        try {
            final String array = PushConfig2.blockedModels;
            final String delimiter = XorStringCodec._se_v1("").intern();
            for (final String token : array.split(delimiter)) {
                final String model = DeviceInfo.getModel();
                // For example, a model of "XY-10" matches a token "xy" because both sides are
                // lower-cased before the substring test.
                final String loweredModel = model.toLowerCase();
                final String loweredToken = token.toLowerCase();
                if (loweredModel.contains(loweredToken)) {
                    return true;
                }
            }
        } catch (final Throwable detectionError) {
            PushLogger.logException(detectionError);
        }
        return false;
    }

    /**
     * Uses the same case-insensitive substring test as isBlockedProcessRunning, but against
     * PushGlobals.filePath and the PushGlobals.blockedKeywords list. Catching Throwable means a
     * null path or list yields false.
     */
    private static boolean containsBlockedKeyword() {
        try {
            final String array = PushGlobals.blockedKeywords;
            final String delimiter = XorStringCodec._se_v1("").intern();
            for (final String token : array.split(delimiter)) {
                final String filePath = PushGlobals.filePath;
                if (filePath.toLowerCase().contains(token.toLowerCase())) {
                    return true;
                }
            }
        } catch (final Throwable scanError) {
            PushLogger.logException(scanError);
        }
        return false;
    }
}
