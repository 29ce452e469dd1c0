/*
 * Immutable-style reporting settings: an on/off switch, separate event and perf switches, a cache
 * size limit and upload intervals for the two report kinds. Callers fill a Builder and call build,
 * and the private constructor swaps defaults in for any builder value left unset. toString prints
 * every setting.
 */
package com.xiaomi.stats.report;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;


public final class ReportConfig {
  public boolean enabled = true;
  
  public boolean eventEnabled = false;
  
  public boolean perfEnabled = false;
  
  public long maxFileSize = 1048576L;
  
  /**
   * Treated as seconds by the upload schedulers, so 86400 is one day.
   */
  public long eventUploadInterval = 86400L;
  
  public long perfUploadInterval = 86400L;
  
  private String packageName;
  
  private ReportConfig() {
  }
  
  /**
   * Builder flags are tri-state ints (-1 unset, 0 false, 1 true), and the numeric fields use -1
   * for unset.
   */
  private ReportConfig(Context context, Builder builder) {
    // Only an explicit false turns reporting off; an unset flag (-1) counts as enabled.
    if (builder.enabled == 0) {
      this.enabled = false;
    } else {
      this.enabled = true;
    } 
    // An empty or null package name falls back to the context's own package.
    if (!TextUtils.isEmpty(builder.packageName)) {
      this.packageName = builder.packageName;
    } else {
      this.packageName = context.getPackageName();
    } 
    // Zero and positive values are kept; -1, or any smaller value, falls back to 1048576.
    if (builder.maxFileSize > -1L) {
      this.maxFileSize = builder.maxFileSize;
    } else {
      this.maxFileSize = 1048576L;
    } 
    if (builder.eventUploadInterval > -1L) {
      this.eventUploadInterval = builder.eventUploadInterval;
    } else {
      this.eventUploadInterval = 86400L;
    } 
    if (builder.perfUploadInterval > -1L) {
      this.perfUploadInterval = builder.perfUploadInterval;
    } else {
      this.perfUploadInterval = 86400L;
    } 
    // This is just a check for 1, so an unset event flag (-1) means disabled, the reverse of the
    // enabled default.
    if (builder.eventEnabled != 0 && builder.eventEnabled == 1) {
      this.eventEnabled = true;
    } else {
      this.eventEnabled = false;
    } 
    if (builder.perfEnabled != 0 && builder.perfEnabled == 1) {
      this.perfEnabled = true;
    } else {
      this.perfEnabled = false;
    } 
  }
  
  @Override
  public final String toString() {
    return(new StringBuilder())
      .append(XorStringCodec.xorTransform("")
        .intern())
      .append(this.enabled)
      .append(XorStringCodec.xorTransform("")
        .intern())
      .append(this.packageName)
      .append(XorStringCodec.xorTransform("")
        .intern())
      .append(this.maxFileSize)
      .append(XorStringCodec.xorTransform("")
        .intern())
      .append(this.eventEnabled)
      .append(XorStringCodec.xorTransform("")
        .intern())
      .append(this.perfEnabled)
      .append(XorStringCodec.xorTransform("")
        .intern())
      .append(this.eventUploadInterval)
      .append(XorStringCodec.xorTransform("")
        .intern())
      .append(this.perfUploadInterval)
      .append('}')
      .toString();
  }
  
  /**
   * Collects settings before construction; the flags stay at -1 until a setter records 1 or 0, and
   * that is how the constructor tells an unset flag from an explicit one.
   */
  public static final class Builder {
    int enabled = -1;
    
    int eventEnabled = -1;
    
    int perfEnabled = -1;
    
    public String packageName = null;
    
    public long maxFileSize = -1L;
    
    public long eventUploadInterval = -1L;
    
    public long perfUploadInterval = -1L;
    
    public final Builder setEnabled(boolean enabled) {
      this.enabled = enabled ? 1 : 0;
      return this;
    }
    
    public final Builder setEventEnabled(boolean enabled) {
      this.eventEnabled = enabled ? 1 : 0;
      return this;
    }
    
    public final Builder setPerfEnabled(boolean enabled) {
      this.perfEnabled = enabled ? 1 : 0;
      return this;
    }
    
    public final ReportConfig build(Context context) {
      return new ReportConfig(context, this);
    }
  }
}
