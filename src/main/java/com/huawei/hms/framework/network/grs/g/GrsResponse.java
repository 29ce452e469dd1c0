/*
 * Turns an HTTP answer from the address server into fields that callers read: status, data, error
 * code, expiry time and retry delay. The response constructor runs parse, which reads the headers
 * and then the body. The exception constructor skips parsing, so such a response keeps status 2,
 * error code 9001, an empty expiry and a zero retry delay. Headers are read only for codes 200 and
 * 503: a 200 gets an absolute expiry time and a 503 gets a retry delay in milliseconds. The body
 * is read only for 200, and any other code or malformed JSON leaves status 2.
 */
package com.huawei.hms.framework.network.grs.g;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.common.StringUtils;

import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GrsResponse {
    
    private static final String TAG;
    
    // Response headers
    private Map<String, List<String>> headers;
    
    // Response body
    private byte[] body;
    
    /**
     * Set only by the failure constructor. It stays null for a response that actually arrived.
     */
    private Exception exception;
    
    // Status read from the JSON body, 2 when it could not be used
    private int status;
    
    // Error code read from the JSON body
    private int errorCode;
    
    // Absolute expiry time in milliseconds, as a string
    private String expireTime;
    
    /**
     * Holds the timestamp passed to either constructor. Parsing never changes it.
     */
    private long duration;
    
    /**
     * Filled only through setEndTime, never by parsing.
     */
    private long endTime;
    
    /**
     * Filled only through setStartTime, never by parsing.
     */
    private long startTime;
    
    // Delay in milliseconds read from the headers of a 503 response
    private long retryAfter;
    
    // HTTP response code
    private int httpCode;
    
    // JSON text of the body's data object
    private String data;
    
    /**
     * Set by the caller through setUrl. Parsing does not touch it.
     */
    private String url;
    
    /**
     * httpCode must be assigned before parse runs, because both parse steps branch on it. body
     * must not be null, since ByteBuffer.wrap throws on null.
     */
    public GrsResponse(int httpCode, Map<String, List<String>> headers, byte[] body, long timestamp) {
        this.status = 2;
        this.errorCode = 9001;
        this.expireTime = "";
        this.retryAfter = 0;
        this.httpCode = httpCode;
        this.headers = headers;
        this.body = ByteBuffer.wrap(body).array();
        this.duration = timestamp;
        // Parsing runs inside the constructor, so status, data, error code and expiry are filled
        // before the object is handed out.
        this.parse();
    }
    
    /**
     * For a request that failed before any answer arrived. httpCode 0 makes both isSuccess and
     * isServiceUnavailable false.
     */
    public GrsResponse(Exception exception, long timestamp) {
        this.httpCode = 0;
        this.status = 2;
        this.errorCode = 9001;
        this.expireTime = "";
        this.retryAfter = 0;
        this.exception = exception;
        this.duration = timestamp;
    }
    
    static {
        TAG = "";
    }
    
    // Works out how long the response stays valid (at most 30 days, else one day) and stores the expiry time
    private void parseExpireTime(Map<String, String> headerMap) {
        // maxAge is counted in seconds until it is converted to milliseconds at the end.
        long maxAge = 0;
        // A null or empty header map skips everything below and leaves expireTime as the empty
        // string set by the constructor.
        if((headerMap != null) && (headerMap.size() > 0)) {
            String maxAgeKey = XorStringCodec._se_v1("").intern();
            // First rule: the lifetime comes from this header's value, and only when the value
            // contains the marker. A present header that is empty or lacks the marker leaves
            // maxAge 0.
            if(headerMap.containsKey(maxAgeKey)) {
                String maxAgeVaue = headerMap.get(maxAgeKey);
                if(!TextUtils.isEmpty(maxAgeVaue)) {
                    String maxAgeMarker = XorStringCodec._se_v1("").intern();
                    if(maxAgeVaue.contains(maxAgeMarker)) {
                        try {
                            // Skips 8 characters from where the marker starts and parses the rest
                            // as a long. For example, a tail of 3600 gives 3600 seconds, while any
                            // trailing text makes parsing fail and maxAge stays 0.
                            maxAge = Long.parseLong(maxAgeVaue.substring(maxAgeVaue.indexOf(maxAgeMarker) + 8));
                            Logger.v(TAG, XorStringCodec._se_v1("").intern(), new Object[]{Long.valueOf(maxAge)});
                        } catch(NumberFormatException ex) {
                            Logger.w(TAG, XorStringCodec._se_v1("").intern(), ex);
                        }
                    }
                }
            } else {
                // Second rule, used only when the first header is absent: the lifetime is this
                // expiry date minus a reference date.
                String expiryKey = XorStringCodec._se_v1("").intern();
                if(headerMap.containsKey(expiryKey)) {
                    Logger.v(TAG, XorStringCodec._se_v1("").intern(), new Object[]{headerMap.get(expiryKey)});
                    Locale locale = Locale.ROOT;
                    DateFormat format = new SimpleDateFormat(XorStringCodec._se_v1("").intern(), locale);
                    String dateString = XorStringCodec._se_v1("").intern();
                    String dateHeader = null;
                    if(headerMap.containsKey(dateString)) {
                        dateHeader = headerMap.get(dateString);
                    }

                    try {
                        long expiryTime = format.parse(headerMap.get(expiryKey)).getTime();
                        // The reference time is the date header when it is present and non-empty,
                        // otherwise the device clock. When the server sends both headers, both
                        // times come from the server.
                        Date nowDate = TextUtils.isEmpty(dateHeader) ? new Date() : format.parse(dateHeader);
                        long current = (nowDate.getTime());
                        // Converts the millisecond difference to seconds. For example, an expiry
                        // 7200000 ms after the reference gives 7200, and a date in the past gives
                        // a negative value.
                        maxAge = (expiryTime - current) / 1000;
                    } catch(ParseException ex) {
                        Logger.w(TAG, XorStringCodec._se_v1("").intern(), ex);
                        maxAge = 0;
                    }

                } else {
                    Logger.i(TAG, XorStringCodec._se_v1("").intern());
                    maxAge = 0;
                }
            }

            // Keeps only lifetimes from 1 up to 2592000 seconds (30 days); zero, negative or
            // longer values become 86400 seconds (one day). For example, 3600 stays, while 0 or
            // 3000000 becomes 86400.
            if(maxAge > 0 && maxAge <= 2592000) {
            } else {
                maxAge = 86400;
            }

            Logger.v(TAG, XorStringCodec._se_v1("").intern(), new Object[]{Long.valueOf(maxAge * 1000)});
            // Stored as an absolute wall-clock time in milliseconds: now plus maxAge times 1000.
            // For example, 86400 seconds adds 86400000 ms to the current time.
            this.setExpireTime(String.valueOf(System.currentTimeMillis() + maxAge * 1000));
            return;
        }

        Logger.w(TAG, XorStringCodec._se_v1("").intern());
    }
    
    private void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
    
    private void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }
    
    // Reads the delay of a 503 response from its headers
    private void parseRetryAfter(Map<String, String> headerMap) {
        // A delay is stored only when the header map is non-empty. Otherwise retryAfter keeps its
        // constructor value of 0.
        if((headerMap != null) && (headerMap.size() > 0)) {
            String ageKey = XorStringCodec._se_v1("").intern();
            long ageInSeconds = 0;
            // A missing, empty or non-numeric header gives 0 seconds, so the stored delay is 0.
            if(headerMap.containsKey(ageKey)) {
                String ageHeader = headerMap.get(ageKey);
                if(!TextUtils.isEmpty(ageHeader)) {
                    try {
                        // The value is taken as whole seconds with no range check. For example, 30
                        // becomes 30000 ms.
                        ageInSeconds = Long.parseLong(ageHeader);
                    } catch(NumberFormatException ex) {
                        Logger.w(TAG, XorStringCodec._se_v1("").intern(), ex);
                        ageInSeconds = 0;
                    }
                } 

            } 

            // Stored in milliseconds
            long ageInMilliseconds = ageInSeconds * 1000;

            Logger.v(TAG, XorStringCodec._se_v1("").intern(), new Object[]{Long.valueOf(ageInMilliseconds)});
            this.setRetryAfter(ageInMilliseconds);
            return;
        }

        Logger.w(TAG, XorStringCodec._se_v1("").intern());
    }
    
    private void setStatus(int status) {
        this.status = status;
    }
    
    private void setRetryAfter(long delay) {
        this.retryAfter = delay;
    }
    
    private void setErrorMessage(String text) {
    }
    
    private void setName(String name) {
    }
    
    private void setData(String data) {
        this.data = data;
    }
    
    // Reads status, data and error details from the JSON body of a 200 response
    private void parseBody() {
        JSONObject jsonObject;
        String statusKey = XorStringCodec._se_v1("").intern();
        String dataKey = XorStringCodec._se_v1("").intern();
        String errorCodeKey = XorStringCodec._se_v1("").intern();
        String modifiedSinceKey = XorStringCodec._se_v1("").intern();
        String codeValueKey = XorStringCodec._se_v1("").intern();

        // Only a 200 body is read. Every other code sets status 2 and keeps the constructor's
        // error code and empty data.
        if(!this.isSuccess()) {
            Logger.i(TAG, XorStringCodec._se_v1("").intern());
            this.setStatus(2);
            return;
        }

        try {
            // The body is decoded as UTF-8. A body that is not a JSON object throws JSONException
            // and ends with status 2.
            String body = StringUtils.byte2Str(this.body);

            jsonObject = new JSONObject(body);

            // The status comes from the first key when it is present, otherwise from the second.
            // With neither key it stays -1 and falls through to the error branch.
            int codeValue = -1;
            if(jsonObject.has(codeValueKey)) {
                codeValue = jsonObject.getInt(codeValueKey);
            } else if(jsonObject.has(modifiedSinceKey)) {
                codeValue = jsonObject.getInt(modifiedSinceKey);
            } else {
                Logger.e(TAG, XorStringCodec._se_v1("").intern());
            }

            this.setStatus(codeValue);
            
            String jsonDataKey = XorStringCodec._se_v1("").intern();
            // Data is kept when the status is 1, or when it is 0 and the raw body text contains
            // the data key. Because the test is on raw text, a body that only mentions the key
            // without holding such an object throws in getJSONObject and ends as status 2.
            boolean containsData = (codeValue == 0) && body.contains(jsonDataKey);
            if((codeValue == 1) || (containsData)) {
                // The data object is stored re-serialized as JSON text. If the key is missing or
                // the value is not an object, the catch below replaces the status already set with
                // 2.
                this.setData(jsonObject.getJSONObject(jsonDataKey).toString());

                if(containsData) {
                    String unusedName = "";
                    if(jsonObject.has(dataKey)) {
                        unusedName = jsonObject.getString(dataKey);
                    }
                    
                    this.setName(unusedName);
                }
            } else {
                // Any other status, including -1, is reported as 2, with the body's error code or
                // 9001 when the body has none. A non-integer error code throws, which keeps 9001
                // and also ends at status 2.
                this.setStatus(2);
                        
                int errorCode = 9001;
                if(jsonObject.has(errorCodeKey)) {
                    errorCode = jsonObject.getInt(errorCodeKey);
                }

                this.setErrorCode(errorCode);

                String errorMessage = "";
                if(jsonObject.has(statusKey)) {
                    errorMessage = jsonObject.getString(statusKey);
                }

                this.setErrorMessage(errorMessage);
            }
        }
        catch(JSONException ex) {
            // Any JSON failure, including a wrong value type, ends as status 2. The status may
            // already have been set from the body by then, so this overwrite is what marks the
            // failure.
            Logger.w(TAG, XorStringCodec._se_v1("").intern(), new Object[]{StringUtils.anonymizeMessage(ex.getMessage())});
            this.setStatus(2);
        }

    }
    
    // Reads the headers of a 200 or 503 response
    private void parseHeaders() {
        // Runs only for 200 or 503. Other codes keep the default expiry and retry delay.
        if(!this.isSuccess() && (!this.isServiceUnavailable())) {
            return;
        }

        Map<String, String> headerMap = this.getHeaderMap();
        try {
            // Keeps the JSONException handler legal; never runs
            if(false) {
                throw (JSONException) null;
            }

            if(this.isSuccess()) {
                this.parseExpireTime(headerMap);
            }

            if(this.isServiceUnavailable()) {
                this.parseRetryAfter(headerMap);
            }
        } catch(JSONException ex) {
            Logger.w(TAG, XorStringCodec._se_v1("").intern(), new Object[]{StringUtils.anonymizeMessage(ex.getMessage())});
        }
    }
    
    // Keeps the first value of each header
    private Map<String, String> getHeaderMap() {
        Map<String,String> headerMap = new HashMap<String,String>(16);
        if((this.headers != null) && (this.headers.size() > 0)) {
            for(Map.Entry<String, List<String>> hEntry : this.headers.entrySet()) {
                // Only the first value of each header is kept. Lookups in this map go by exact,
                // case-sensitive name, because it is a plain HashMap.
                headerMap.put(hEntry.getKey(), hEntry.getValue().get(0));
            }

            return headerMap;
        }

        Logger.v(TAG, XorStringCodec._se_v1("").intern());
        return headerMap;
    }
    
    private void parse() {
        // The header step writes the expiry and retry delay, and the body step writes the status,
        // data and error code. Neither step reads what the other one writes.
        this.parseHeaders();
        this.parseBody();
    }
    
    /**
     * The absolute expiry in epoch milliseconds as text. It is empty when no expiry was worked
     * out, as for non-200 codes, empty headers or failed requests.
     */
    public String getExpireTime() {
        return this.expireTime;
    }
    
    public void setIndex(int index) {
    }
    
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
    
    public int getHttpCode() {
        return this.httpCode;
    }
    
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    
    public int getErrorCode() {
        return this.errorCode;
    }
    
    public Exception getException() {
        return this.exception;
    }
    
    public int getStatus() {
        return this.status;
    }
    
    public long getEndTime() {
        return this.endTime;
    }
    
    public long getStartTime() {
        return this.startTime;
    }
    
    public long getDuration() {
        return this.duration;
    }
    
    public String getData() {
        return this.data;
    }
    
    /**
     * In milliseconds. It is 0 unless a 503 answer carried a usable delay.
     */
    public long getRetryAfter() {
        return this.retryAfter;
    }
    
    public String getUrl() {
        return this.url;
    }
    
    public boolean isServiceUnavailable() {
        return this.httpCode == 503;
    }
    
    public boolean isSuccess() {
        return this.httpCode == 200;
    }
}
