/*
 * Appends log statements as encrypted records to a file in the app's external files directory. The
 * static handlers map gives each file one LogWriterHandler with its own HandlerThread, a random
 * 128-bit session key and a 16-byte IV, so writes to a file run in order on one background thread.
 * log queues a register message when it had no handler at the start of the call or finds the file
 * missing. That message appends a header holding the IV and the session key encrypted under a
 * public key. log then queues the statement as a record, and the single looper keeps the header
 * ahead of it.
 */
package com.getui.gtc.base.log.file;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.base.crypt.CryptTools;
import com.getui.gtc.base.log.ILogDestination;
import com.getui.gtc.base.util.CommonUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class FileLogDestination implements ILogDestination {
    private final Context                              context;
    /**
     * Shared by every instance and keyed by File, whose equality compares paths, so two
     * destinations naming the same file share one handler, thread and key.
     */
    private static final Map<File, LogWriterHandler>   handlers = new ConcurrentHashMap<File, LogWriterHandler>();
    private File	logFile;

    public FileLogDestination(Context context) {
        this.context = context;
        createLogFile(null);
    }
    
    /**
     * The name is the package name and the separator, then pre and another separator when pre is
     * non-null, then the current time in the date pattern, then the suffix. With pre "x" it reads
     * package + sep + "x" + sep + time + suffix. Calling this again points later log calls at a
     * new file, which gets its own handler and key.
     */
    public final void createLogFile(String pre) {
        String separator = XorStringCodec._se_v1("").intern();
        this.logFile = new File(CommonUtil.getExternalFilesDir(context),
                                context.getPackageName() + (pre == null ? separator : new StringBuilder(separator).append(pre).append(separator).toString()) +
                                new SimpleDateFormat(XorStringCodec._se_v1("").intern(), Locale.getDefault()).format(new Date()) + XorStringCodec._se_v1("").intern());
    }

    @Override
    public void log(int level, String tag, String statement) {
        // Read once so a single call uses one file even if createLogFile replaces the field
        // meanwhile.
        final File f = logFile;
        LogWriterHandler h = handlers.get(f);
        // Failures while creating the file are ignored and only surface when the handler's write
        // fails. A missing file with an existing handler gets a fresh header queued ahead of the
        // record queued below.
        if (!f.exists()) {
            try {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            catch (Throwable ignored) {}
            if (h != null) {
                h.obtainMessage(LogWriterHandler.MSG_REGISTER).sendToTarget();
            }
        }

        // Checked again under the class lock so concurrent first calls for the same file create
        // only one handler, thread and key; later calls take the lock-free get above.
        if (h == null) {
            synchronized (FileLogDestination.class) {
                h = handlers.get(f);
                if (h == null) {
                    try {
                        // If the key algorithm is unavailable the statement is dropped and nothing
                        // is stored, so the next call tries again.
                        SecretKey key = CryptTools.generateKey(XorStringCodec._se_v1("").intern(), 128 /* bits */);

                        HandlerThread t = new HandlerThread(XorStringCodec._se_v1("").intern());
                        t.start();
                        // The IV stays fixed for the handler's lifetime: it is written into each
                        // header and passed to the encryption of every record made with this key.
                        IvParameterSpec iv = new IvParameterSpec(new SecureRandom().generateSeed(16 /* bytes */));
                        handlers.put(f, (h = new LogWriterHandler(t.getLooper(), f, key, iv)));
                    }
                    catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }

            h.obtainMessage(LogWriterHandler.MSG_REGISTER).sendToTarget();
        }

        // Returns without waiting; the write happens later on the handler thread, and its errors
        // never reach the caller.
        h.obtainMessage(LogWriterHandler.MSG_LOG, statement).sendToTarget();
    }

    final static class LogWriterHandler extends Handler {
        static final int MSG_LOG      = 0x2;
        static final int MSG_REGISTER = 0x1;

        final File             logFile;
        final SecretKey        key;
        final IvParameterSpec  iv;

        LogWriterHandler(Looper looper, File logFile, SecretKey key, IvParameterSpec iv) {
            super(looper);

            this.logFile = logFile;
            this.key = key;
            this.iv = iv;
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOG: {
                    // Record: marker, key digest, length, encrypted statement
                    DataOutputStream dos = null;
                    final File file = logFile;
                    final String statement = (String) msg.obj;
                    RandomAccessFile raf = null;
                    FileLock l = null;
                    try {
                        // The RandomAccessFile only supplies a channel for FileChannel.lock(),
                        // which blocks until the whole file is exclusively locked. The bytes go
                        // through a separate append-mode FileOutputStream.
                        raf = new RandomAccessFile(file, XorStringCodec._se_v1("").intern());
                        l = raf.getChannel().lock();
                        if (l != null && l.isValid()) {
                            dos = new DataOutputStream(new FileOutputStream(file, true));
                            // The digest of the raw key bytes lets a reader match each record to
                            // the header carrying the same key.
                            final byte[] b = CryptTools.digest(XorStringCodec._se_v1("").intern(), key.getEncoded());
                            final byte[] encrypted = CryptTools.encrypt(XorStringCodec._se_v1("").intern(), key, iv, statement.getBytes());
                            int len = encrypted.length;

                            // 0x70 marks a record, against 0x0 for a header. writeInt stores the
                            // length big-endian, so a 32-byte ciphertext is preceded by 00 00 00
                            // 20.
                            dos.write(0x70);
                            dos.write(b);
                            dos.writeInt(len);

                            dos.write(encrypted);
                        }
                    }
                    catch (Throwable t) {
                        System.out.println(XorStringCodec._se_v1("").intern() + statement);
                        t.printStackTrace();
                    }
                    finally {
                        // The stream is flushed and closed before the lock is released, so the
                        // appended bytes reach the file while the lock is still held.
                        if (dos != null) {
                            try {
                                dos.flush();
                                dos.close();
                            }
                            catch (IOException ignored) {}
                        }

                        if (l != null && l.isValid()) {
                            try {
                                l.release();
                            }
                            catch (IOException ignored) {}
                        }

                        if (raf != null) {
                            try {
                                raf.close();
                            }
                            catch (IOException ignored) {}
                        }
                    }
                    break;
                }

                // A header takes 1 + 16 + 4 + len bytes: the zero marker, the IV, the big-endian
                // length and the encrypted session key.
                case MSG_REGISTER: {
                    // Header: marker, IV, length, session key encrypted with the public key
                    DataOutputStream dos = null;
                    final File file = logFile;
                    RandomAccessFile raf = null;
                    FileLock l = null;
                    try {
                        raf = new RandomAccessFile(file, XorStringCodec._se_v1("").intern());
                        l = raf.getChannel().lock();
                        if (l != null && l.isValid()) {
                            dos = new DataOutputStream(new FileOutputStream(file, true));
                            final PublicKey pk = CryptTools.parsePublicKey(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                            final byte[] encrypted = CryptTools.encrypt(XorStringCodec._se_v1("").intern(), pk, key.getEncoded());
                            int len = encrypted.length;

                            dos.write(0x0);
                            dos.write(iv.getIV());
                            dos.writeInt(len);

                            dos.write(encrypted);
                        }
                    }
                    catch (Throwable t) {
                        System.out.println(new StringBuilder(XorStringCodec._se_v1("").intern()).append(t.getMessage()).toString());
                        t.printStackTrace();
                    }
                    finally {
                        if (dos != null) {
                            try {
                                dos.flush();
                                dos.close();
                            }
                            catch (IOException ignored) {}
                        }

                        if (l != null && l.isValid()) {
                            try {
                                l.release();
                            }
                            catch (IOException ignored) {}
                        }

                        if (raf != null) {
                            try {
                                raf.close();
                            }
                            catch (IOException ignored) {}
                        }
                    }

                    break;
                }
            }
        }
    }
}
