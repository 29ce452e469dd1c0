/*
 * A plain data holder for an id result, where each field has a getter and a setter.
 */
package com.zx.sdk.api;

public class ZXID {
    private String value;
    private String version;
    /**
     * A long value, while the other fields are strings except ot, which is an int.
     */
    private long expiredTime;
    private String aids;
    private String tags;
    private String openid;
    private int ot;
    private String taid;

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public long getExpiredTime() { return expiredTime; }
    public void setExpiredTime(long expiredTime) { this.expiredTime = expiredTime; }
    public String getAids() { return aids; }
    public void setAids(String aids) { this.aids = aids; }
    public String getTags() { return tags; }
    public void setTags(String tags) { this.tags = tags; }
    public String getOpenid() { return openid; }
    public void setOpenid(String openid) { this.openid = openid; }
    /**
     * The accessors for ot are named getOT and setOT, in upper case.
     */
    public int getOT() { return ot; }
    public void setOT(int ot) { this.ot = ot; }
    public String getTaid() { return taid; }
    public void setTaid(String taid) { this.taid = taid; }
}
