/*
 * Static logging facade that forwards every call to LogWriter.log with one class-wide tag, the
 * caller's sub-tag, a boolean flag and a numeric level. Methods ending in Local pass false for the
 * flag, and the rest pass true. Levels run from 2 for verbose up to 6 for error.
 */
package cn.jiguang.log;

import apkmanager.stringen.v1.XorStringCodec;

public class Logger2
{
    /**
     * Empty until the static block may replace it. Every method reads it, so it is fixed once the
     * class is initialised.
     */
    private static String tag = "";

    static
    {
        // switch the tag when this class sits under a given package
        try
        {
            // Any Throwable from the name check or the codec is swallowed, which leaves tag at its
            // initial value.
            if (Logger2.class.getCanonicalName().startsWith(XorStringCodec.xorTransform("").intern())) tag = XorStringCodec.xorTransform("").intern();

        }
        catch (Throwable ignored)
        {
        }
    }

    public static void verbose(String subTag, String text)
    {
        LogWriter.log(tag, subTag, true, 2, text, null);
    }

    /**
     * Same level 5 and flag as warn, but the throwable is passed through instead of null.
     */
    public static void warnWithThrowable(String subTag, String text, Throwable throwable)
    {
        LogWriter.log(tag, subTag, true, 5, text, throwable);
    }

    public static void debug(String subTag, String text)
    {
        LogWriter.log(tag, subTag, true, 3, text, null);
    }

    public static void debugLocal(String subTag, String text)
    {
        LogWriter.log(tag, subTag, false, 3, text, null);
    }

    public static void infoLocal(String subTag, String text)
    {
        LogWriter.log(tag, subTag, false, 4, text, null);
    }

    public static void warn(String subTag, String text)
    {
        LogWriter.log(tag, subTag, true, 5, text, null);
    }

    public static void warnLocal(String subTag, String text)
    {
        LogWriter.log(tag, subTag, false, 5, text, null);
    }

    public static void error(String subTag, String text)
    {
        LogWriter.log(tag, subTag, true, 6, text, null);
    }
}
