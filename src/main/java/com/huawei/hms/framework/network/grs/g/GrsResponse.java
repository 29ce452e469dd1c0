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
    
    private static final String n;
    
    // Response headers
    private Map<String, List<String>> a;
    
    // Response body
    private byte[] b;
    
    private Exception l;
    
    // Status read from the JSON body, 2 when it could not be used
    private int h;
    
    // Error code read from the JSON body
    private int i;
    
    // Absolute expiry time in milliseconds, as a string
    private String j;
    
    private long d;
    
    private long f;
    
    private long e;
    
    // Delay in milliseconds read from the headers of a 503 response
    private long k;
    
    // HTTP response code
    private int c;
    
    // JSON text of the body's data object
    private String g;
    
    private String m;
    
    public GrsResponse(int httpCode, Map<String, List<String>> headers, byte[] body, long timestamp) {
        this.h = 2;
        this.i = 9001;
        this.j = "";
        this.k = 0;
        this.c = httpCode;
        this.a = headers;
        this.b = ByteBuffer.wrap(body).array();
        this.d = timestamp;
        this.q();
    }
    
    public GrsResponse(Exception exception, long timestamp) {
        this.c = 0;
        this.h = 2;
        this.i = 9001;
        this.j = "";
        this.k = 0;
        this.l = exception;
        this.d = timestamp;
    }
    
    static {
        n = "";
    }
    
    // Works out how long the response stays valid (at most 30 days, else one day) and stores the expiry time
    private void a(Map<String, String> headerMap) {
        long maxAge = 0;
        if((headerMap != null) && (headerMap.size() > 0)) {
            String maxAgeKey = XorStringCodec._se_v1("").intern();
            if(headerMap.containsKey(maxAgeKey)) {
                String maxAgeVaue = headerMap.get(maxAgeKey);
                if(!TextUtils.isEmpty(maxAgeVaue)) {
                    String maxAgeMarker = XorStringCodec._se_v1("").intern();
                    if(maxAgeVaue.contains(maxAgeMarker)) {
                        try {
                            maxAge = Long.parseLong(maxAgeVaue.substring(maxAgeVaue.indexOf(maxAgeMarker) + 8));
                            Logger.v(n, XorStringCodec._se_v1("").intern(), new Object[]{Long.valueOf(maxAge)});
                        } catch(NumberFormatException ex) {
                            Logger.w(n, XorStringCodec._se_v1("").intern(), ex);
                        }
                    }
                }
            } else {
                String expiryKey = XorStringCodec._se_v1("").intern();
                if(headerMap.containsKey(expiryKey)) {
                    Logger.v(n, XorStringCodec._se_v1("").intern(), new Object[]{headerMap.get(expiryKey)});
                    Locale locale = Locale.ROOT;
                    DateFormat format = new SimpleDateFormat(XorStringCodec._se_v1("").intern(), locale);
                    String dateString = XorStringCodec._se_v1("").intern();
                    String dateHeader = null;
                    if(headerMap.containsKey(dateString)) {
                        dateHeader = headerMap.get(dateString);
                    }

                    try {
                        long expiryTime = format.parse(headerMap.get(expiryKey)).getTime();
                        Date nowDate = TextUtils.isEmpty(dateHeader) ? new Date() : format.parse(dateHeader);
                        long current = (nowDate.getTime());
                        maxAge = (expiryTime - current) / 1000;
                    } catch(ParseException ex) {
                        Logger.w(n, XorStringCodec._se_v1("").intern(), ex);
                        maxAge = 0;
                    }

                } else {
                    Logger.i(n, XorStringCodec._se_v1("").intern());
                    maxAge = 0;
                }
            }

            if(maxAge > 0 && maxAge <= 2592000) {
            } else {
                maxAge = 86400;
            }

            Logger.v(n, XorStringCodec._se_v1("").intern(), new Object[]{Long.valueOf(maxAge * 1000)});
            this.b(String.valueOf(System.currentTimeMillis() + maxAge * 1000));
            return;
        }

        Logger.w(n, XorStringCodec._se_v1("").intern());
    }
    
    private void b(int errorCode) {
        this.i = errorCode;
    }
    
    private void b(String expireTime) {
        this.j = expireTime;
    }
    
    // Reads the delay of a 503 response from its headers
    private void b(Map<String, String> headerMap) {
        if((headerMap != null) && (headerMap.size() > 0)) {
            String ageKey = XorStringCodec._se_v1("").intern();
            long ageInSeconds = 0;
            if(headerMap.containsKey(ageKey)) {
                String ageHeader = headerMap.get(ageKey);
                if(!TextUtils.isEmpty(ageHeader)) {
                    try {
                        ageInSeconds = Long.parseLong(ageHeader);
                    } catch(NumberFormatException ex) {
                        Logger.w(n, XorStringCodec._se_v1("").intern(), ex);
                        ageInSeconds = 0;
                    }
                } 

            } 

            // Stored in milliseconds
            long ageInMilliseconds = ageInSeconds * 1000;

            Logger.v(n, XorStringCodec._se_v1("").intern(), new Object[]{Long.valueOf(ageInMilliseconds)});
            this.c(ageInMilliseconds);
            return;
        }

        Logger.w(n, XorStringCodec._se_v1("").intern());
    }
    
    private void c(int status) {
        this.h = status;
    }
    
    private void c(long delay) {
        this.k = delay;
    }
    
    private void c(String text) {
    }
    
    private void d(String name) {
    }
    
    private void e(String data) {
        this.g = data;
    }
    
    // Reads status, data and error details from the JSON body of a 200 response
    private void n() {
        JSONObject jsonObject;
        String statusKey = XorStringCodec._se_v1("").intern();
        String dataKey = XorStringCodec._se_v1("").intern();
        String errorCodeKey = XorStringCodec._se_v1("").intern();
        String modifiedSinceKey = XorStringCodec._se_v1("").intern();
        String codeValueKey = XorStringCodec._se_v1("").intern();

        if(!this.m()) {
            Logger.i(n, XorStringCodec._se_v1("").intern());
            this.c(2);
            return;
        }

        try {
            String body = StringUtils.byte2Str(this.b);

            jsonObject = new JSONObject(body);

            int codeValue = -1;
            if(jsonObject.has(codeValueKey)) {
                codeValue = jsonObject.getInt(codeValueKey);
            } else if(jsonObject.has(modifiedSinceKey)) {
                codeValue = jsonObject.getInt(modifiedSinceKey);
            } else {
                Logger.e(n, XorStringCodec._se_v1("").intern());
            }

            this.c(codeValue);
            
            String jsonDataKey = XorStringCodec._se_v1("").intern();
            boolean containsData = (codeValue == 0) && body.contains(jsonDataKey);
            if((codeValue == 1) || (containsData)) {
                this.e(jsonObject.getJSONObject(jsonDataKey).toString());

                if(containsData) {
                    String unusedName = "";
                    if(jsonObject.has(dataKey)) {
                        unusedName = jsonObject.getString(dataKey);
                    }
                    
                    this.d(unusedName);
                }
            } else {
                this.c(2);
                        
                int errorCode = 9001;
                if(jsonObject.has(errorCodeKey)) {
                    errorCode = jsonObject.getInt(errorCodeKey);
                }

                this.b(errorCode);

                String errorMessage = "";
                if(jsonObject.has(statusKey)) {
                    errorMessage = jsonObject.getString(statusKey);
                }

                this.c(errorMessage);
            }
        }
        catch(JSONException ex) {
            Logger.w(n, XorStringCodec._se_v1("").intern(), new Object[]{StringUtils.anonymizeMessage(ex.getMessage())});
            this.c(2);
        }

    }
    
    // Reads the headers of a 200 or 503 response
    private void o() {
        if(!this.m() && (!this.l())) {
            return;
        }

        Map<String, String> headerMap = this.p();
        try {
            // Keeps the JSONException handler legal; never runs
            if(false) {
                throw (JSONException) null;
            }

            if(this.m()) {
                this.a(headerMap);
            }

            if(this.l()) {
                this.b(headerMap);
            }
        } catch(JSONException ex) {
            Logger.w(n, XorStringCodec._se_v1("").intern(), new Object[]{StringUtils.anonymizeMessage(ex.getMessage())});
        }
    }
    
    // Keeps the first value of each header
    private Map<String, String> p() {
        Map<String,String> headerMap = new HashMap<String,String>(16);
        if((this.a != null) && (this.a.size() > 0)) {
            for(Map.Entry<String, List<String>> hEntry : this.a.entrySet()) {
                headerMap.put(hEntry.getKey(), hEntry.getValue().get(0));
            }

            return headerMap;
        }

        Logger.v(n, XorStringCodec._se_v1("").intern());
        return headerMap;
    }
    
    private void q() {
        this.o();
        this.n();
    }
    
    public String a() {
        return this.j;
    }
    
    public void a(int code) {
    }
    
    public void a(long cacheTimestamp) {
        this.f = cacheTimestamp;
    }
    
    public void a(String etag) {
        this.m = etag;
    }
    
    public int b() {
        return this.c;
    }
    
    public void b(long cacheDuration) {
        this.e = cacheDuration;
    }
    
    public int c() {
        return this.i;
    }
    
    public Exception d() {
        return this.l;
    }
    
    public int e() {
        return this.h;
    }
    
    public long f() {
        return this.f;
    }
    
    public long g() {
        return this.e;
    }
    
    public long h() {
        return this.d;
    }
    
    public String i() {
        return this.g;
    }
    
    public long j() {
        return this.k;
    }
    
    public String k() {
        return this.m;
    }
    
    public boolean l() {
        return this.c == 503;
    }
    
    public boolean m() {
        return this.c == 200;
    }
}
