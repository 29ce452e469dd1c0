/*
 * Static byte helpers: big-endian integer packing into arrays, a Base64 codec built from two
 * filter streams, GZIP compression and inflation, a base-128 varint encoder, and splitting and
 * joining URLs as six strings indexed by the URL_ constants. encodeBytes pushes data through
 * FinishingOutputStream and must call finish() before reading the result; decodeBytes pulls data
 * through DecodingInputStream, whose first construction fills the shared lookupTable. The
 * byte-array helpers log failures and then either rethrow them as RuntimeException (Base64) or
 * return null (GZIP).
 */
package com.igexin.codec;

import android.database.Cursor;

import apkmanager.stringen.v1.XorStringCodec;
import com.igexin.log.core.PushLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class ByteCodec
{
  public static final int DEFAULT_SIZE = 512;
  public static final String BASE64_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
  static final char BASE64_PAD = '=';
  public static final int URL_SCHEME = 0;
  public static final int URL_HOST = 1;
  public static final int URL_PORT = 2;
  public static final int URL_PATH = 3;
  public static final int URL_FILE = 4;
  public static final int URL_QUERY = 5;
  public static final int FLAG_BIT0 = 1;
  public static final int FLAG_BIT1 = 2;
  private static final String EMPTY = "";
  private static int[] lookupTable;

  /**
   * Returns null if any argument is null, and returns text itself when target is absent; otherwise
   * it replaces non-overlapping matches from left to right, e.g. replace("ab", "X", "aabab") gives
   * "aXX".
   */
  private static String replace(String target, String replacement, String text)
  {
    if (text == null)
      return null;
    if (target == null)
      return null;
    if (replacement == null)
      return null;
    if (!text.contains(target))
      return text;
    StringBuilder builder = new StringBuilder();
    while (true)
    {
      int index = text.indexOf(target);
      if (index == -1)
        return builder.append(text).toString();
      builder.append(text.substring(0, index));
      builder.append(replacement);
      // Scanning resumes after the match, so inserted replacement text is never searched again.
      text = text.substring(index + target.length());
    }
  }

  /**
   * Base64-decodes a whole array by copying it through DecodingInputStream; any failure is logged
   * and wrapped in a RuntimeException.
   */
  private static byte[] decodeBytes(byte[] bytes)
    throws RuntimeException
  {
    ByteArrayInputStream input = new ByteArrayInputStream(bytes);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    try
    {
      DecodingInputStream decodingInput = new DecodingInputStream(input);
      copy(decodingInput, output);
      return output.toByteArray();
    }
    catch (Throwable throwable)
    {
      PushLogger.logException(throwable);
      throw new RuntimeException(XorStringCodec._se_v1("").intern(), throwable);
    }
    finally
    {
      closeQuietly(input);
      closeQuietly(output);
    }
  }

  public static byte[] encodeBytes(byte[] bytes)
    throws RuntimeException
  {
    ByteArrayInputStream input = new ByteArrayInputStream(bytes);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    try
    {
      // finish() must run before toByteArray(), or a trailing one or two bytes would never be
      // written; four input bytes yield eight characters, ending in a padded group.
      FinishingOutputStream finishingOutput = new FinishingOutputStream(output, 0);
      copy(input, finishingOutput);
      finishingOutput.finish();
      return output.toByteArray();
    }
    catch (Throwable throwable)
    {
      PushLogger.logException(throwable);
      throw new RuntimeException(XorStringCodec._se_v1("").intern(), throwable);
    }
    finally
    {
      closeQuietly(input);
      closeQuietly(output);
    }
  }

  /**
   * Big-endian: bytes[offset] becomes the top byte, so {01,02,03,04} reads as 0x01020304; masking
   * with 0xff stops sign extension, and offset+3 must be inside the array.
   */
  public static int readInt(byte[] bytes, int offset)
  {
    return (0xff & bytes[offset]) << 24 | (0xff & bytes[(offset + 1)]) << 16 | (0xff & bytes[(offset + 2)]) << 8 | 0xFF & bytes[(offset + 3)];
  }

  public static long readLong(byte[] bytes, int offset)
  {
    // The 255L masks force long arithmetic; an int shifted by 56 would wrap to a shift of 24.
    return (255L & bytes[offset]) << 56 | (255L & bytes[(offset + 1)]) << 48 | (255L & bytes[(offset + 2)]) << 40 | (255L & bytes[(offset + 3)]) << 32 | (255L & bytes[(offset + 4)]) << 24 | (255L & bytes[(offset + 5)]) << 16 | (255L & bytes[(offset + 6)]) << 8 | 255L & bytes[(offset + 7)];
  }

  public static short readShort(byte[] bytes, int offset)
  {
    // The cast restores the sign, so {0xFF,0xFE} reads as -2.
    return (short)((0xFF & bytes[offset]) << 8 | 0xFF & bytes[(offset + 1)]);
  }

  public static int readUnsignedShort(byte[] bytes, int offset)
  {
    return 0xFFFF & bytes[offset] << 8 | 0xFF & bytes[(offset + 1)];
  }

  /**
   * Returns the byte count so callers can advance their offset; 0x01020304 is stored as 01 02 03
   * 04.
   */
  public static int writeInt(int value, byte[] bytes, int offset)
  {
    bytes[offset] = (byte)(0xFF & value >> 24);
    bytes[(offset + 1)] = (byte)(0xFF & value >> 16);
    bytes[(offset + 2)] = (byte)(0xFF & value >> 8);
    bytes[(offset + 3)] = (byte)(value & 0xFF);
    return 4;
  }

  public static int writeLong(long value, byte[] bytes, int offset)
  {
    bytes[offset] = (byte)(int)(0xFF & value >> 56);
    bytes[(offset + 1)] = (byte)(int)(0xFF & value >> 48);
    bytes[(offset + 2)] = (byte)(int)(0xFF & value >> 40);
    bytes[(offset + 3)] = (byte)(int)(0xFF & value >> 32);
    bytes[(offset + 4)] = (byte)(int)(0xFF & value >> 24);
    bytes[(offset + 5)] = (byte)(int)(0xFF & value >> 16);
    bytes[(offset + 6)] = (byte)(int)(0xFF & value >> 8);
    bytes[(offset + 7)] = (byte)(int)(value & 255L);
    return 8;
  }

  public static int writeShort(int value, byte[] bytes, int offset)
  {
    // Only the low 16 bits of value are stored; higher bits are dropped.
    bytes[offset] = (byte)(0xFF & value >> 8);
    bytes[(offset + 1)] = (byte)(value & 0xFF);
    return 2;
  }

  /**
   * Ignores null and logs any Throwable from close() instead of propagating it.
   */
  private static void closeQuietly(Cursor cursor)
  {
    if (cursor != null)
    {
      try
      {
        cursor.close();
      }
      catch (Throwable throwable)
      {
        PushLogger.errorTagged(XorStringCodec._se_v1("").intern(), throwable.toString());
      }
    }
  }

  /**
   * Only IOException is caught and logged; runtime exceptions from close() still propagate.
   */
  public static void closeQuietly(Closeable closeable)
  {
    if (closeable != null)
    {
      try
      {
        closeable.close();
      }
      catch (IOException exception)
      {
        PushLogger.errorTagged(XorStringCodec._se_v1("").intern(), exception.toString());
      }
    }
  }

  /**
   * Copies in 1024-byte chunks until end of stream, writing only the count actually read; neither
   * stream is closed here.
   */
  private static void copy(InputStream input, OutputStream output)
    throws IOException
  {
    byte[] buffer = new byte[1024];
    while (true)
    {
      int read = input.read(buffer);
      if (read == -1)
        break;
      output.write(buffer, 0, read);
    }
  }

  private static void encodeStream(InputStream input, OutputStream output, int mode)
    throws IOException
  {
    // Like encodeBytes but with a caller-chosen mode, and the caller owns and closes both streams.
    FinishingOutputStream finishingOutput = new FinishingOutputStream(output, mode);
    copy(input, finishingOutput);
    finishingOutput.finish();
  }

  private static void decodeStream(InputStream input, OutputStream output)
    throws IOException
  {
    DecodingInputStream decodingInput = new DecodingInputStream(input);
    copy(decodingInput, output);
  }

  public static byte[] emptyBytes(int size)
  {
    return new byte[0];
  }

  // Big-endian base-128: every byte but the last carries the continuation bit.
  public static byte[] encodeVarint(int value)
  {
    // packed gathers the 7-bit groups in its top bytes, the last group added ending up highest.
    int index = 0;
    int packed = 0;
    int length = 0;
    do
    {
      packed |= (value & 0x7F) << 24;
      value >>>= 7;
      length++;
      // Before another group is added, earlier bytes move down one byte and the new top byte gets
      // the continuation bit; 300 becomes {0x82, 0x2C}, and 0 still yields the single byte 0x00
      // because the loop body runs once.
      if (value > 0)
        packed = 0x80000000 | packed >>> 8;
    }
    while (value > 0);
    byte[] result = new byte[length];
    // Emits packed from its top byte down, one byte per group counted in length.
    for (int shift = 24; ; shift -= 8)
    {
      if (index >= length)
        return result;
      result[index] = (byte)(packed >>> shift);
      index++;
    }
  }

  /**
   * Inflates one byte at a time; a bad header or truncated data is logged and returns null.
   */
  public static byte[] gunzip(byte[] bytes)
  {
    ByteArrayInputStream input = new ByteArrayInputStream(bytes);
    GZIPInputStream gzipInput = null;
    ByteArrayOutputStream output = null;
    try
    {
      gzipInput = new GZIPInputStream(input);
      output = new ByteArrayOutputStream();
      while (true)
      {
        int read = gzipInput.read();
        if (read == -1)
          break;
        output.write(read);
      }
      byte[] result = output.toByteArray();
      return result;
    }
    catch (Throwable throwable)
    {
      PushLogger.logException(throwable);
      return null;
    }
    finally
    {
      // Closes in reverse order of creation; gzipInput is still null if its constructor threw,
      // which closeQuietly ignores.
      closeQuietly(output);
      closeQuietly(gzipInput);
      closeQuietly(input);
    }
  }

  public static byte[] gzipCompress(byte[] bytes)
  {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    GZIPOutputStream gzipOutput = null;
    try
    {
      gzipOutput = new GZIPOutputStream(output);
      gzipOutput.write(bytes);
      // finish() writes the GZIP trailer into output; without it toByteArray() would return
      // incomplete data.
      gzipOutput.finish();
      byte[] result = output.toByteArray();
      return result;
    }
    catch (Throwable throwable)
    {
      PushLogger.logException(throwable);
      return null;
    }
    finally
    {
      closeQuietly(gzipOutput);
      closeQuietly(output);
    }
  }

  /**
   * Same inflation as gunzip but in 1024-byte chunks, and IOException propagates to the caller.
   */
  private static byte[] inflateBytes(byte[] bytes)
    throws IOException
  {
    ByteArrayInputStream input = new ByteArrayInputStream(bytes);
    GZIPInputStream gzipInput = new GZIPInputStream(input);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    while (true)
    {
      int read = gzipInput.read(buffer);
      if (read == -1)
        break;
      output.write(buffer, 0, read);
    }
    byte[] result = output.toByteArray();
    input.close();
    gzipInput.close();
    output.close();
    return result;
  }

  // Splits a URL into scheme, host, port, path, file and query.
  public static String[] parseUrl(String url)
  {
    // The scheme is cut from the original url, while host, port, path and file come from this
    // lower-cased copy.
    StringBuilder builder = new StringBuilder(url.toLowerCase());
    String[] parts = new String[6];
    // Absent pieces stay "" rather than null, which buildUrl depends on.
    for (int i = 0; i < 6; i++)
      parts[i] = "";
    int schemeEnd = url.indexOf(XorStringCodec._se_v1("").intern());
    if (schemeEnd > 0)
    {
      parts[0] = url.substring(0, schemeEnd);
      // Removes the scheme and the single character at schemeEnd; a match at index 0 is rejected
      // below.
      builder.delete(0, schemeEnd + 1);
    }
    else if (schemeEnd == 0)
    {
      throw new IllegalArgumentException(XorStringCodec._se_v1("").intern());
    }
    // An authority is parsed only when the rest starts with two slashes;
    // "//example.com:8080/a/b.html?x=1" gives hostEnd 16, colon 11, port "8080" and host
    // "example.com", leaving "/a/b.html?x=1".
    if ((builder.length() >= 2) && (builder.charAt(0) == '/') && (builder.charAt(1) == '/'))
    {
      builder.delete(0, 2);
      int hostEnd = builder.toString().indexOf('/');
      if (hostEnd < 0)
        hostEnd = builder.length();
      if (hostEnd != 0)
      {
        int portStart = builder.toString().lastIndexOf(':');
        if (portStart >= 0)
        {
          // The colon is searched in the whole remainder, so one that lies after the host's end is
          // rejected.
          if (portStart > hostEnd)
            throw new IllegalArgumentException(XorStringCodec._se_v1("").intern());
          parts[2] = builder.toString().substring(portStart + 1, hostEnd);
        }
        else
        {
          portStart = hostEnd;
        }
        parts[1] = builder.toString().substring(0, portStart);
        builder.delete(0, hostEnd);
      }
    }
    if (builder.length() > 0)
    {
      String path = builder.toString();
      int slash = path.lastIndexOf('/');
      // For "/a/b.html?x=1" the last slash is at 2, so the path is "/a" and the rest goes on to
      // the file split.
      if (slash > 0)
      {
        parts[3] = path.substring(0, slash);
      }
      else if (slash == 0)
      {
        // A lone leading slash such as "/index.html" makes the whole text the path with no file; a
        // '?' in that text is rejected.
        if (path.indexOf('?') > 0)
          throw new IllegalArgumentException(XorStringCodec._se_v1("").intern());
        parts[3] = path;
        return parts;
      }
      // A trailing slash, as in "/a/", leaves file and query empty; with no slash at all the whole
      // text becomes the file.
      if (slash < -1 + path.length())
      {
        String file = path.substring(slash + 1);
        int queryStart = file.indexOf('?');
        if (queryStart >= 0)
        {
          parts[4] = file.substring(0, queryStart);
          parts[5] = file.substring(queryStart + 1);
        }
        else
        {
          parts[4] = file;
        }
      }
    }
    else
    {
      // An empty remainder gets a fixed default path instead of staying empty.
      parts[3] = XorStringCodec._se_v1("").intern();
    }
    return parts;
  }

  /**
   * Stores the low 8 bits and returns 1 so callers can advance the offset.
   */
  private static int writeByte(int value, byte[] bytes, int offset)
  {
    bytes[offset] = (byte)value;
    return 1;
  }

  private static int readUnsignedByte(byte[] bytes, int offset)
  {
    return 255 & bytes[offset];
  }

  /**
   * Joins parseUrl's six parts, appending only non-empty ones; every element must be non-null
   * because each is compared with equals.
   */
  private static String buildUrl(String[] parts)
  {
    StringBuilder builder = new StringBuilder();
    if (!parts[0].equals(""))
    {
      builder.append(parts[0]);
      builder.append(XorStringCodec._se_v1("").intern());
    }
    if (!parts[1].equals(""))
      builder.append(parts[1]);
    if (!parts[2].equals(""))
    {
      builder.append(':');
      builder.append(parts[2]);
    }
    if (!parts[3].equals(""))
    {
      builder.append(parts[3]);
      // A '/' is added after any path other than the default one, so path "/a" and file "b.html"
      // rejoin as "/a/b.html".
      if (!parts[3].equals(XorStringCodec._se_v1("").intern()))
        builder.append('/');
    }
    if (!parts[4].equals(""))
      builder.append(parts[4]);
    if (!parts[5].equals(""))
    {
      builder.append('?');
      builder.append(parts[5]);
    }
    return builder.toString();
  }

  /**
   * Copies from index 0 of source into destination at offset; System.arraycopy throws if either
   * range overruns.
   */
  public static int copyBytes(byte[] source, byte[] destination, int offset, int length)
  {
    System.arraycopy(source, 0, destination, offset, length);
    return length;
  }

  // Base64 encoder over BASE64_ALPHABET: three bytes in, four characters out; finish() pads.
  static final class FinishingOutputStream extends java.io.FilterOutputStream
  {
    private final int mode;
    /**
     * Holds up to three pending input bytes, the oldest in the highest bits.
     */
    private int buffer;
    /**
     * Stays between 0 and 2 outside write(int).
     */
    private int count;

    FinishingOutputStream(OutputStream output, int mode)
    {
      super(output);
      this.mode = mode;
    }

    @Override
    public void write(int b) throws IOException
    {
      // Each third byte releases four characters: "Man" (0x4D616E) splits into 19, 22, 5, 46,
      // giving "TWFu".
      this.buffer = this.buffer << 8 | (b & 0xFF);
      if (++this.count == 3)
      {
        emit(4);
        this.buffer = 0;
        this.count = 0;
      }
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException
    {
      // Each byte goes through write(int) so grouping and counting stay in one place.
      for (int i = 0; i < length; i++)
        write(bytes[offset + i]);
    }

    private void emit(int chars) throws IOException
    {
      // Character i takes the 6 bits starting at bit 18 - 6i, so i = 0 reads bits 23 to 18.
      for (int i = 0; i < chars; i++)
        this.out.write(BASE64_ALPHABET.charAt(this.buffer >> 18 - 6 * i & 0x3F));
    }

    void finish() throws IOException
    {
      if (this.count > 0)
      {
        int pending = this.count;
        // Left-aligns the pending bytes in the 24-bit group; a lone 0x4D emits "TQ" and then two
        // pads.
        this.buffer <<= 8 * (3 - pending);
        emit(pending + 1);
        for (int i = pending; i < 3; i++)
          this.out.write(BASE64_PAD);
        this.buffer = 0;
        this.count = 0;
      }
      // The stream is flushed but not closed, and the reset fields let further writes start a new
      // group.
      this.out.flush();
    }
  }

  // Base64 decoder: skips characters outside the alphabet and stops at the pad.
  static final class DecodingInputStream extends java.io.FilterInputStream
  {
    /**
     * Only the low bits counts of buffer are unread; older bits are discarded by the mask.
     */
    private int buffer;
    /**
     * Number of unread decoded bits, from 0 to 13 after each read.
     */
    private int bits;
    private boolean ended;

    DecodingInputStream(InputStream input)
    {
      super(input);
      // The shared 128-entry table maps ASCII characters to their alphabet index and all others to
      // -1.
      if (lookupTable == null)
      {
        int[] table = new int[128];
        java.util.Arrays.fill(table, -1);
        for (int i = 0; i < BASE64_ALPHABET.length(); i++)
          table[BASE64_ALPHABET.charAt(i)] = i;
        lookupTable = table;
      }
    }

    @Override
    public int read() throws IOException
    {
      // Gathers 6 bits per character until a byte is ready; from "TW", 19 and 22 give 1238, and
      // shifting by the 4 spare bits gives 0x4D.
      while (this.bits < 8)
      {
        if (this.ended)
          return -1;
        int c = this.in.read();
        // A pad ends the stream and leftover bits under 8 are dropped, so "TQ==" yields only 0x4D.
        if (c == -1 || c == BASE64_PAD)
        {
          this.ended = true;
          return -1;
        }
        // Characters outside the alphabet, such as line breaks, are skipped.
        if (c >= 128 || lookupTable[c] < 0)
          continue;
        this.buffer = this.buffer << 6 | lookupTable[c];
        this.bits += 6;
      }
      this.bits -= 8;
      return this.buffer >> this.bits & 0xFF;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException
    {
      int n = 0;
      while (n < length)
      {
        int b = read();
        if (b == -1)
          break;
        bytes[offset + n++] = (byte)b;
      }
      // Reads byte by byte; it returns -1 only when nothing was read for a nonzero length, and a
      // zero length returns 0.
      return n == 0 && length > 0 ? -1 : n;
    }
  }
}
