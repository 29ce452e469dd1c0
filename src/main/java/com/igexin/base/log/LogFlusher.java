/*
 * Runs one background task that every FileLogger joins on construction. Every 5 seconds it checks
 * each enabled logger and, when a flush is due, drains that logger's buffer into its file under a
 * file lock. Each file has its own symmetric key, kept in shared preferences under the MD5 of the
 * file's absolute path. The first write puts that key, wrapped with an RSA public key, and a
 * random 16-byte IV at the head of the file. If cipher setup fails, the text is appended
 * unencrypted.
 */
package com.igexin.base.log;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.base.api.SharedPreferencesManager;
import com.igexin.base.util.IOUtils;
import com.igexin.base.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

final class LogFlusher implements Runnable {

    private static LogFlusher instance;
    /**
     * Copy-on-write lets `run` iterate over a snapshot while new loggers register from other
     * threads.
     */
    final List<FileLogger> writers = new CopyOnWriteArrayList<>();

    private LogFlusher() {
        // One thread with a fixed delay, so a slow flush postpones the next check instead of
        // overlapping it.
        Executors.newScheduledThreadPool(1).scheduleWithFixedDelay(this, 5, 5, TimeUnit.SECONDS);
    }

    /**
     * Synchronized lazy creation ensures only one instance, and so only one scheduler thread, is
     * started.
     */
    public static synchronized LogFlusher getInstance() {
        if (instance == null) {
            instance = new LogFlusher();
        }
        return instance;
    }

    @Override
    public final void run() {
        for (FileLogger writer : writers) {
            // Example with `batchSize` 10 and `intervalMillis` 30000: a logger holding 10 lines
            // flushes at the next 5-second tick, while one holding 3 lines waits until 30 s have
            // passed since `lastFlushTime`.
            if (writer.isEnabled() && (writer.buffer.size() >= writer.batchSize ||
                    SystemClock.elapsedRealtime() - writer.lastFlushTime >= writer.intervalMillis)) {
                flushBuffer(writer);
                // Updated whether or not `flushBuffer` succeeded; its result is ignored here.
                writer.lastFlushTime = SystemClock.elapsedRealtime();
            }
        }
    }

