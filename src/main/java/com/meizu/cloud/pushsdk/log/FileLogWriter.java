/*
 * Appends encoded log lines to a date-named file in a given directory and prunes older log files.
 * Callers open a directory, write any number of lines, then close; writes made while no writer is
 * open are dropped. Each newly created file triggers a cleanup that sorts matching files newest
 * first and deletes all but seven.
 */
package com.meizu.cloud.pushsdk.log;

import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

class FileLogWriter
{
  private BufferedWriter writer;
  private final SimpleDateFormat fileDateFormat = new SimpleDateFormat(
      XorStringCodec._se_v1("").intern());
  private final ByteEncoder encoder = new ByteEncoder(XorStringCodec._se_v1("").intern());

  public void close() throws IOException {
    if (writer != null) {
      writer.flush();
      writer.close();
      writer = null;
    }
  }

  // keeps the seven most recently modified log files
  void deleteOldFiles(File logDir) {
    File[] logFiles = logDir.listFiles(new FileFilter() {

      @Override
      public boolean accept(File pathname) {
        return pathname.getName()
            .endsWith(XorStringCodec._se_v1("").intern());
      }
    });
    // For example, with nine matching files sorted newest first, indexes 7 and 8 (the two oldest)
    // are deleted, while seven or fewer files leave the directory unchanged. A null listing is
    // skipped.
    if (logFiles != null && logFiles.length > 7) {
      Arrays.sort(logFiles, new FileAgeComparator());
      for (int i = 7; i < logFiles.length; i++) {
        logFiles[i].delete();
      }
    }

  }

  public void open(String logDirectory) throws IOException {
    File logDir = new File(logDirectory);
    if (logDir.exists() || logDir.mkdirs()) {
      String currentDate = fileDateFormat.format(new Date());
      File logFile = new File(logDirectory, currentDate + XorStringCodec._se_v1("").intern());
      // Pruning runs only when a new file is created, not on every open.
      if (!logFile.exists()) {
        if (!logFile.createNewFile()) {
          String fileExceptionMessage = XorStringCodec._se_v1("").intern()
              + currentDate + XorStringCodec._se_v1("").intern();
          Log.e(XorStringCodec._se_v1("").intern(), fileExceptionMessage);
        } else {
          deleteOldFiles(logDir);
        }
      }

      // The file is opened in append mode, so repeated opens with the same formatted date add to
      // one file. This runs even when createNewFile failed.
      writer = new BufferedWriter(new FileWriter(logFile, true));
    } else {
      throw new IOException(XorStringCodec._se_v1("").intern() + logDirectory + XorStringCodec._se_v1("").intern());
    }
  }

  public void write(String prefix, String tag, String message) throws
      IOException {
    if (writer != null) {
      String line = prefix + tag + XorStringCodec._se_v1("").intern() + message;
      // The line is turned into bytes with the platform default charset before ByteEncoder turns
      // them into the text that is written.
      String log = encoder.encode(line.getBytes());
      writer.write(log);
      writer.write(XorStringCodec._se_v1("").intern());
    }
  }

  // newest files first
  class FileAgeComparator implements Comparator {
    @Override
    public int compare(Object obj, Object obj2) {
      return compareByModifiedTime((File) obj, (File) obj2);
    }

    public int compareByModifiedTime(File file, File file2) {
      long diff = file.lastModified() - file2.lastModified();
      if (diff > 0L) {
        return -1;
      }
      else if (diff == 0L) {
        return 0;
      }
      else {
        return 1;
      }
    }
  }
}
