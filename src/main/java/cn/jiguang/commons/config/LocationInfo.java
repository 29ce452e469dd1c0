package cn.jiguang.commons.config;

/** A location fix as this part keeps it (cached, saved and handed to callbacks). */
public final class LocationInfo {
    public double latitude;
    public double longitude;
    public double accuracy;
    public double bearing;
    public double speed;
    public double altitude;
    public String provider;
    public long time;
    public long receivedTime;
    public boolean fromMockProvider;
}
