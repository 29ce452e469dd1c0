/*
 * Wraps either a file on disk or an in-memory byte array, and loads its bytes, name and image MIME
 * type lazily the first time each is asked for. getData reads the whole file once and keeps the
 * bytes in data. getMimeType calls getData and sniffs the leading bytes through detectMimeType.
 * getFileName falls back to the file's own name. All constructors are private, so instances can
 * only be built from inside the class.
 */
package com.igexin.push.util;

import apkmanager.stringen.v1.XorStringCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileData
{

    private FileData(File file1)
    {
        file = file1;
    }

    private FileData(String s)
    {
        this(new File(s));
    }

    private FileData(String s, byte bytes[])
    {
        fileName = s;
        data = bytes;
    }

    private FileData(String s, byte bytes[], String type)
    {
        this(s, bytes);
        mimeType = type;
    }

    private FileData(byte bytes[])
    {
        data = bytes;
    }

    /**
     * Tests signatures in the order GIF, PNG, JFIF, BM and needs at least ten bytes, because the
     * JFIF test reads index 9. Example: bytes starting 71,73,70 ('G','I','F') set detected to
     * gifType. Null or short input leaves detected null.
     */
    private static String detectMimeType(byte bytes[])
    {
        String bmpType = XorStringCodec._se_v1("").intern();
        String pngType = XorStringCodec._se_v1("").intern();
        String gifType = XorStringCodec._se_v1("").intern();
        String jpegType = XorStringCodec._se_v1("").intern();
        String detected = null;
        if(bytes != null && bytes.length >= 10)
        {
            // "GIF", "PNG", "JFIF" and "BM" file signatures
            if(bytes[0] == 71 && bytes[1] == 73 && bytes[2] == 70)
                detected = gifType;
            else
            if(bytes[1] == 80 && bytes[2] == 78 && bytes[3] == 71)
                detected = pngType;
            else
            if(bytes[6] == 74 && bytes[7] == 70 && bytes[8] == 73 && bytes[9] == 70)
                detected = jpegType;
            else
            if(bytes[0] == 66 && bytes[1] == 77)
                detected = bmpType;
        }
        // The tag chosen above is mapped to a second string here; a null tag matches none of the
        // equals calls and ends in the last else branch.
        if(jpegType.equals(detected))
            return XorStringCodec._se_v1("").intern();
        if(gifType.equals(detected))
            return XorStringCodec._se_v1("").intern();
        if(pngType.equals(detected))
            return XorStringCodec._se_v1("").intern();
        return bmpType.equals(detected) ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern();
    }

    private String getFileName()
    {
        // The name is filled in only once and only if the file exists; a byte-array instance built
        // without a name returns null.
        if(fileName == null && file != null && file.exists())
            fileName = file.getName();
        return fileName;
    }

    /**
     * Uses the same signature order as detectMimeType but returns at the first match, and returns
     * null when nothing matches or there are fewer than ten bytes.
     */
    private static String detectImageType(byte bytes[])
    {
        if(bytes != null && bytes.length >= 10)
        {
            // "GIF", "PNG", "JFIF" and "BM" file signatures
            if(bytes[0] == 71 && bytes[1] == 73 && bytes[2] == 70)
                return XorStringCodec._se_v1("").intern();
            if(bytes[1] == 80 && bytes[2] == 78 && bytes[3] == 71)
                return XorStringCodec._se_v1("").intern();
            if(bytes[6] == 74 && bytes[7] == 70 && bytes[8] == 73 && bytes[9] == 70)
                return XorStringCodec._se_v1("").intern();
            if(bytes[0] == 66 && bytes[1] == 77)
                return XorStringCodec._se_v1("").intern();
        }
        return null;
    }

    private String getMimeType()
        throws IOException
    {
        // The result is cached, so the file is not read again; even when getData yields null,
        // detectMimeType returns its fallback string and that is cached.
        if(mimeType == null)
            mimeType = detectMimeType(getData());
        return mimeType;
    }

    public final byte[] getData()
        throws IOException
    {
        // Reads only when no bytes are held yet; a missing file leaves data null and null is
        // returned, not an exception.
        if(data == null && file != null && file.exists())
        {
            InputStream inputstream = null;
            ByteArrayOutputStream output = null;
            try
            {
                inputstream = new FileInputStream(file);
                output = new ByteArrayOutputStream();
                int read;
                // Reads one byte per call from an unbuffered stream.
                while((read = inputstream.read()) != -1)
                    output.write(read);
                data = output.toByteArray();
            }
            finally
            {
                // Both streams are closed in finally even if reading throws; the IOException still
                // reaches the caller, data stays null, and the next call tries again.
                if(output != null)
                    output.close();
                if(inputstream != null)
                    inputstream.close();
            }
        }
        return data;
    }

    File file;
    String fileName;
    private byte data[];
    String mimeType;
}
