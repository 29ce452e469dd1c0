/*
 * Event report: it extends the base report with an identifier, a timestamp, an event code and
 * free-form content, and appends them to the base JSON. If the base serialization fails, it
 * returns null without adding anything.
 */
package com.xiaomi.stats.report;

import apkmanager.stringen.v1.XorStringCodec;

import com.xiaomi.channel.commonutils.logger.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventReport extends BaseReport {
  public String randomId;
  
  public long timestamp;
  
  public int eventCode;
  
  public String content;
  
  @Override
  public final JSONObject toJson() {
    try {
      JSONObject json = super.toJson();
      if (json == null)
        return null; 
      json.put(XorStringCodec.xorTransform("")
          .intern(), this.randomId);
      json.put(XorStringCodec.xorTransform("")
          .intern(), this.eventCode);
      json.put(XorStringCodec.xorTransform("")
          .intern(), this.timestamp);
      // A null content is written as an empty string, so the key is always present in the output.
      json.put(XorStringCodec.xorTransform("")
          .intern(), (this.content == null) ? "" : this.content);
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