    /**
     * @return 是否写入成功
     */
    private static boolean flushBuffer(FileLogger writer) {
        // Holds this file's stored key in hex; it stays empty when none is saved, which triggers
        // generation of a new key below.
        String key = "";
        String charsetName = XorStringCodec._se_v1("").intern();
        String keysParamName = XorStringCodec._se_v1("").intern();
        String prefsName = XorStringCodec._se_v1("").intern();
        try {
            String formatPath = writer.formatPath(writer.pathTemplate);
            File f = new File(formatPath);
            // If the file or its directories can't be created, false is returned before the buffer
            // is touched, so the lines wait for a later tick.
            if (!f.exists()) {
                File d = f.getParentFile();
                if (!d.exists() && !d.mkdirs()) return false;
                if (!f.createNewFile()) return false;
            }
            if (!f.isFile()) return false;
            StringBuilder sb = new StringBuilder();
            // 拼接缓存数据
            List<String> buffer = writer.buffer;
            // Lines are taken from the head, each followed by a separator, and lines added during
            // the loop are taken too; removed lines are not put back if a later step fails.
            while (buffer.size() > 0) {
                sb.append(buffer.remove(0)).append(XorStringCodec._se_v1("").intern());
            }
            // An empty buffer opens nothing and counts as success.
            if (sb.length() <= 0) return true;
            RandomAccessFile raf = new RandomAccessFile(f, XorStringCodec._se_v1("").intern());
            FileLock fl = null;
            try {
                // Blocks until an exclusive lock on the whole file is held; if locking throws, the
                // method returns false.
                fl = raf.getChannel().lock();
            } catch (Throwable e) {
                return false;
            }
            try {
                if (fl != null && fl.isValid()) {
                    String plain = sb.toString();
                    String sdkKey = writer.key;  // 外部传入的秘钥
                    String fPathMD5 = StringUtil.getMD5(f.getAbsolutePath());
                    // 尝试获取所有日志Key
                    JSONObject allKeysJson = null;
                    // If the saved JSON can't be parsed or has no entry for this file, `key` stays
                    // empty; after a parse failure `allKeysJson` stays null.
                    try {
                        allKeysJson = new JSONObject(SharedPreferencesManager.get(prefsName).getParam(keysParamName, "").toString());
                        // 尝试获取当前文件对应日志Key
                        key = allKeysJson.getString(fPathMD5);
                    } catch (JSONException ignored) {
                    }
                    boolean newKey = TextUtils.isEmpty(key);  // 新的Key
                    int key_salt_size = 128;
                    String defaultKey = XorStringCodec._se_v1("").intern();
                    String keyAlgorithm = XorStringCodec._se_v1("").intern();
                    byte[] keyBytes;
                    // A fresh 128-bit key can't continue earlier ciphertext, so a non-empty
                    // existing file is deleted.
                    if (newKey) {
                        // 生成新的日志Key
                        KeyGenerator kgen = KeyGenerator.getInstance(keyAlgorithm);
                        kgen.init(key_salt_size);
                        keyBytes = kgen.generateKey().getEncoded();
                        // 新的Key废弃文件上的加密内容
                        if (f.length() > 0) f.delete();
                    } else {
                        // 还原已保存的日志Key
                        keyBytes = com.igexin.base.util.crypto.ByteTransformer.transform(StringUtil.hexStringToBytes(key), (TextUtils.isEmpty(sdkKey) ? defaultKey : sdkKey).getBytes());
                    }
                    // 加密日志,失败时以明文追加
                    OutputStream os = null;
                    try {
                        try {
                            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, keyAlgorithm);
                            byte[] iv = new byte[16];
                            // Appending to an existing stream: files under 144 bytes throw, which
                            // leads to the plain-text fallback. Example: length 170 gives 170 % 16
                            // = 10, so the file is cut to 160 and bytes 144–159 become the IV.
                            if (raf.length() != 0) {
                                // 长度拾遗:去掉不完整的末尾块,并定位到最后16字节的向量
                                if (raf.length() < 144) {
                                    throw new IllegalArgumentException(XorStringCodec._se_v1("").intern());
                                }
                                long m = raf.length();
                                if (m % 16 != 0) {
                                    int rm = (int) (m % 16);
                                    if (rm < 16 && rm > 0) {
                                        raf.setLength(raf.length() - rm);
                                    }
                                }
                                // After the read, the file pointer sits at the end, so new output
                                // follows the last full block.
                                raf.seek(raf.length() - 16);
                                raf.read(iv);  // 读向量
                            } else {
                                // 首次写加密
                                String k = StringUtil.bytesToHexString(keySpec.getEncoded());
                                String encodedPublicKey = XorStringCodec._se_v1("").intern();
                                String keyCipherTransformation = XorStringCodec._se_v1("").intern();
                                byte[] encodeKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
                                KeyFactory keyFactory = KeyFactory.getInstance(XorStringCodec._se_v1("").intern());
                                RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(encodeKey));
                                Cipher cipher = Cipher.getInstance(keyCipherTransformation);
                                cipher.init(Cipher.ENCRYPT_MODE, pubKey);
                                // 写日志密钥
                                raf.write(cipher.doFinal(k.getBytes(charsetName)));
                                // 写入随机iv向量
                                new SecureRandom().nextBytes(iv);
                                raf.write(iv);
                            }
                            String logCipherTransformation = XorStringCodec._se_v1("").intern();
                            Cipher cipher = Cipher.getInstance(logCipherTransformation);
                            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
                            // A FileOutputStream on raf's descriptor shares its file position, so
                            // ciphertext lands right after the bytes just written or read.
                            os = new CipherOutputStream(new FileOutputStream(raf.getFD()), cipher);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            os = null;
                            os = new FileOutputStream(f, true);
                        }
                        os.write(plain.getBytes(charsetName));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Closing the CipherOutputStream is what writes the cipher's final block.
                        IOUtils.close(os);
                    }
                    // 把新加的日志Key写入配置
                    if (newKey) {
                        allKeysJson = (allKeysJson) == null ? new JSONObject() : allKeysJson;
                        allKeysJson.put(fPathMD5, StringUtil.bytesToHexString(com.igexin.base.util.crypto.ByteTransformer.transform(keyBytes, (TextUtils.isEmpty(sdkKey) ? defaultKey : sdkKey).getBytes())));  // key加密
                        SharedPreferencesManager.get(prefsName).saveParam(keysParamName, allKeysJson.toString());
                    }
                }
            } finally {
                // The lock is released before `raf` is closed, on every path past lock
                // acquisition.
                if (fl != null && fl.isValid()) fl.release();  // 解锁文件
                IOUtils.close(raf);
            }
            return true;
        } catch (Throwable ignore) {
            return false;
        }
    }
}
