/*
 * Sends a gzip-compressed request body as an HTTPS POST and collects the status code and body text
 * into a Response. post opens the connection through createConnection, sets timeouts and headers,
 * writes the compressed bytes, then reads either the success stream or the error stream through a
 * pooled 64 KiB buffer. The connection is kept in a field so that disconnect can close it outside
 * post, and a second post on the same instance replaces that field.
 */
package com.huawei.updatesdk.net;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;
import com.huawei.updatesdk.log.UpdateLog;
import com.huawei.updatesdk.strings.ByteAccumulator;
import com.huawei.updatesdk.strings.FileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 功能描述：http协议接入使用post请求方式，httpPostClient封装请求响应和url链接获取把请求和响应封装成Response对象.
 * 把请求参数压缩后发送给服务器，然后把服务器的响应结果放入到返回数据中；
 */
public class HttpPostClient {

    /**
     * 链接对象
     */
    private HttpURLConnection con = null;

    /**
     * 内部静态类response
     */
    public static class Response {
        /**
         * response代码
         */
        private int code;
        /**
         * response value
         */
        private String content;

        /**
         * 获取Response代码
         *
         * @return 响应码
         */
        public int getCode() {
            return code;
        }

        /**
         * 获取Response内容
         *
         * @return 响应内容
         */
        public String getContent() {
            return content;
        }

    }

    /**
     * 创建HTTPS 链接信息。
     *
     * @param url        请求 链接地址
     * @param appContext 程序当前上下文
     * @return 返回HttpUrlConnection 连接信息
     * @throws IOException
     * @throws java.lang.IllegalAccessException
     */
    public static HttpURLConnection createConnection(String url,
                                                     Context appContext) throws IOException,
            IllegalAccessException, KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, CertificateException {
        URL httpUrl = new URL(url);
        // The cast assumes an https URL; for any other scheme the connection has another type and
        // the cast throws ClassCastException.
        HttpsURLConnection urlConnection = (HttpsURLConnection) httpUrl.openConnection();
        // Trust comes from a SecureSSLSocketFactory built from the app context, and the host is
        // checked against the certificate names with the strict verifier.
        urlConnection.setSSLSocketFactory(SecureSSLSocketFactory.getInstance(appContext));// 校验安全
        urlConnection.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

        return urlConnection;

    }

    /**
     * 对字节码进行gzip压缩处理，返回字节码。方法调用了系统库进行压缩：GZIPOutputStream
     *
     * @param arg 要压缩的字节码
     * @return 压缩后的字节码
     */
    private byte[] gzipCompress(byte[] arg) {
        String logtag = XorStringCodec.xorTransform("").intern();
        String logpre = XorStringCodec.xorTransform("").intern();
        DataOutputStream gzipStream = null;
        ByteArrayOutputStream baos = null;
        try {
            // 进行压缩
            baos = new ByteArrayOutputStream();
            // The GZIP buffer size equals the input length.
            gzipStream = new DataOutputStream(new GZIPOutputStream(baos, arg.length));
            gzipStream.write(arg, 0, arg.length);
            gzipStream.flush();
        } catch (IOException e) {
            // Failures are only logged, and the method still returns whatever bytes the stream has
            // produced.
            UpdateLog.logError(logpre, logtag, e);
        } finally {
            try {
                if (gzipStream != null) {
                    // Closing, not flushing, writes the GZIP trailer, which is why the byte array
                    // is read only after this finally block.
                    gzipStream.close();
                }
            } catch (IOException e1) {
                UpdateLog.logError(logpre, logtag, e1);
            }
        }
        return baos.toByteArray();
    }

    /**
     * post 方式向服务器发送请求参数和请求字节码，并返回服务器响应的数据;
     *
     * @param urlpath      发送的链接地址
     * @param requestdatas 请求数据
     * @param charset      链接编码
     * @param accesstoken  请求头的值
     * @param context      操作上下文信息
     * @return 返回Response 链接响应信息
     * @throws IOException
     * @throws java.lang.IllegalAccessException
     */
    public Response post(String urlpath, String requestdatas, String charset, String accesstoken,
                         Context context) throws IOException,
            IllegalAccessException, KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, CertificateException {
        BufferedInputStream in = null;
        DataOutputStream out = null;
        Response response = new Response();
        try {
            // Stored in the field rather than a local so that disconnect can reach it.
            con = HttpPostClient.createConnection(urlpath, context);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            // The connection attempt may wait up to 5 seconds, and each read up to 10 seconds.
            con.setConnectTimeout(5000);
            con.setReadTimeout(10000);
            con.setRequestMethod(XorStringCodec.xorTransform("").intern());
            con.setRequestProperty(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            con.setRequestProperty(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            con.setRequestProperty(XorStringCodec.xorTransform("").intern(),
                    XorStringCodec.xorTransform("").intern());
            // The caller's access token is the only header value not fixed here.
            con.setRequestProperty(XorStringCodec.xorTransform("").intern(), accesstoken);

            out = new DataOutputStream(con.getOutputStream());
            // charset names the encoding of the body bytes; an unknown name throws
            // UnsupportedEncodingException, which is an IOException.
            byte[] bytes = requestdatas.getBytes(charset);
            byte[] gzipdata = gzipCompress(bytes);
            out.write(gzipdata);
            out.flush();
            // Reading the status code makes the request complete and waits for the server's status
            // line.
            response.code = con.getResponseCode();
            // A 200 reads the normal body. Other codes read the error body if the server sent one;
            // otherwise the Response returns with only the code and null content.
            if (response.code == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(con.getInputStream());
            } else if (con.getErrorStream() != null) {
                in = new BufferedInputStream(con.getErrorStream());
            } else {
                return response;
            }
            final ByteAccumulator bytesaccu = new ByteAccumulator();
            // Each read fills at most 65536 bytes of the pooled buffer and appends the first index
            // bytes, so a 70000-byte body takes at least two reads.
            byte[] tmpbts = BufferPool.getInstance().obtain();
            int index = 0;
            while ((index = in.read(tmpbts)) != -1) {
                bytesaccu.append(tmpbts, index);
            }
            // The buffer goes back to the pool once the body has been fully read.
            BufferPool.getInstance().recycle(tmpbts);
            response.content = bytesaccu.contents();

        } finally {
            // This runs on every path, including the early return when there is no error stream;
            // closeQuietly receives null for a stream that was never opened.
            if (con != null) {
                con.disconnect();
            }
            FileUtils.closeQuietly(out);
            FileUtils.closeQuietly(in);
        }
        return response;
    }

    /**
     * 中断链接
     */
    public void disconnect() {
        // Acts on the connection of the latest post; before any post, con is null and nothing
        // happens.
        if (con != null) {
            con.disconnect();
        }
    }


}
