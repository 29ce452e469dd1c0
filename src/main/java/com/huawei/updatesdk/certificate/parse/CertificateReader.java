/*
 * Parses an APK file by reflection on a parser class whose name comes from an encoded string, then
 * reads two fields of the parsed result into a CertificateData holder. readCertificates first
 * calls parsePackageFile and then passes the returned object to getFieldValue once per field. Each
 * reflective failure is logged and becomes null, so callers receive a holder with null fields
 * instead of an exception.
 */
package com.huawei.updatesdk.certificate.parse;

import android.util.ArrayMap;
import android.util.ArraySet;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.updatesdk.log.UpdateLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PublicKey;

/**
 * Read certificate data via reflection.
 */
class CertificateReader {

    /**
     * A field is copied only when the value has the expected collection type, so a missing or
     * differently typed value leaves that holder field null.
     */
    static CertificateData readCertificates(File apkFile) {
        CertificateData certificateData = new CertificateData();

        Object packageParser = parsePackageFile(apkFile);

        if (null != packageParser) {
            Object data = getFieldValue(packageParser,
                XorStringCodec._se_v1("").intern());
            if (data instanceof ArrayMap) {
                certificateData.keysByName = (ArrayMap<String, ArraySet<PublicKey>>) data;
            }

            Object names = getFieldValue(packageParser,
                XorStringCodec._se_v1("").intern());
            if (names instanceof ArraySet) {
                certificateData.names = (ArraySet<String>) names;
            }
        }

        return certificateData;
    }

    /**
     * The field is looked up on a class resolved from an encoded name, not on object's runtime
     * class, so object must be an instance of that class. getDeclaredField sees only fields
     * declared directly on it, not inherited ones.
     */
    private static Object getFieldValue(Object object, String fieldName) {
        try {
            Class<?> cls = Class.forName(
                XorStringCodec._se_v1("").intern());
            Field certSigningKeySetsField = cls.getDeclaredField(fieldName);
            return certSigningKeySetsField.get(object);
        } catch (ClassNotFoundException e) {
            UpdateLog.logError(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        } catch (NoSuchFieldException e) {
            UpdateLog.logError(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        } catch (IllegalAccessException e) {
            UpdateLog.logError(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        } catch (NoSuchFieldError e) {
            UpdateLog.logError(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        }
        return null;
    }

    /**
     * Builds a fresh parser with its no-argument constructor and calls a declared method taking
     * (File, int), passing 0 as the int. Whatever that method returns is the object getFieldValue
     * later reads.
     */
    private static Object parsePackageFile(File apkFile) {
        try {
            Class<?> packageParserClass = Class.forName(
                    XorStringCodec._se_v1("").intern());

            Method parsePackageMethod = packageParserClass.getDeclaredMethod(
                XorStringCodec._se_v1("").intern(),
                File.class, int.class);
            return parsePackageMethod.invoke(packageParserClass.newInstance(), apkFile, 0);
        } catch (ClassNotFoundException e) {
            UpdateLog.logError(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        } catch (NoSuchMethodException e) {
            UpdateLog.logError(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        } catch (InstantiationException e) {
            UpdateLog.logError(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        } catch (IllegalAccessException e) {
            UpdateLog.logError(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        } catch (InvocationTargetException e) {
            UpdateLog.logError(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        } catch (Exception e) {
            UpdateLog.logError(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
        }
        return null;
    }

    /**
     * Both fields stay null unless the matching reflective read succeeds, so every reader has to
     * check them for null.
     */
    static class CertificateData {
        ArrayMap<String, ArraySet<PublicKey>> keysByName = null;
        ArraySet<String> names = null;
    }

}
