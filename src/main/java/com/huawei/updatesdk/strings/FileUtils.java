/*
 * Static file helpers. They compute a digest of a file's contents with a MessageDigest algorithm
 * the caller names and return it as hex through ByteAccumulator.toHex, close streams while logging
 * failures, and delete files or whole directory trees. Failures are logged through UpdateLog
 * rather than thrown, and each method signals them only by its return value.
 */
package com.huawei.updatesdk.strings;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;
import com.huawei.updatesdk.log.UpdateLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class FileUtils
{
  /**
   * paramString1 is the file path and paramString2 the algorithm name passed to
   * MessageDigest.getInstance. The result is null for an empty path, an empty file or any of the
   * caught exceptions.
   */
  public static String computeFileDigest(String paramString1, String paramString2)
  {
      String LOG_MSG_IO_EXCEPTION  =  XorStringCodec.xorTransform("").intern();
      String TAG = XorStringCodec.xorTransform("").intern();
      boolean bool = TextUtils.isEmpty(paramString1);
      String str = null;
      FileInputStream fileInputStream = null;
      if(bool) {
          return null;
      }
      try {
          MessageDigest messageDigest = MessageDigest.getInstance(paramString2);
          fileInputStream = new FileInputStream(paramString1);
          byte[] buffer = new byte[1024];
          long totalRead = 0;
          int len;
          // Reads in 1024-byte chunks and feeds only the len bytes actually read into the digest.
          while((len = fileInputStream.read(buffer)) != -1){
              messageDigest.update(buffer, 0 , len);
              totalRead += len;
          }
          // An empty file leaves str null instead of returning the digest of zero bytes.
          if(totalRead > 0){
              str = ByteAccumulator.toHex(messageDigest.digest());
          }
      } catch (NoSuchAlgorithmException e) {
          UpdateLog.logError(TAG,  XorStringCodec.xorTransform("").intern(), e);
      } catch (FileNotFoundException e) {
          UpdateLog.logError(TAG,  XorStringCodec.xorTransform("").intern(), e);
      } catch (IOException e) {
          UpdateLog.logError(TAG,  XorStringCodec.xorTransform("").intern(), e);
      } catch (IllegalArgumentException e) {
          UpdateLog.logError(TAG,  XorStringCodec.xorTransform("").intern(), e);
      } catch (IndexOutOfBoundsException e) {
          UpdateLog.logError(TAG,  XorStringCodec.xorTransform("").intern(), e);
      } finally {
          // Runs on every way out of the try, so an opened stream is closed even after a read
          // error; it stays null when opening the file failed.
          if(fileInputStream != null){
              try {
                  fileInputStream.close();
              } catch (IOException e) {
                  UpdateLog.logWarn(TAG, LOG_MSG_IO_EXCEPTION);
              }
          }
      }
      return str;
  }

  /**
   * A null argument is accepted and does nothing; an IOException from close is logged, not
   * rethrown.
   */
  public static void closeQuietly(Closeable paramClosable)
  {
    try
    {
      if (paramClosable != null)
        paramClosable.close();
      return;
    }
    catch(IOException localIOException)
    {
      UpdateLog.logError(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern(), localIOException);
    }
  }

  /**
   * Returns true for null or a path that does not exist. For a directory, the children are deleted
   * first and their results are ignored, so the final delete returns false if any child survived.
   * A null listFiles result skips straight to deleting the directory itself.
   */
  public static boolean deleteRecursively(File paramFile)
  {
    if ((paramFile == null) || (!paramFile.exists()))
      return true;
    if (paramFile.isFile())
      return paramFile.delete();
    File[] arrayOfFile = paramFile.listFiles();
    if (arrayOfFile != null)
    {
      int i = arrayOfFile.length;
      int j = 0;
      if (i > 0)
        while (j < arrayOfFile.length)
        {
          deleteRecursively(arrayOfFile[j]);
          j++;
        }
    }
    return paramFile.delete();
  }
}
