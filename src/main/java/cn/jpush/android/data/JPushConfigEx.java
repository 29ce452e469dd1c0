/*
 * Adds per-manufacturer channel credentials to the start configuration. Each one is a plain string
 * with a getter and a setter and no checks, so an unset credential stays null. Setting one
 * channel's field fills no other field.
 */
package cn.jpush.android.data;

// The start configuration with the phone makers' channel ids and keys.
public class JPushConfigEx extends JPushConfig {
    /**
     * Kept fixed, so a serialized instance still reads back after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String mzAppId;
    private String mzAppKey;
    private String oppoAppKey;
    private String oppoAppId;
    private String oppoAppSecret;
    private String xmAppId;
    private String xmAppKey;
    private String vivoAppKey;
    private String vivoAppId;
    private String hwAppId;
    private String honorAppId;

    /**
     * Leaves every field null, the app key included.
     */
    public JPushConfigEx() {
    }

    /**
     * Copies only the app key from the given config; a null config gives an instance with every
     * field null. Passing a JPushConfigEx copies none of its channel fields, only its app key.
     */
    public JPushConfigEx(JPushConfig config) {
        if (config != null) {
            setjAppKey(config.getjAppKey());
        }
    }

    public String getMzAppId() {
        return mzAppId;
    }

    public void setMzAppId(String mzAppId) {
        this.mzAppId = mzAppId;
    }

    public String getMzAppKey() {
        return mzAppKey;
    }

    public void setMzAppKey(String mzAppKey) {
        this.mzAppKey = mzAppKey;
    }

    public String getOppoAppKey() {
        return oppoAppKey;
    }

    public void setOppoAppKey(String oppoAppKey) {
        this.oppoAppKey = oppoAppKey;
    }

    public String getOppoAppId() {
        return oppoAppId;
    }

    public void setOppoAppId(String oppoAppId) {
        this.oppoAppId = oppoAppId;
    }

    public String getOppoAppSecret() {
        return oppoAppSecret;
    }

    public void setOppoAppSecret(String oppoAppSecret) {
        this.oppoAppSecret = oppoAppSecret;
    }

    public String getXmAppId() {
        return xmAppId;
    }

    public void setXmAppId(String xmAppId) {
        this.xmAppId = xmAppId;
    }

    public String getXmAppKey() {
        return xmAppKey;
    }

    public void setXmAppKey(String xmAppKey) {
        this.xmAppKey = xmAppKey;
    }

    public String getVivoAppKey() {
        return vivoAppKey;
    }

    public void setVivoAppKey(String vivoAppKey) {
        this.vivoAppKey = vivoAppKey;
    }

    public String getVivoAppId() {
        return vivoAppId;
    }

    public void setVivoAppId(String vivoAppId) {
        this.vivoAppId = vivoAppId;
    }

    public String getHwAppId() {
        return hwAppId;
    }

    public void setHwAppId(String hwAppId) {
        this.hwAppId = hwAppId;
    }

    public String getHonorAppId() {
        return honorAppId;
    }

    public void setHonorAppId(String honorAppId) {
        this.honorAppId = honorAppId;
    }
}
