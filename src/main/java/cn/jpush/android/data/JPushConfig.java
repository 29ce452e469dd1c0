package cn.jpush.android.data;

import java.io.Serializable;

// What a host app hands to init: its app key (when not read from its meta-data).
public class JPushConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private String jAppKey;

    public String getjAppKey() {
        return jAppKey;
    }

    public void setjAppKey(String jAppKey) {
        this.jAppKey = jAppKey;
    }
}
