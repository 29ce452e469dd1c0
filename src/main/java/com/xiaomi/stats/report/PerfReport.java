/*
 * Performance report: it adds a type, a count and a duration to the base JSON. If base
 * serialization fails, it returns null.
 */
package com.xiaomi.stats.report;

import apkmanager.stringen.v1.XorStringCodec;

import com.xiaomi.channel.commonutils.logger.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class PerfReport extends BaseReport {
  public int type;
  
  /**
   * Both count and duration default to -1 and keep that value unless the caller sets them.
   */
  public long count = -1L;
  
  public long duration = -1L;
  
  @Override
  public final JSONObject toJson() {
    try {
      JSONObject json = super.toJson();
      if (json == null)
        return null; 
      json.put(XorStringCodec.xorTransform("")
          .intern(), this.type);
      json.put(XorStringCodec.xorTransform("")
          .intern(), this.count);
      json.put(XorStringCodec.xorTransform("")
          .intern(), this.duration);
      return json;
    } catch (JSONException e) {
      PushLog.log(e);
      return null;
    } 
  }
  
  @Override
  public final String toJsonString() {
    return super.toJsonString();
  }
}
