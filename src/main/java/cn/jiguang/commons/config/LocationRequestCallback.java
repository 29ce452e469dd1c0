package cn.jiguang.commons.config;

/** Receives the result of LocationProvider.requestLocation (null when no fix was had). */
public interface LocationRequestCallback {
    void onLocation(LocationInfo location);
}
