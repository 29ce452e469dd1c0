/*
 * Reads a binary blob from one file, checks its size, header and CRC32 trailer, and returns only
 * the payload bytes. read takes the lock and calls readFile, which checks the file size and reads
 * every byte before unwrapPayload parses the header and trailer. Each failed read stores a
 * ReadStatus in the volatile status field. readOrReport tries twice and, if both attempts fail,
 * sends the last stored status to the optional ErrorReporter.
 */
package cn.jiguang.cache2;

import android.content.Context;
import android.system.ErrnoException;
import android.system.Os;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control3.Logger2;
import cn.jiguang.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.util.zip.CRC32;

public final class ChecksumFile {

   private final Object lock = new Object();
   private final File file;
   private final ErrorReporter reporter;
   /**
    * Holds the reason for the most recent failed read. It is null after a successful read or when
    * the file is absent, so readOrReport reports nothing in those cases.
    */
   private volatile ChecksumFile.ReadStatus status;

   public ChecksumFile(File dir, String name, ChecksumFile.ErrorReporter reporter) {
      this.file = new File(dir, name);
      this.reporter = reporter;
   }

   private long getFileSize(FileInputStream fis) throws ErrnoException, IOException {
      // Uses fstat on the descriptor that is already open, so the size describes the same file the
      // stream reads.
      return Os.fstat(fis.getFD()).st_size;
   }

   public static File getNoBackupFile(Context context, String name) {
      File dir = context.getNoBackupFilesDir();
      return new File(dir, name);
   }

   /**
    * Exceptions thrown by the reporter are logged and swallowed, so a faulty reporter cannot make
    * a read fail.
    */
   private void report(String op, String kind, long size, String detail) {
      if(this.reporter != null) {
         try {
            this.reporter.report(op, kind, size, detail);
         } catch (Throwable t) {
            Logger2.warn("", t.getMessage() + "");
         }

      }
   }

   /**
    * Follows the cause chain looking for an interruption type. The loop ends when the chain runs
    * out or when a throwable names itself as its own cause.
    */
   private static boolean isInterrupted(Throwable t) {
      while(t != null) {
         if(t instanceof ClosedByInterruptException || t instanceof InterruptedIOException || t instanceof InterruptedException) {
            return true;
         }

         if(t.getCause() == t) {
            break;
         }

         t = t.getCause();
      }

      return false;
   }

   // Layout: int magic, short version, int payload length, payload, 0..9 padding bytes, CRC32 of all preceding bytes.
   private byte[] unwrapPayload(byte[] data) {
      ByteBuffer buffer = ByteBuffer.wrap(data);
      String tag = XorStringCodec.xorTransform("").intern();
      ChecksumFile.ReadStatus status = null;
      int magic = buffer.getInt();
      if(magic != 1245925958) {
         Logger2.warn(tag, XorStringCodec.xorTransform("").intern());
         status = new ChecksumFile.ReadStatus(XorStringCodec.xorTransform("").intern(), (long)data.length, (String)null);
      } else {
         short version = buffer.getShort();
         if(version != 1) {
            Logger2.warn(tag, XorStringCodec.xorTransform("").intern() + version);
            status = new ChecksumFile.ReadStatus(XorStringCodec.xorTransform("").intern(), (long)data.length, XorStringCodec.xorTransform("").intern() + version);
         } else {
            int payloadLen = buffer.getInt();
            // The header is 10 bytes (4 + 2 + 4) and the CRC is 4 bytes, so whatever is left over
            // is padding. For a 30-byte file with payloadLen 12, padLen is 30 - 10 - 12 - 4 = 4,
            // which is accepted.
            int padLen = data.length - 10 - payloadLen - 4;
            if(payloadLen > 0 && padLen >= 0 && padLen <= 9) {
               int crcPos = data.length - 4;
               CRC32 crc = new CRC32();
               // The checksum covers the header, the payload and the padding, which is every byte
               // before the trailer.
               crc.update(data, 0, crcPos);
               int stored = buffer.getInt(crcPos);
               // CRC32.getValue is an unsigned 32-bit value held in a long. Casting it to int
               // keeps the same bits, so it can be compared with the big-endian int read from the
               // trailer.
               if((int)crc.getValue() != stored) {
                  Logger2.warn(tag, XorStringCodec.xorTransform("").intern() + data.length + XorStringCodec.xorTransform("").intern() + padLen);
                  status = new ChecksumFile.ReadStatus(XorStringCodec.xorTransform("").intern(), (long)data.length, XorStringCodec.xorTransform("").intern() + padLen);
               } else {
                  byte[] payload = new byte[payloadLen];
                  System.arraycopy(data, 10, payload, 0, payloadLen);
                  return payload;
               }
            } else {
               Logger2.warn(tag, XorStringCodec.xorTransform("").intern() + payloadLen + XorStringCodec.xorTransform("").intern() + data.length);
               status = new ChecksumFile.ReadStatus(XorStringCodec.xorTransform("").intern(), (long)data.length, XorStringCodec.xorTransform("").intern() + payloadLen);
            }
         }
      }

      this.status = status;
      return null;
   }

