package com.huawei.hms.framework.network.grs.g.l;

import java.util.List;

/**
 * The lookup servers: their URLs, the path of the primary and of the backup request and the
 * time allowed for a whole lookup in seconds.
 */
public class d {
    private List<String> a;
    private String b;
    private String c;
    private int d = 10;

    public List<String> a() {
        return a;
    }

    public void a(List<String> urls) {
        this.a = urls;
    }

    public String b() {
        return b;
    }

    public void b(String backupPath) {
        this.b = backupPath;
    }

    public String c() {
        return c;
    }

    public void a(String primaryPathFormat) {
        this.c = primaryPathFormat;
    }

    public int d() {
        return d;
    }

    public void a(int timeoutSeconds) {
        this.d = timeoutSeconds;
    }
}
