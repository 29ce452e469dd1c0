/*
 * Runs one HTTP exchange described by a BaseRequest and passes the response bytes and headers to
 * its onResponse callback. A null body selects the GET-style path and any other body selects the
 * POST-style path. When the request asks for encryption, a random 16-byte session key made in the
 * constructor is wrapped with an embedded public key and sent in a header. The body is compressed
 * and encrypted under that key, and the response is decrypted with the same key and checked
 * against a digest header. The connection field is shared by the request methods and the
 * encryption helpers, so headers go onto it only between opening and connecting, and disconnect
 * clears it after each exchange.
 */
package com.getui.gtc.http;

import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.logupload.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each instance keeps one session key for its whole life, so every encrypted request it sends and
 * every response it decrypts use the same key.
 */
public final class HttpTask implements Runnable {

  public BaseRequest config;
  private HttpURLConnection connection;
  /**
   * Must stay unchanged between sending and reading: encryptBody and tryEncrypt send it wrapped
   * under the public key, and decryptResponse opens the reply with it.
   */
  private SecretKeySpec secretKey;
  private boolean cancelled = false;

  public HttpTask(BaseRequest config) {
    this.config = config;
    SecureRandom random = new SecureRandom();
    byte[] iv = new byte[16];
    random.nextBytes(iv);
    // The 16 random bytes become the raw key material, not an IV, whatever the local name says;
    // the key algorithm name comes from an encoded constant.
    secretKey = new SecretKeySpec(iv, XorStringCodec.xorTransform("").intern());
  }

  @Override
  public final void run() {
    try {
      // Lowers the calling thread's priority so network work does not compete with higher-priority
      // threads, and the thread keeps that priority afterwards.
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
      if (cancelled) {
        return;
      }
      cancelled = false;
      // With no request, or with a null or empty URL, nothing is sent and no callback fires.
      if (config == null) {
        return;
      }
      if (TextUtils.isEmpty(config.url)) {
        return;
      }
      byte[] bytes = null;
      Map<String, List<String>> respHeaders = new HashMap<>();
      // Only null selects getRequest; a non-null body, even a zero-length array, goes through
      // postRequest.
      if (config.body == null) {
        bytes = getRequest(respHeaders);
      } else {
        bytes = postRequest(respHeaders);
      }
      // Non-200 codes and exceptions have already been reported through onError or onFailure
      // inside the request methods; a null result here also covers a failed decryption, and
      // onResponse is then skipped.
      if (bytes != null) {
        config.onResponse(respHeaders, bytes);
      }
    } catch (Throwable e) {
      Logger2.logThrowable(e);
    }
  }

