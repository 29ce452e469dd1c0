package cn.jiguang.commons.config;

import android.net.wifi.ScanResult;

import java.util.Comparator;

/** Orders Wi-Fi scan results by signal level, strongest first. */
final class SignalComparator implements Comparator<ScanResult> {
    @Override
    public final int compare(ScanResult a, ScanResult b) {
        return Integer.compare(b.level, a.level);
    }
}
