/*
 * Downloads an HTTPS URL into a caller's OutputStream, either whole or from a start offset as a
 * byte range. openConnection configures one HttpsURLConnection with SecureSSLSocketFactory, a
 * strict hostname verifier and 30-second timeouts. download then sends the request and copies the
 * body only when the status matches the request kind. The volatile state field is shared between
 * threads: cancel sets it to 1, copyStream checks it after each chunk, and close resets it to -1
 * and disconnects.
 */
package com.huawei.hms.availableupdate;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.IOUtils;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;
import com.huawei.secure.android.common.ssl.hostname.StrictHostnameVerifier;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;

public class HttpsDownloader implements Downloader{
    public HttpsURLConnection connection;

    /**
     * -1 means idle or closed, 0 means connected and configured, 1 means cancelled.
     */
    public volatile int state=-1;


    @Override
    public int download(String uri,OutputStream stream , int start , int to ,Context context) throws IOException, DownloadException{
        InputStream is = null;
        try{
            //接続チェック
            openConnection(uri,context);
            if(this.connection==null){
                HMSLog.i(XorStringCodec._se_v1("").intern(),XorStringCodec._se_v1("").intern());
                return -1;
            }
                //パラメータセット
            this.connection.setRequestMethod(XorStringCodec._se_v1("").intern());
            if(start>0){
                this.connection.addRequestProperty(XorStringCodec._se_v1("").intern(), new StringBuilder().append(XorStringCodec._se_v1("").intern()).append(start).append(XorStringCodec._se_v1("").intern()).append(to).toString());
            }
            int responseCode = this.connection.getResponseCode();
            if(start>0 && responseCode == HttpURLConnection.HTTP_PARTIAL||(start<=0 && responseCode == HttpURLConnection.HTTP_OK)){
                is = this.connection.getInputStream();
                copyStream(new BufferedInputStream(is,4096),stream);
                stream.flush();
            }
            return responseCode;
        }
        finally{
            // Only the response stream is closed here; the connection stays open until close().
            IOUtils.closeQuietly(is);
        }
    }

    @Override
    public void cancel() {
        // Takes effect only inside copyStream after a chunk is written, so up to 4096 more bytes
        // can reach the output; a cancel made before openConnection is overwritten when it sets
        // state to 0.
        this.state = 1;
    }


    /**
     * Copies in 4096-byte chunks until read returns -1 and aborts with DownloadException once
     * cancel has been called.
     */
    public final void copyStream(InputStream stream,OutputStream outputStream)throws IOException, DownloadException{
        byte[] buffer = new byte[4096];
        while(true){
            int len =stream.read(buffer);
            if(-1 == len){
                break;
            }
            outputStream.write(buffer,0,len);
            if(this.state == 1){
                throw new DownloadException(XorStringCodec._se_v1("").intern());
            }
        }
    }


    /**
     * A URL that does not open an HttpsURLConnection leaves connection null, and download then
     * returns -1. Failures while setting up SSL are logged and rethrown as IOException.
     */
    public final void openConnection(final String url,Context context) throws IOException {
        if(state== 0){
            //既に接続済み

            HMSLog.e(XorStringCodec._se_v1("").intern(),XorStringCodec._se_v1("").intern());
        }
        //引数に渡されたhttpsから、URLConnectionインスタンスを作成する。
        URLConnection connection = new URL(url).openConnection();
        if(connection==null){
            HMSLog.i(XorStringCodec._se_v1("").intern(),XorStringCodec._se_v1("").intern());
        }
        else if(connection instanceof HttpsURLConnection){

            this.connection=( HttpsURLConnection) connection;
            try {
                //HTTPS向け接続チェック
                SecureSSLSocketFactory sf = SecureSSLSocketFactory.getInstance(context);
                if (sf != null) {
                    this.connection.setSSLSocketFactory(sf);
                }
                this.connection.setSSLSocketFactory(sf);
                this.connection.setHostnameVerifier(new StrictHostnameVerifier());
            }
            catch (KeyManagementException | NoSuchAlgorithmException | IOException | CertificateException | KeyStoreException | IllegalArgumentException | IllegalAccessException e) {
                HMSLog.e(XorStringCodec._se_v1("").intern(), new StringBuilder().append(XorStringCodec._se_v1("").intern()).append(e.getMessage()).toString());
                throw new IOException(XorStringCodec._se_v1("").intern());
            }
            // Both timeouts are in milliseconds: 30 seconds to connect and 30 seconds between
            // reads.
            this.connection.setConnectTimeout(30000);
            this.connection.setReadTimeout(30000);
            this.connection.setDoInput(true);
            this.connection.setDoOutput(true);
            this.connection.setUseCaches(false);
            this.connection.setInstanceFollowRedirects(true);
            // Marks the downloader connected only after every setting above is in place.
            this.state = 0;
        }
        else{
            HMSLog.i(XorStringCodec._se_v1("").intern(),XorStringCodec._se_v1("").intern());
            this.connection=null;

        }

    }

    @Override
    public void close(){
        // Resetting to -1 clears any earlier cancel, so the instance can be reused for another
        // download.
        this.state = -1;
        if(this.connection!=null){
            this.connection.disconnect();
        }
    }
}
