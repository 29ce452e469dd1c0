/*
 * Sends one HTTP or HTTPS request described by an HttpRequestConfig and folds the outcome into a
 * RequestConfig, whose status code and URL field carry either the response code and body text or a
 * numeric error code and message. executeRequest drives the flow: it checks authorization and the
 * business switch through JCoreHelper, then opens a connection with openConnection and applies
 * headers and timeouts through applyRequestConfig and setRequestHeaders. It then optionally
 * installs TLS settings, writes the body, reads the reply with readStream, reports byte counts to
 * the network monitor and copies two headers through readResponse. Streams and the connection are
 * released in one finally block.
 */
package cn.jpush.android.http;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.receiver.AdUtil;
import cn.jpush.android.receiver.StringDecoder;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

public class HttpRequester {
	public static final String DEFAULT_VALUE = StringDecoder.decode(new byte[] {});

	/**
	 * Calls executeRequest with output true and alternateMethod false, so the body-writing branch
	 * runs and a non-null body is sent.
	 */
	public static RequestConfig request(Context context, HttpRequestConfig config) {
		return executeRequest(context, config, true, false);
	}

	/**
	 * Returns null only when config is null; otherwise it returns a RequestConfig. Setting output
	 * or alternateMethod enables the body-writing branch, and alternateMethod chooses which of the
	 * two method names is set there. Failures after the gate checks do not propagate, because the
	 * catches turn them into status codes.
	 */
	public static RequestConfig executeRequest(Context context, HttpRequestConfig config, boolean output, boolean alternateMethod) {
		HttpURLConnection connection = null;
		InputStream errorStream = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		String tag = XorStringCodec._se_v1("").intern();

		String inputErrorPrefix = XorStringCodec._se_v1("").intern();

		String malformedUrlPrefix = XorStringCodec._se_v1("").intern();

		String hostLogPrefix = XorStringCodec._se_v1("").intern();

		String sslErrorPrefix = XorStringCodec._se_v1("").intern();

		String ioErrorPrefix = XorStringCodec._se_v1("").intern();

		String throwableLogPrefix = XorStringCodec._se_v1("").intern();

		String errorMessagePrefix = XorStringCodec._se_v1("").intern();

		if (config == null) {
			return null;
		}
		RequestConfig response = new RequestConfig(config.getUrl());
		// Both gate checks return before any connection is opened, so a failed check causes no
		// traffic and no monitor report; both set status 3006.
		if (!JCoreHelper.isAuth(context)) {
			response.setStatusCode(3006);
			response.setUrl(XorStringCodec._se_v1("").intern());
			return response;
		}
		boolean continueBusiness = JCoreHelper.isContinueBusiness(context);
		Logger.w(tag, new StringBuilder().append(XorStringCodec._se_v1("").intern()).append(continueBusiness).toString());
		if (!continueBusiness) {
			Logger.w(tag, XorStringCodec._se_v1("").intern());
			response.setStatusCode(3006);
			response.setUrl(XorStringCodec._se_v1("").intern());
			return response;
		}
		try {
			connection = openConnection(context, config.getUrl());
			URL url = connection.getURL();
			int port = url.getPort();
			Logger.v(tag, new StringBuilder().append(hostLogPrefix).append(url.getHost()).append(XorStringCodec._se_v1("").intern()).append(port).toString());
			// Headers and timeouts must be applied before getOutputStream or getResponseCode
			// connect, because HttpURLConnection rejects request properties once connected.
			applyRequestConfig(config, connection);
			if ((connection instanceof HttpsURLConnection)) {
				// TLS setup errors are logged and swallowed, so the request still proceeds with
				// whatever factory and verifier were in place when the failure happened.
				try {
					if (config.getTrustManager() != null) {
						SSLContext sslContext = SSLContext.getInstance(XorStringCodec._se_v1("").intern());
						sslContext.init(null, new TrustManager[] { config.getTrustManager() }, new SecureRandom());
						if (sslContext != null) {
							((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
						}
					}
					if (config.getHostnameVerifier() != null) {
						((HttpsURLConnection) connection).setHostnameVerifier(config.getHostnameVerifier());
					} else {
						// Without a caller-supplied verifier, a HostVerifier is built from the
						// host of the connection's own URL.
						HostnameVerifier verifier = new HostVerifier(connection.getURL().getHost());
						((HttpsURLConnection) connection).setHostnameVerifier(verifier);
					}
				} catch (Throwable e) {
					Logger.ww(tag, new StringBuilder().append(sslErrorPrefix).append(e.getMessage()).toString());
				}
			}
			// Stays 0 when nothing is written, and the monitor receives that value.
			int sentLength = 0;
			if ((output) || (alternateMethod)) {
				connection.setRequestMethod(alternateMethod ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern());
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setUseCaches(config.isUseCaches());
				byte[] body = config.getBody();
				if (body != null) {
					sentLength = body.length;

					outputStream = connection.getOutputStream();
					outputStream.write(body);
				}
			}
			// getResponseCode performs the connect and exchange if they have not already happened
			// through getOutputStream.
			int responseCode = connection.getResponseCode();
			response.setStatusCode(responseCode);
			try {
				// HttpURLConnection throws here for error statuses; the throwable is logged and
				// inputStream stays null, which leaves the error-stream path below to supply text.
				inputStream = connection.getInputStream();
			} catch (Throwable e) {
				Logger.d(tag, new StringBuilder().append(inputErrorPrefix).append(e.getMessage()).toString());
			}
			byte[] result = null;
			if (config.isReadResponse()) {
				if (inputStream != null) {
					try {
						result = readStream(inputStream);
						if ((result != null) && (config.isResponseEncoded())) {
							result = AdUtil.gunzip(result);
						}
					} catch (Throwable e) {
						// a failed decode keeps the raw bytes, a failed read leaves no result
					}
				}
			}
			// The error stream is read only when no body was obtained and the code is not 200. For
			// example, a 404 with readErrorStream set takes its text from getErrorStream, while a
			// 200 with no body leaves result null.
			if (result == null) {
				if (responseCode != 200) {
					if (config.isReadErrorStream()) {
						errorStream = connection.getErrorStream();
						result = readStream(errorStream);
					}
				}
			}
			int receivedLength;
			if (result != null) {
				receivedLength = result.length;
				// On success, setUrl receives the decoded reply text rather than the request
				// address.
				response.setUrl(new String(result, XorStringCodec._se_v1("").intern()));
			} else {
				receivedLength = 0;
			}
			// Uses the length after decoding. A reply read as 100 bytes and expanded to 400
			// reports 400 received, and a request with no body reports 0 sent.
			JCoreHelper.netMonitor(context, config.getUrl(), config.getMonitorTag(), sentLength, receivedLength);
			readResponse(connection, response);
		} catch (MalformedURLException e) {
			Logger.w(tag, new StringBuilder().append(malformedUrlPrefix).append(e.getMessage()).toString());
			response.setStatusCode(3004);
			response.setUrl(XorStringCodec._se_v1("").intern());
		} catch (IOException e) {
			// 2998 is the default for any IOException. The three subclasses below replace it with
			// 3001 for a timeout, 3003 for an unknown host and 3005 for a failed handshake.
			response.setStatusCode(2998);
			response.setUrl(XorStringCodec._se_v1("").intern());
			String message;
			if ((e instanceof SocketTimeoutException)) {
				response.setStatusCode(3001);
				message = XorStringCodec._se_v1("").intern();
				response.setUrl(message);
			} else if ((e instanceof UnknownHostException)) {
				response.setStatusCode(3003);
				message = XorStringCodec._se_v1("").intern();
				response.setUrl(message);
			} else if ((e instanceof SSLHandshakeException)) {
				response.setStatusCode(3005);
				message = XorStringCodec._se_v1("").intern();
				response.setUrl(message);
			}
			Logger.w(tag, new StringBuilder().append(ioErrorPrefix).append(e.getMessage()).toString());
		} catch (Throwable e) {
			Logger.w(tag, new StringBuilder().append(throwableLogPrefix).append(e).toString());
			response.setStatusCode(3006);
			response.setUrl(new StringBuilder().append(errorMessagePrefix).append(e.getMessage()).toString());
		} finally {
			// Runs on every path after the gate checks, so some of these streams may still be
			// null; the connection is disconnected only if openConnection returned one.
			AdUtil.closeQuietly(inputStream);
			AdUtil.closeQuietly(errorStream);
			AdUtil.closeQuietly(outputStream);
			if (connection != null) {
				connection.disconnect();
			}
		}
		return response;
	}

	/**
	 * Joins entries as key, separator and URL-encoded value, with a joiner only between entries. A
	 * single entry gets no trailing joiner, and keys are appended unencoded. A null or empty map
	 * gives the empty string, and an exception during encoding stops the loop and returns the text
	 * built so far.
	 */
	public static String buildQueryString(Map<String, String> map) {
		StringBuilder builder = new StringBuilder("");
		if ((map != null) && (map.size() > 0)) {
			Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
			try {
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();
					builder.append(entry.getKey());
					builder.append(XorStringCodec._se_v1("").intern());
					builder.append(URLEncoder.encode(entry.getValue(), XorStringCodec._se_v1("").intern()));
					if (iterator.hasNext()) {
						builder.append(XorStringCodec._se_v1("").intern());
					}
				}
			} catch (Exception e) {
			}
		}
		return builder.toString();
	}

	/**
	 * A malformed address throws MalformedURLException here, which executeRequest maps to 3004. A
	 * scheme whose connection is not an HttpURLConnection fails the cast instead.
	 */
	public static HttpURLConnection openConnection(Context context, String urlString) throws IOException {
		return (HttpURLConnection) new URL(urlString).openConnection();
	}

	private static void applyRequestConfig(HttpRequestConfig config, HttpURLConnection connection) {
		if ((config == null) || (connection == null)) {
			return;
		}
		setRequestHeaders(config.getHeaders(), connection);
		// Negative values leave the connection's default timeout in place; zero is passed through,
		// and HttpURLConnection treats zero as no timeout.
		if (config.getConnectTimeout() >= 0) {
			connection.setConnectTimeout(config.getConnectTimeout());
		}
		if (config.getReadTimeout() >= 0) {
			connection.setReadTimeout(config.getReadTimeout());
		}
	}

	/**
	 * Returns early on null arguments; otherwise it refreshes the status code and stores two named
	 * response headers in the params, with null stored for any header that is absent.
	 */
	private static void readResponse(HttpURLConnection connection, RequestConfig response) throws IOException {
		if ((response == null) || (connection == null)) {
			return;
		}
		response.setStatusCode(connection.getResponseCode());
		response.setStatusCode(connection.getResponseCode());
		String headerField = connection.getHeaderField(XorStringCodec._se_v1("").intern());
		response.putParam(XorStringCodec._se_v1("").intern(), headerField);
		headerField = connection.getHeaderField(XorStringCodec._se_v1("").intern());
		response.putParam(XorStringCodec._se_v1("").intern(), headerField);
	}

	public static void setRequestHeaders(Map<String, String> map, HttpURLConnection connection) {
		if ((map == null) || (map.size() == 0) || (connection == null)) {
			return;
		}
		Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			// TextUtils.isEmpty skips both null and empty keys, and a null key would make
			// setRequestProperty throw.
			if (TextUtils.isEmpty(entry.getKey())) {
				continue;
			}
			connection.setRequestProperty(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * executeRequest closes every stream it passes here in its own finally block.
	 */
	public static byte[] readStream(InputStream stream) throws IOException {
		return AdUtil.readAllBytes(stream);
	}
}
