package cn.jiguang.config3;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.jiguang.config2.ReportConfig;

// The report configuration in force: the defaults of ReportConfig with the peer URLs the server sent.
public class ConfigFetcher {
    private static volatile List<String> urls = new ArrayList<>();

    public static void setUrls(List<String> list) {
        urls = list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    public static ReportConfig getConfig(Context context) {
        ReportConfig config = new ReportConfig();
        config.whitelist = new ArrayList<>(urls);
        config.strictMode = !urls.isEmpty();
        return config;
    }
}