   private byte[] readFile() {
      String tag = XorStringCodec.xorTransform("").intern();
      String fmt = XorStringCodec.xorTransform("").intern();
      this.status = null;
      if(!this.file.exists()) {
         return null;
      } else {
         FileInputStream fis = null;

         try {
            fis = new FileInputStream(this.file);
            long len = this.getFileSize(fis);
            // 15 bytes is the smallest valid file: a 10-byte header, at least one payload byte,
            // and the 4-byte CRC. Files larger than 64 KiB are rejected before any buffer is
            // allocated.
            if(len >= 15L && len <= 65536L) {
               int size = (int)len;
               byte[] data = new byte[size];

               int n;
               // A single read call may return fewer bytes than requested, so the loop repeats
               // until the buffer is full. A negative count means the file ended before its
               // reported size.
               for(int off = 0; off < size; off += n) {
                  n = fis.read(data, off, size - off);
                  if(n < 0) {
                     Logger2.warn(tag, XorStringCodec.xorTransform("").intern() + off);
                     this.status = new ChecksumFile.ReadStatus(XorStringCodec.xorTransform("").intern(), len, XorStringCodec.xorTransform("").intern() + off);
                     return null;
                  }
               }

               return this.unwrapPayload(data);
            }

            Logger2.warn(tag, fmt + len);
            this.status = new ChecksumFile.ReadStatus(XorStringCodec.xorTransform("").intern(), len, (String)null);
         } catch (Throwable t) {
            Logger2.warn(tag, XorStringCodec.xorTransform("").intern() + t.getMessage());
            // Interrupted I/O is recorded under a different kind from other failures. The length
            // -1 marks that the size may not be known.
            this.status = new ChecksumFile.ReadStatus(isInterrupted(t)?XorStringCodec.xorTransform("").intern():XorStringCodec.xorTransform("").intern(), -1L, t.toString());
            return null;
         } finally {
            CommonUtils.closeQuietly(fis);
         }

         return null;
      }
   }

   public byte[] read() {
      synchronized(this.lock) {
         return this.readFile();
      }
   }

   /**
    * A failed first read is retried once. Only a second failure is passed to the reporter,
    * together with the status left by that second attempt.
    */
   public byte[] readOrReport() {
      byte[] data = this.read();
      if(data != null) {
         return data;
      } else {
         data = this.read();
         if(data == null) {
            ChecksumFile.ReadStatus status = this.status;
            if(status != null) {
               // The status is read outside the lock, so it reflects whichever read finished last.
               this.report(XorStringCodec.xorTransform("").intern(), status.kind, status.length, status.detail);
            }
         }

         return data;
      }
   }

   public boolean exists() {
      return this.file.exists();
   }

   public interface ErrorReporter {

      void report(String op, String kind, long size, String detail);
   }

   private static final class ReadStatus {

      final String kind;
      final long length;
      final String detail;

      ReadStatus(String kind, long length, String detail) {
         this.kind = kind;
         this.length = length;
         this.detail = detail;
      }
   }
}
