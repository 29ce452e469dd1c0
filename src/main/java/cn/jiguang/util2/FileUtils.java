/*
 * File helpers rooted in a fixed subdirectory of the app's internal files directory, plus a hex
 * file digest using the algorithm named by CipherUtil.digestAlgorithm. readFileInFilesDir and
 * writeFileInFilesDir build the path filesDir/subdir/fileName and delegate the I/O to readFile and
 * writeFile. The I/O methods log failures through Logger2 and return null, an empty string or
 * nothing instead of throwing.
 */
package cn.jiguang.util2;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.log.Logger2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtils
{
    /**
     * Uppercase digits, so bytesToHex output is uppercase; for example, byte 0xAB gives "AB".
     */
    private final static char[] hexChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String getFilesDirPath(Context ctx)
    {
        // Returns the subdirectory path with no trailing separator and does not create the
        // directory.
        return ctx.getFilesDir() + File.separator + XorStringCodec.xorTransform("").intern();
    }

    public static String readFileInFilesDir(Context ctx, String fileName)
    {
        // A null context returns null instead of throwing; any later failure is logged and also
        // gives null.
        if (ctx == null) return null;
        try
        {
            String filePath = ctx.getFilesDir() + File.separator + XorStringCodec.xorTransform("").intern() + File.separator + fileName;
            return readFile(new File(filePath));
        }
        catch (Throwable throwable)
        {
            Logger2.error(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + throwable.getMessage());
        }
        return null;
    }

    public static String readFile(File file)
    {
        // A missing file returns null, while an existing empty file returns an empty string.
        if (!file.exists()) return null;
        StringBuilder text = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(file)))
        {
            String line;
            while ((line = br.readLine()) != null)
            {
                text.append(line);
                // Lines are rejoined with the platform separator, so \r\n and \n endings are
                // normalised. The trim below drops the final separator and any leading or trailing
                // whitespace of the content.
                text.append(System.lineSeparator());
            }
        }
        catch (IOException e)
        {
            Logger2.error(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + e.getMessage());
            return null;
        }
        return text.toString().trim();
    }

    public static String computeFileMd5(String path)
    {
        String tag = XorStringCodec.xorTransform("").intern(), md5 = "";
        // If the file cannot be opened or the digest algorithm is unavailable, the exception is
        // swallowed and the initial empty string is logged and returned.
        try (InputStream is = new FileInputStream(path))
        {
            File file = new File(path);
            Logger2.debug(tag, file.exists() ? path + XorStringCodec.xorTransform("").intern() + file.length() : path + XorStringCodec.xorTransform("").intern());
            MessageDigest md = MessageDigest.getInstance(CipherUtil.digestAlgorithm);
            // Reads in 8 KB chunks, so large files are hashed without loading them whole.
            byte[] buffer = new byte[1024 * 8];
            int len;
            while ((len = is.read(buffer)) != -1)
            {
                md.update(buffer, 0, len);
            }

            byte[] digest = md.digest();
            md5 = bytesToHex(digest);

        }
        catch (Exception ignored)
        {
        }
        Logger2.debug(tag, path + "" + md5);
        return md5;
    }

    public static String bytesToHex(byte[] bytes)
    {
        StringBuilder builder = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++)
        {
            // Masking with 0xf0 before the unsigned shift avoids sign extension. Byte -1 (0xFF)
            // gives indexes 15 and 15, which is "FF", rather than a negative index.
            int leftVal = (bytes[i] & 0xf0) >>> 4;
            int rightVal = bytes[i] & 0xf;
            builder.append(hexChars[leftVal]);
            builder.append(hexChars[rightVal]);
        }
        return builder.toString();
    }

    public static void writeFileInFilesDir(Context ctx, String fileName, String content)
    {
        if (ctx == null) return;
        try
        {
            String filePath = ctx.getFilesDir() + File.separator + XorStringCodec.xorTransform("").intern() + File.separator + fileName;
            writeFile(new File(filePath), content);
        }
        catch (Throwable throwable)
        {
            Logger2.error(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + throwable.getMessage());
        }
    }

    public static void closeQuietly(Closeable closeable)
    {
        try
        {
            // Null is accepted and ignored, and close failures are swallowed.
            if (closeable != null) closeable.close();
        }
        catch (Throwable ignored)
        {

        }
    }


    public static void writeFile(File file, String content)
    {
        String tag = XorStringCodec.xorTransform("").intern();
        BufferedWriter bw = null;
        try
        {
            // empty content removes an existing file
            if (file.exists() && TextUtils.isEmpty(content))
            {
                file.delete();
                return;
            }
            // Missing parent folders and the file are created first. FileWriter then truncates any
            // old content rather than appending.
            File parent = file.getParentFile();
            if (!parent.exists()) parent.mkdirs();
            if (!file.exists()) file.createNewFile();
            bw = new BufferedWriter(new FileWriter(file));
            bw.write(content);
            bw.flush();
        }
        catch (Throwable throwable)
        {
            Logger2.error(XorStringCodec.xorTransform("").intern(), tag + throwable.getMessage());
        }
        finally
        {
            // Runs on success and failure alike. closeQuietly tolerates the null left when the
            // writer was never opened.
            closeQuietly(bw);
        }
    }
}
