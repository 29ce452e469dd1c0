/*
 * Base report: it holds the fields common to every statistics report and turns them into a JSON
 * object keyed by fixed strings. Subclasses call toJson through super and then add their own keys,
 * and toJsonString turns the result into text. The OS version and device model are captured once
 * per instance, when it is built.
 */
package com.xiaomi.stats.report;

import android.os.Build;

import apkmanager.stringen.v1.XorStringCodec;

import com.xiaomi.channel.commonutils.logger.PushLog;
import com.xiaomi.push.BuildInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseReport {
  public int reportType;
  
  public int reportSubType;
  
  public String channel;
  
  /**
   * Built from the platform release and incremental build strings joined by a fixed separator, so
   * two devices with the same release but different builds give different values.
   */
  private String osVersion = (new StringBuilder()).append(Build.VERSION.RELEASE).append(XorStringCodec.xorTransform("")
      .intern()).append(Build.VERSION.INCREMENTAL).toString();
  
  private String deviceId = BuildInfo.getDeviceModel();
  
  public String packageName;
  
  public String processName;
  
  /**
   * Any JSONException is logged and turns into a null result, so every caller, including subclass
   * overrides, has to check for null before adding keys.
   */
  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put(XorStringCodec.xorTransform("")
          .intern(), this.reportType);
      json.put(XorStringCodec.xorTransform("")
          .intern(), this.reportSubType);
      json.put(XorStringCodec.xorTransform("")
          .intern(), this.channel);
      json.put(XorStringCodec.xorTransform("")
          .intern(), this.osVersion);
      json.put(XorStringCodec.xorTransform("")
          .intern(), this.deviceId);
      json.put(XorStringCodec.xorTransform("")
          .intern(), this.packageName);
      json.put(XorStringCodec.xorTransform("")
          .intern(), this.processName);
      return json;
    } catch (JSONException e) {
      PushLog.log(e);
      return null;
    } 
  }
  
  public String toJsonString() {
    JSONObject json = toJson();
    // A failed serialization comes back as an empty string rather than null.
    return (json == null) ? "" : json.toString();
  }
}