  /**
   * Opens the connection, through config.proxy when one is set, and applies timeouts, caching,
   * redirect handling and headers from config. It reads the body only on HTTP 200, sends other
   * codes to onError and exceptions to onFailure, and returns null in those cases.
   */
  private byte[] getRequest(Map<String, List<String>> respHeaders) {
    InputStream inputStream = null;
    ByteArrayOutputStream arrayOutputStream = null;
    byte[] bytes = null;
    byte[] buff;
    int len;
    try {
      URL url = new URL(config.url);
      if (config.proxy == null) {
        connection = (HttpURLConnection) url.openConnection();
      } else {
        connection = (HttpURLConnection) url.openConnection(config.proxy);
      }

      connection.setConnectTimeout(config.connectTimeout);
      connection.setReadTimeout(config.readTimeout);
      connection.setDoInput(config.doInput);
      connection.setRequestMethod(XorStringCodec.xorTransform("").intern());
      connection.setUseCaches(config.useCaches);
      connection.setInstanceFollowRedirects(config.followRedirects);
      // Request properties must be set before the connection is made, because HttpURLConnection
      // rejects them once it is connected.
      for (String key : config.headers.keySet()) {
        connection.setRequestProperty(key, config.headers.get(key));
      }
      if (config.encrypt) {
        // Adds the key, timestamp and digest headers over an empty body while the connection is
        // still unopened.
        tryEncrypt(new byte[0]);
      }
      // getInputStream sends the request, and for error statuses of 400 and above
      // HttpURLConnection throws here, so those usually reach the catch and onFailure rather than
      // onError.
      inputStream = connection.getInputStream();
      arrayOutputStream = new ByteArrayOutputStream();
      if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        if (connection.getHeaderFields() != null) {
          respHeaders.putAll(connection.getHeaderFields());
        }
        // Copies the stream in 1024-byte chunks until read returns -1; a 2500-byte body takes
        // reads of 1024, 1024 and 452 bytes.
        buff = new byte[1024];
        while ((len = inputStream.read(buff)) != -1) {
          arrayOutputStream.write(buff, 0, len);
        }
        if (arrayOutputStream.toByteArray() != null) {
          // Yields the plain bytes, the decoded bytes, or null when decryption or the digest check
          // fails.
          bytes = decryptResponse(connection, arrayOutputStream.toByteArray());
        } else {
          return null;
        }
      } else {
        if (config != null) {
          config.onError(connection.getResponseCode());
        }
      }
    } catch (Throwable throwable) {
      if (config != null) {
        config.onFailure();
      }
      Logger2.logThrowable(throwable);
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (Throwable throwable) {
        Logger2.logThrowable(throwable);
      }
      try {
        if (arrayOutputStream != null) {
          arrayOutputStream.close();
        }
      } catch (Throwable throwable) {
        Logger2.logThrowable(throwable);
      }
      // Runs on every path, early returns included, so connection is cleared before the task could
      // run again.
      disconnect();
    }
    return bytes;
  }

  /**
   * Unlike getRequest it ignores config.proxy, enables output and writes the body before reading
   * the status. The body is encrypted when encrypt is set, otherwise Codec-encoded when useCodec
   * is set, otherwise sent unchanged.
   */
  private byte[] postRequest(Map<String, List<String>> respHeaders) {
    InputStream inputStream = null;
    ByteArrayOutputStream arrayOutputStream = null;
    DataOutputStream outputStream = null;
    byte[] bytes = null;
    byte[] buff;
    int len;
    byte[] body;
    try {
      connection = (HttpURLConnection) new URL(config.url).openConnection();
      connection.setConnectTimeout(config.connectTimeout);
      connection.setReadTimeout(config.readTimeout);
      connection.setDoInput(config.doInput);
      connection.setDoOutput(config.doOutput);
      connection.setRequestMethod(XorStringCodec.xorTransform("").intern());
      connection.setUseCaches(config.useCaches);
      connection.setInstanceFollowRedirects(config.followRedirects);
      for (String key : config.headers.keySet()) {
        connection.setRequestProperty(key, config.headers.get(key));
      }
      body = config.body;
      if (config.encrypt) {
        // encryptBody needs connection to exist already, because it adds its headers to it before
        // connect.
        body = encryptBody(body);
      } else if (config.useCodec) {
        body = Codec.encode(body);
      }

      // encryptBody returns null on any failure. The request is then dropped without any callback,
      // and finally still disconnects.
      if (body == null) {
        return null;
      }

      connection.connect();
      outputStream = new DataOutputStream(connection.getOutputStream());
      outputStream.write(body, 0, body.length);
      outputStream.flush();

      // Reading the status waits for the server's reply after the flushed body.
      if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        if (connection.getHeaderFields() != null) {
          respHeaders.putAll(connection.getHeaderFields());
        }
        inputStream = connection.getInputStream();
        arrayOutputStream = new ByteArrayOutputStream();
        buff = new byte[1024];
        while ((len = inputStream.read(buff)) != -1) {
          arrayOutputStream.write(buff, 0, len);
        }
        if (arrayOutputStream.toByteArray() != null) {
          bytes = decryptResponse(connection, arrayOutputStream.toByteArray());
        } else {
          return null;
        }
      } else {
        if (config != null) {
          config.onError(connection.getResponseCode());
        }
      }
    } catch (Throwable throwable) {
      if (config != null) {
        config.onFailure();
      }
      Logger2.logMessage(throwable.toString());
    } finally {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (Throwable throwable) {
          Logger2.logThrowable(throwable);
        }
      }
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (Throwable throwable) {
          Logger2.logThrowable(throwable);
        }
      }
      if (arrayOutputStream != null) {
        try {
          arrayOutputStream.close();
        } catch (Throwable throwable) {
          Logger2.logThrowable(throwable);
        }
      }
      disconnect();
    }
    return bytes;
  }

  private void disconnect() {
    if (connection != null) {
      try {
        connection.disconnect();
        // The field is cleared only when disconnect returns normally; if it throws, the reference
        // is kept and the error is logged.
        connection = null;
      } catch (Throwable throwable) {
        Logger2.logThrowable(throwable);
      }
    }
  }

  /**
   * Compresses the body and produces four values. The session key is encrypted with the embedded
   * public key, prefixed with 16 fresh random bytes and Base64-encoded without line breaks. A
   * millisecond timestamp is taken, and a Base64 digest is made over the timestamp bytes followed
   * by the compressed body. Finally the compressed body is encrypted with the session key under an
   * IV derived from that digest text.
   */
  private byte[] encryptBody(byte[] body) {
    try {
      byte[] gzipBody = Gzip.compress(body);
      // A null compression result counts as an empty body, so the digest and cipher steps still
      // run.
      gzipBody = gzipBody != null ? gzipBody : new byte[0];
      String ts = String.valueOf(System.currentTimeMillis());
      SecureRandom random = new SecureRandom();
      byte[] iv = new byte[16];
      random.nextBytes(iv);
      X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(Base64.decode(XorStringCodec.xorTransform("").intern(), Base64.DEFAULT));
      KeyFactory keyFactory = KeyFactory.getInstance(XorStringCodec.xorTransform("").intern());
      PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
      Cipher cipher = Cipher.getInstance(XorStringCodec.xorTransform("").intern());
      cipher.init(Cipher.ENCRYPT_MODE, publicKey);
      // session key wrapped with the public key, prefixed by 16 random bytes
      byte[] keyBytes = cipher.doFinal(secretKey.getEncoded());
      byte[] ivKeyBytes = new byte[16 + keyBytes.length];
      System.arraycopy(iv, 0, ivKeyBytes, 0, iv.length);
      System.arraycopy(keyBytes, 0, ivKeyBytes, iv.length, keyBytes.length);
      String asString = Base64.encodeToString(ivKeyBytes, Base64.NO_WRAP);
      // Digest input is the timestamp text followed by the compressed body; a 13-digit timestamp
      // and a 50-byte compressed body give a 63-byte mdBody.
      byte[] mdBody = new byte[gzipBody.length + ts.getBytes().length];
      byte[] tsBytes = ts.getBytes();
      System.arraycopy(tsBytes, 0, mdBody, 0, tsBytes.length);
      System.arraycopy(gzipBody, 0, mdBody, tsBytes.length, gzipBody.length);
      MessageDigest messageDigest1 = MessageDigest.getInstance(XorStringCodec.xorTransform("").intern());
      messageDigest1.update(mdBody);
      String bodyDigest = Base64.encodeToString(messageDigest1.digest(), Base64.NO_WRAP);
      MessageDigest messageDigest2 = MessageDigest.getInstance(XorStringCodec.xorTransform("").intern());
      messageDigest2.update(bodyDigest.getBytes());
      // The IV is derived, not random, and depends only on the digest text that is also sent as a
      // header below.
      byte[] iv16 = messageDigest2.digest();
      IvParameterSpec ivParameterSpec = new IvParameterSpec(iv16);
      cipher = Cipher.getInstance(XorStringCodec.xorTransform("").intern());
      cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
      // encrypt the body with the session key
      byte[] cipherBody = cipher.doFinal(gzipBody);
      // addRequestProperty appends rather than replaces, so a header of the same name already
      // taken from config.headers would be sent twice.
      connection.addRequestProperty(XorStringCodec.xorTransform("").intern(), ts);
      connection.addRequestProperty(XorStringCodec.xorTransform("").intern(),
              XorStringCodec.xorTransform("").intern());
      connection.addRequestProperty(XorStringCodec.xorTransform("").intern(),
              XorStringCodec.xorTransform("").intern());
      connection.addRequestProperty(XorStringCodec.xorTransform("").intern(), asString);
      connection.addRequestProperty(XorStringCodec.xorTransform("").intern(), bodyDigest);
      return cipherBody;
    } catch (Throwable e) {
      Logger2.logThrowable(e);
    }
    return null;
  }

  /**
   * Without encryption it returns the bytes as received, or decompresses them and Codec-decodes
   * them when useGzip is set. With encryption it requires a status header equal to an expected
   * constant, a seed header and a signature header, and throws SecurityException otherwise; the
   * catch logs this and returns null.
   */
  private byte[] decryptResponse(HttpURLConnection connection, byte[] bytes) {
    try {
      if (!config.encrypt) {
        if (config.useGzip) {
          return Codec.decode(Gzip.decompress(bytes));
        }
        return bytes;
      }
      String headerValue = connection.getHeaderField(XorStringCodec.xorTransform("").intern());
      if (headerValue == null || !XorStringCodec.xorTransform("").intern().equals(headerValue)) {
        if (headerValue == null) {
          throw new SecurityException(XorStringCodec.xorTransform("").intern());
        } else {
          throw new SecurityException(XorStringCodec.xorTransform("").intern().concat(String.valueOf(headerValue)));
        }
      }
      String seedHeader = connection.getHeaderField(XorStringCodec.xorTransform("").intern());
      if (seedHeader == null) {
        throw new SecurityException(XorStringCodec.xorTransform("").intern());
      }
      // The decryption IV is the digest of the seed header text, the same way encryptBody derives
      // its IV from its digest header.
      byte[] seedBytes = seedHeader.getBytes();

      MessageDigest messageDigest2 = MessageDigest.getInstance(XorStringCodec.xorTransform("").intern());
      messageDigest2.update(seedBytes);
      byte[] iv16 = messageDigest2.digest();
      IvParameterSpec ivParameterSpec = new IvParameterSpec(iv16);

      String signHeader = connection.getHeaderField(XorStringCodec.xorTransform("").intern());
      if (signHeader == null) {
        throw new SecurityException(XorStringCodec.xorTransform("").intern());
      }
      byte[] signBytes = Base64.decode(signHeader, Base64.NO_WRAP);

      Cipher cipher = Cipher.getInstance(XorStringCodec.xorTransform("").intern());
      cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
      byte[] plainBytes = cipher.doFinal(bytes);
      // The check digests the seed bytes followed by the decrypted plaintext and compares the
      // result with the Base64-decoded signature.
      byte[] mdBody = new byte[plainBytes.length + seedBytes.length];
      System.arraycopy(seedBytes, 0, mdBody, 0, seedBytes.length);
      System.arraycopy(plainBytes, 0, mdBody, seedBytes.length, plainBytes.length);
      MessageDigest messageDigest1 = MessageDigest.getInstance(XorStringCodec.xorTransform("").intern());
      messageDigest1.update(mdBody);
      byte[] finalBytes = messageDigest1.digest();

      // Arrays.equals requires equal length and equal bytes, so any mismatch rejects the whole
      // response.
      if (Arrays.equals(finalBytes, signBytes)) {
        return plainBytes;
      } else {
        throw new SecurityException(XorStringCodec.xorTransform("").intern());
      }
    } catch (Throwable throwable) {
      Logger2.logThrowable(throwable);
    }
    return null;
  }

  /**
   * Header-only counterpart of encryptBody for requests without a body: it adds two fixed headers,
   * the wrapped session key, a timestamp and the digest of the timestamp plus the given bytes, but
   * encrypts nothing. It does nothing when connection is null and only logs failures, so the
   * request then proceeds without the later headers.
   */
  private void tryEncrypt(byte[] body) {
    try {
      if (connection != null) {
        // A null body counts as empty; with the empty array from getRequest, mdBody is only the
        // timestamp bytes, 13 of them for a 13-digit millisecond value.
        byte[] gzipBody = body != null ? body : new byte[0];
        connection.addRequestProperty(XorStringCodec.xorTransform("").intern(),
                XorStringCodec.xorTransform("").intern());
        connection.addRequestProperty(XorStringCodec.xorTransform("").intern(),
                XorStringCodec.xorTransform("").intern());
        SecureRandom random = new SecureRandom();
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(Base64.decode(XorStringCodec.xorTransform("").intern(), Base64.DEFAULT));
        KeyFactory keyFactory = KeyFactory.getInstance(XorStringCodec.xorTransform("").intern());
        PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
        Cipher cipher = Cipher.getInstance(XorStringCodec.xorTransform("").intern());
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] keyBytes = cipher.doFinal(secretKey.getEncoded());
        byte[] ivKeyBytes = new byte[16 + keyBytes.length];
        System.arraycopy(iv, 0, ivKeyBytes, 0, iv.length);
        System.arraycopy(keyBytes, 0, ivKeyBytes, iv.length, keyBytes.length);
        String asString = Base64.encodeToString(ivKeyBytes, Base64.NO_WRAP);
        connection.addRequestProperty(XorStringCodec.xorTransform("").intern(), asString);
        String ts = String.valueOf(System.currentTimeMillis());
        connection.addRequestProperty(XorStringCodec.xorTransform("").intern(), ts);
        byte[] mdBody = new byte[gzipBody.length + ts.getBytes().length];
        byte[] tsBytes = ts.getBytes();
        System.arraycopy(tsBytes, 0, mdBody, 0, tsBytes.length);
        System.arraycopy(gzipBody, 0, mdBody, tsBytes.length, gzipBody.length);
        MessageDigest messageDigest1 = MessageDigest.getInstance(XorStringCodec.xorTransform("").intern());
        messageDigest1.update(mdBody);
        String bodyDigest = Base64.encodeToString(messageDigest1.digest(), Base64.NO_WRAP);
        connection.addRequestProperty(XorStringCodec.xorTransform("").intern(), bodyDigest);
      }
    } catch (Throwable throwable) {
      Logger2.logThrowable(throwable);
    }
  }
}
