/*
 * Collects bytes into a growable array and turns them into a String. Also holds a static helper
 * that writes bytes as uppercase hex. append copies into the free tail of buffer and replaces
 * buffer with a larger array when the bytes do not fit, while contents reads only the first size
 * bytes.
 */
package com.huawei.updatesdk.strings;

import apkmanager.stringen.v1.XorStringCodec;

import java.io.UnsupportedEncodingException;

public class ByteAccumulator
{
  private int capacity = 1024;
  private int size = 0;
  private byte[] buffer;

  public ByteAccumulator()
  {
    this.buffer = new byte[this.capacity];
  }

  /**
   * Copies paramInt bytes starting at index 0 of paramArrayOfByte, so paramInt must not exceed
   * that array's length or arraycopy throws IndexOutOfBoundsException.
   */
  public void append(byte[] paramArrayOfByte, int paramInt)
  {
    if (paramInt <= 0)
      return;
    // The bytes are copied in place when the free space covers paramInt. Otherwise the buffer
    // grows: with length 1024 and size 1000, appending 100 leaves only 24 bytes free, so a new
    // array of (100 + 1024) << 1 = 2248 bytes is made.
    if (this.buffer.length - this.size >= paramInt)
    {
      System.arraycopy(paramArrayOfByte, 0, this.buffer, this.size, paramInt);
      this.size += paramInt;
      return;
    }
    byte[] arrayOfByte = new byte[(paramInt + this.buffer.length) << 1];
    System.arraycopy(this.buffer, 0, arrayOfByte, 0, this.size);
    System.arraycopy(paramArrayOfByte, 0, arrayOfByte, this.size, paramInt);
    this.buffer = arrayOfByte;
    this.size += paramInt;
  }

  public String contents()
  {
    // An empty accumulator gives null rather than an empty string, as does an unsupported charset
    // name.
    if (this.size <= 0)
      return null;
    String str = null;
    try
    {
      str = new String(this.buffer, 0, this.size, XorStringCodec.xorTransform("").intern());
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
    }
    return str;
  }

  public static String toHex(byte[] bytes) {
      final char[] hexDigits = {
              '0', '1', '2', '3', '4', '5', '6', '7',
              '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
      };
      char[] resultCharArray = new char[bytes.length * 2];
      int index = 0;
      for (byte b : bytes) {
          // The byte is sign-extended to int before >>>, so the & 0xf is what keeps only the high
          // nibble; byte -1 gives 'F', 'F'.
          resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
          resultCharArray[index++] = hexDigits[b & 0xf];
      }
      return String.valueOf(resultCharArray);
  }
}
