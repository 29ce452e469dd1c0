package cn.jiguang.am;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.control2.ConnectionController;
import cn.jiguang.control2.SessionDispatcher;
import cn.jiguang.util.FileUtils;
import cn.jiguang.util.DayNumber;
import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.control3.f;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class c {
    public static long b_3 = 7000;
    public static long d_3 = 3000;
    public static long a_3 = 300 * 1024 * 1024;
    public static long c_3 = 100 * 1024 * 1024;
    private JSONObject f_3;
    private Context m;
    private long o;
    private Boolean n;
    public static String e = "";
    private long g;
    private long k;
    private long j_2;
    private long l;
    private long i_3;
    private long h_3;
    private long p = 0;
    private long q = 3000;

    private c() {
        m = cn.jiguang.aw.d.a();
        a(false);
    }

    private long a(String first, String second) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(XorStringCodec._se_v1("").intern());
            Calendar calA = Calendar.getInstance();
            calA.setTime(format.parse(first));
            Calendar calB = Calendar.getInstance();
            calB.setTime(format.parse(second));
            return (calA.getTimeInMillis() - calB.getTimeInMillis()) / (24 * 60 * 60 * 1000);
        } catch (Exception ex) {
            return Long.MAX_VALUE;
        }
    }

    public static c a() {
        return a.a;
    }

    private String a(Context context, boolean yesterday) {
        try {
            Calendar calendar = Calendar.getInstance();
            if (yesterday) {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            }
            SimpleDateFormat format = new SimpleDateFormat(XorStringCodec._se_v1("").intern());
            String dateKey = format.format(calendar.getTime());
            File dir = new File(context.getFilesDir() + XorStringCodec._se_v1("").intern());
            File file = new File(dir, dateKey + XorStringCodec._se_v1("").intern());
            return FileUtils.readFileText(file);
        } catch (Throwable throwable) {
            f.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + throwable);
            return "";
        }
    }

    private void a(long bytesFromServer, long uploadDiff, long countDiff, String hostname) {
        h();
        boolean shouldLog = System.currentTimeMillis() - p >= q;
        if (TextUtils.isEmpty(hostname) || !hostname.contains(XorStringCodec._se_v1("").intern())) {
            i_3 += countDiff;
            h_3 += uploadDiff;
            g += bytesFromServer;
            PrefsStore.put(m, Setting.trafficCount().setValue(Long.valueOf(i_3)));
            PrefsStore.put(m, Setting.trafficUp().setValue(Long.valueOf(h_3)));
            PrefsStore.put(m, Setting.trafficDown().setValue(Long.valueOf(g)));
            if (!shouldLog) {
                return;
            }
            f.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + g);
            f.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + h_3);
            f.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + i_3);
        } else {
            l += countDiff;
            j_2 += bytesFromServer;
            k += uploadDiff;
            PrefsStore.put(m, Setting.trafficCount2().setValue(Long.valueOf(l)));
            PrefsStore.put(m, Setting.trafficUp2().setValue(Long.valueOf(k)));
            PrefsStore.put(m, Setting.trafficDown2().setValue(Long.valueOf(j_2)));
            if (!shouldLog) {
                return;
            }
            f.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + j_2);
            f.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + k);
            f.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + l);
        }
        p = System.currentTimeMillis();
        g();
    }

    private void a(Context context, JSONObject object) {
        try {
            File dir = new File(context.getFilesDir() + XorStringCodec._se_v1("").intern());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat(XorStringCodec._se_v1("").intern());
            String dateKey = format.format(calendar.getTime());
            File file = new File(dir, dateKey + XorStringCodec._se_v1("").intern());
            if (!file.exists()) {
                file.createNewFile();
            }
            FileUtils.writeFileAtomic(file, object != null ? object.toString() : "");
            File[] files = dir.listFiles();
            // keep only the last 15 days of daily files
            if (files != null && files.length > 15) {
                for (File target : files) {
                    long age = a(dateKey, target.getName());
                    if (age > 15) {
                        FileUtils.deleteRecursively(target);
                    }
                }
            }
        } catch (IOException ignored) {
        }
    }

    private void a(cn.jiguang.an.StatsRecord report) {
        try {
            Bundle bundle = new Bundle();
            JSONObject json = report.toJson();
            if (cn.jiguang.aw.a.b(m)) {
                bundle.putString(XorStringCodec._se_v1("").intern(), json.toString());
                cn.jiguang.a.a.a(m, XorStringCodec._se_v1("").intern(), bundle);
            } else {
                c.a().a(json.toString());
            }
        } catch (Throwable ignored) {
        }
    }

    private String c(String url) {
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        return url.startsWith(XorStringCodec._se_v1("").intern())
                ? XorStringCodec._se_v1("").intern()
                : url;
    }

    private void d() {
        cn.jiguang.av.b task = new cn.jiguang.av.b() {
            @Override
            public void a() {
                String prefix = XorStringCodec._se_v1("").intern();
                try {
                    synchronized (c.class) {
                        f.c(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                        JSONObject tokenHours = c.this.f();
                        f.c(XorStringCodec._se_v1("").intern(), prefix + tokenHours);
                        if (tokenHours != null && tokenHours.has(XorStringCodec._se_v1("").intern())) {
                            f.c(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                            cn.jiguang.aa.TrafficReporter.report(c.this.m, tokenHours, XorStringCodec._se_v1("").intern());
                            PrefsStore.put(c.this.m, Setting.trafficUploadTime().setValue(Long.valueOf(System.currentTimeMillis())));
                        }
                    }
                } catch (Throwable throwable) {
                    f.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + throwable.getMessage());
                }
            }
        };
        cn.jiguang.av.TaskLauncher.execute(XorStringCodec._se_v1("").intern(), task);
    }

    private JSONObject e() {
        try {
            if (f_3 == null) {
                String content = a(m, false);
                f_3 = new JSONObject(content);
            }
            return f_3;
        } catch (Throwable throwable) {
            return null;
        }
    }

    private JSONObject f() {
        try {
            String content = a(m, true);
            return new JSONObject(content);
        } catch (Throwable throwable) {
            return null;
        }
    }

    // triggers the limit handlers once a daily count or byte limit is exceeded
    private void g() {
        boolean primaryExceeded = i_3 > b_3 || (h_3 + g > a_3);
        String tag = XorStringCodec._se_v1("").intern();
        if (primaryExceeded) {
            f.i(tag, XorStringCodec._se_v1("").intern() + (i_3 > b_3));
            f.i(tag, XorStringCodec._se_v1("").intern() + (h_3 + g > a_3));
            c();
            ConnectionController.getInstance().pause(m);
        }
        if (l > d_3 || (k + j_2 > c_3)) {
            f.i(tag, XorStringCodec._se_v1("").intern() + (l > d_3));
            f.i(tag, XorStringCodec._se_v1("").intern() + (k + j_2 > c_3));
            c();
            SessionDispatcher.getInstance().stopAll(m);
        }
    }

    // resets all counters when the stored day differs from the current one
    private void h() {
        String currentPrefix = XorStringCodec._se_v1("").intern();
        String storedPrefix = XorStringCodec._se_v1("").intern();
        synchronized (this) {
            long storedVersion = PrefsStore.get(m, Setting.trafficDay()).longValue();
            if (o > 0) {
                storedVersion = o;
            }
            long currentVersion = DayNumber.today();
            if (storedVersion == 0 || storedVersion != currentVersion) {
                f.i(XorStringCodec._se_v1("").intern(), storedPrefix + storedVersion);
                f.i(XorStringCodec._se_v1("").intern(), currentPrefix + currentVersion);
                f.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                i_3 = 0;
                g = 0;
                h_3 = 0;
                l = 0;
                j_2 = 0;
                k = 0;
                PrefsStore.put(m, Setting.trafficDay().setValue(Long.valueOf(currentVersion)));
                o = currentVersion;
                PrefsStore.put(m, Setting.trafficCount().setValue(Long.valueOf(i_3)));
                PrefsStore.put(m, Setting.trafficUp().setValue(Long.valueOf(h_3)));
                PrefsStore.put(m, Setting.trafficDown().setValue(Long.valueOf(g)));
                PrefsStore.put(m, Setting.trafficCount2().setValue(Long.valueOf(l)));
                PrefsStore.put(m, Setting.trafficUp2().setValue(Long.valueOf(k)));
                PrefsStore.put(m, Setting.trafficDown2().setValue(Long.valueOf(j_2)));
                f_3 = null;
                f_3 = e();
            }
        }
    }

    public void a(Bundle bundle) {
        try {
            String url = bundle.getString(XorStringCodec._se_v1("").intern());
            long startTime = bundle.getLong(XorStringCodec._se_v1("").intern());
            long endTime = bundle.getLong(XorStringCodec._se_v1("").intern());
            String type = bundle.getString(XorStringCodec._se_v1("").intern());
            cn.jiguang.aq.TrafficRecord report = new cn.jiguang.aq.TrafficRecord(m);
            report.setHost(c(url));
            report.setType(type);
            report.setSent(startTime);
            report.setReceived(endTime);
            report.setCount(1L);
            a(report);
        } catch (Throwable thr) {
        }
    }

    public void a(HttpRequest request, boolean demo) {
        try {
            long body;
            String hostname;
            if (demo) {
                hostname = request.getUrl();
                body = request.getParas().length;
            } else {
                String[] parts = request.getUrl().split(XorStringCodec._se_v1("").intern());
                hostname = parts[0];
                body = parts.length > 1 ? parts[1].getBytes().length : -1;
            }
            b(c(hostname), request.getType(), body);
        } catch (Throwable ignored) {
        }
    }

    public void a(HttpRequest request, boolean demo, HttpResponse response) {
        String url = demo ? request.getUrl() : request.getUrl().split(XorStringCodec._se_v1("").intern())[0];
        long size = TextUtils.isEmpty(response.getResponseBody()) ? 0 : response.getResponseBody().getBytes().length;
        c(c(url), request.getType(), size);
    }

    public synchronized void a(final String json) {
        if (!PrefsStore.get(m, Setting.boolOption03()).booleanValue()) {
            return;
        }
        cn.jiguang.av.TaskLauncher.execute(XorStringCodec._se_v1("").intern(), new cn.jiguang.av.b() {
            @Override
            public void a() {
                String prefix = XorStringCodec._se_v1("").intern();
                try {
                    synchronized (c.class) {
                        JSONObject item = new JSONObject(json);
                        String key = item.optString(XorStringCodec._se_v1("").intern());
                        JSONObject value = item.optJSONObject(XorStringCodec._se_v1("").intern());
                        String host = value.optString(XorStringCodec._se_v1("").intern());
                        String type = value.optString(XorStringCodec._se_v1("").intern());
                        long calls = value.optLong(XorStringCodec._se_v1("").intern());
                        long argUp = value.optLong(XorStringCodec._se_v1("").intern());
                        long argDown = value.optLong(XorStringCodec._se_v1("").intern());
                        f.c(XorStringCodec._se_v1("").intern(), prefix + item);
                        c.this.a(argUp, argDown, calls, host);
                        JSONObject root;
                        JSONArray records;
                        JSONObject existing = c.this.e();
                        if (existing != null && existing.has(XorStringCodec._se_v1("").intern())) {
                            root = existing;
                            records = root.optJSONArray(XorStringCodec._se_v1("").intern());
                        } else {
                            root = new JSONObject();
                            root.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                            records = new JSONArray();
                        }
                        boolean found = false;
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject record = records.optJSONObject(i);
                            if (record == null) {
                                continue;
                            }
                            if (TextUtils.equals(key, record.optString(XorStringCodec._se_v1("").intern()))) {
                                JSONObject data = record.optJSONObject(XorStringCodec._se_v1("").intern());
                                if (data == null) {
                                    continue;
                                }
                                String urlValue = data.optString(XorStringCodec._se_v1("").intern());
                                String tagValue = data.optString(XorStringCodec._se_v1("").intern());
                                long recvValue = data.optLong(XorStringCodec._se_v1("").intern());
                                long sentValue = data.optLong(XorStringCodec._se_v1("").intern());
                                long countValue = data.optLong(XorStringCodec._se_v1("").intern());
                                if (TextUtils.equals(host, urlValue) && TextUtils.equals(tagValue, type)) {
                                    data.put(XorStringCodec._se_v1("").intern(), recvValue + argUp);
                                    data.put(XorStringCodec._se_v1("").intern(), sentValue + argDown);
                                    data.put(XorStringCodec._se_v1("").intern(), countValue + calls);
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (!found) {
                            item.put(XorStringCodec._se_v1("").intern(), "");
                            item.put(XorStringCodec._se_v1("").intern(), "");
                            records.put(item);
                        }
                        root.put(XorStringCodec._se_v1("").intern(), records);
                        c.this.f_3 = root;
                        c.this.a(c.this.m, c.this.f_3);
                    }
                } catch (Throwable throwable) {
                    f.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + throwable.getMessage());
                }
            }
        });
    }

    public void a(String host, String type, long size) {
        cn.jiguang.aq.TrafficRecord report = new cn.jiguang.aq.TrafficRecord(m);
        report.setHost(host);
        report.setType(type);
        report.setReceived(size);
        report.setCount(1L);
        a(report);
    }

    public void a(boolean force) {
        if (!PrefsStore.get(m, Setting.boolOption03()).booleanValue()) {
            return;
        }
        if (!force && n != null) {
            return;
        }
        n = true;
        long remoteMax = PrefsStore.get(m, Setting.settingLongFromConstantA()).longValue();
        if (remoteMax > 0) {
            b_3 = remoteMax;
        }
        long remoteMaxSize = PrefsStore.get(m, Setting.settingLongFromConstantB()).longValue();
        if (remoteMaxSize > 0) {
            a_3 = remoteMaxSize;
        }
        long secondMax = PrefsStore.get(m, Setting.settingLongFromConstantC()).longValue();
        if (secondMax > 0) {
            d_3 = secondMax;
        }
        long secondMaxSize = PrefsStore.get(m, Setting.settingLongFromConstantD()).longValue();
        if (secondMaxSize > 0) {
            c_3 = secondMaxSize;
        }
        String tag = XorStringCodec._se_v1("").intern();
        f.c(tag, XorStringCodec._se_v1("").intern() + b_3 + XorStringCodec._se_v1("").intern() + a_3);
        f.c(tag, XorStringCodec._se_v1("").intern() + d_3 + XorStringCodec._se_v1("").intern() + c_3);
        i_3 = PrefsStore.get(m, Setting.trafficCount()).longValue();
        g = PrefsStore.get(m, Setting.trafficDown()).longValue();
        h_3 = PrefsStore.get(m, Setting.trafficUp()).longValue();
        l = PrefsStore.get(m, Setting.trafficCount2()).longValue();
        j_2 = PrefsStore.get(m, Setting.trafficDown2()).longValue();
        k = PrefsStore.get(m, Setting.trafficUp2()).longValue();
        f.c(tag, XorStringCodec._se_v1("").intern() + i_3 + XorStringCodec._se_v1("").intern() + g + XorStringCodec._se_v1("").intern() + h_3);
        f.c(tag, XorStringCodec._se_v1("").intern() + l + XorStringCodec._se_v1("").intern() + j_2 + XorStringCodec._se_v1("").intern() + k);
        h();
        c();
    }

    public boolean a(Context context) {
        if (!PrefsStore.get(m, Setting.boolOption03()).booleanValue()) {
            return true;
        }
        h();
        String suffix = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        if (i_3 > b_3) {
            f.i(tag, XorStringCodec._se_v1("").intern() + b_3 + suffix);
            return false;
        }
        if (h_3 + g > a_3) {
            f.i(tag, XorStringCodec._se_v1("").intern() + a_3 + suffix);
            return false;
        }
        return true;
    }

    public void b() {
        long lastUpload = PrefsStore.get(m, Setting.trafficUploadTime()).longValue();
        if (0L == lastUpload) {
            lastUpload = System.currentTimeMillis();
            PrefsStore.put(m, Setting.trafficUploadTime().setValue(Long.valueOf(lastUpload)));
        }
        String info = XorStringCodec._se_v1("").intern() + lastUpload + XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        f.c(tag, info);
        long now = System.currentTimeMillis();
        f.c(tag, XorStringCodec._se_v1("").intern() + now);
        if (now - lastUpload < (24 * 3600 * 1000)) {
            f.c(tag, XorStringCodec._se_v1("").intern());
        } else {
            f.c(tag, XorStringCodec._se_v1("").intern());
            d();
        }
    }

    public void b(String restored) {
        String prefix = XorStringCodec._se_v1("").intern();
        try {
            JSONObject data = new JSONObject(restored);
            f.i(XorStringCodec._se_v1("").intern(), prefix + data);
            long req = data.optLong(XorStringCodec._se_v1("").intern());
            if (req > 0) {
                i_3 = req;
            }
            long up = data.optLong(XorStringCodec._se_v1("").intern());
            if (up > 0) {
                h_3 = up;
            }
            long down = data.optLong(XorStringCodec._se_v1("").intern());
            if (down > 0) {
                g = down;
            }
            long max = data.optLong(XorStringCodec._se_v1("").intern());
            if (max > 0) {
                b_3 = max;
            }
            long maxBytes2 = data.optLong(XorStringCodec._se_v1("").intern());
            if (maxBytes2 > 0) {
                a_3 = maxBytes2;
            }
            long secondReq = data.optLong(XorStringCodec._se_v1("").intern());
            if (secondReq > 0) {
                l = secondReq;
            }
            long secondUp = data.optLong(XorStringCodec._se_v1("").intern());
            if (secondUp > 0) {
                k = secondUp;
            }
            long secondDown = data.optLong(XorStringCodec._se_v1("").intern());
            if (secondDown > 0) {
                j_2 = secondDown;
            }
            long secondMax = data.optLong(XorStringCodec._se_v1("").intern());
            if (secondMax > 0) {
                d_3 = secondMax;
            }
            long secondMaxBytes = data.optLong(XorStringCodec._se_v1("").intern());
            if (secondMaxBytes > 0) {
                c_3 = secondMaxBytes;
            }
        } catch (Throwable thr) {
        }
    }

    public void b(String host, String type, long size) {
        cn.jiguang.aq.TrafficRecord report = new cn.jiguang.aq.TrafficRecord(m);
        report.setHost(host);
        report.setType(type);
        report.setSent(size);
        report.setCount(1L);
        a(report);
    }

    public boolean b(Context context) {
        if (!PrefsStore.get(m, Setting.boolOption03()).booleanValue()) {
            return true;
        }
        h();
        String tag = XorStringCodec._se_v1("").intern();
        String suffix = XorStringCodec._se_v1("").intern();
        String message;
        if (l > d_3) {
            message = XorStringCodec._se_v1("").intern() + d_3 + suffix;
            f.i(tag, message);
            cn.jiguang.probe.SessionManager.ReportSender.sendReport(context, 1409, message);
            return false;
        }
        if (k + j_2 > c_3) {
            message = XorStringCodec._se_v1("").intern() + c_3 + suffix;
            f.i(tag, message);
            cn.jiguang.probe.SessionManager.ReportSender.sendReport(context, 1410, message);
            return false;
        }
        return true;
    }

    // outside the main process, hands the counters and limits on as JSON
    public void c() {
        String prefix = XorStringCodec._se_v1("").intern();
        try {
            if (m.getPackageName().equals(cn.jiguang.aw.a.a(m))) {
                return;
            }
            JSONObject data = new JSONObject();
            data.put(XorStringCodec._se_v1("").intern(), i_3);
            data.put(XorStringCodec._se_v1("").intern(), h_3);
            data.put(XorStringCodec._se_v1("").intern(), g);
            data.put(XorStringCodec._se_v1("").intern(), b_3);
            data.put(XorStringCodec._se_v1("").intern(), a_3);
            data.put(XorStringCodec._se_v1("").intern(), l);
            data.put(XorStringCodec._se_v1("").intern(), k);
            data.put(XorStringCodec._se_v1("").intern(), j_2);
            data.put(XorStringCodec._se_v1("").intern(), d_3);
            data.put(XorStringCodec._se_v1("").intern(), c_3);
            f.i(XorStringCodec._se_v1("").intern(), prefix + data);
            cn.jiguang.aw.a.b(m, e, data.toString());
        } catch (Throwable thr) {
        }
    }

    public void c(String host, String type, long size) {
        cn.jiguang.aq.TrafficRecord report = new cn.jiguang.aq.TrafficRecord(m);
        report.setHost(host);
        report.setType(type);
        report.setReceived(size);
        a(report);
    }

    private static final class a {
        private static final c a = new c();
    }
}
