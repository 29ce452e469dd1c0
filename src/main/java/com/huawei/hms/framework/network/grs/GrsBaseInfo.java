package com.huawei.hms.framework.network.grs;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.framework.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The parameters an address lookup is made for: the app name and the service, registration
 * and issue countries.
 */
public class GrsBaseInfo {
    private String appName;
    private String serCountry;
    private String regCountry;
    private String issueCountry;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSerCountry() {
        return serCountry;
    }

    public void setSerCountry(String serCountry) {
        this.serCountry = serCountry;
    }

    public String getRegCountry() {
        return regCountry;
    }

    public void setRegCountry(String regCountry) {
        this.regCountry = regCountry;
    }

    public String getIssueCountry() {
        return issueCountry;
    }

    public void setIssueCountry(String issueCountry) {
        this.issueCountry = issueCountry;
    }

    /**
     * Query string of the lookup: name=value pairs of the set parameters joined by '&amp;'.
     *
     * @param encode URL-encode the values
     * @param anonymize mask the values (for logs)
     * @param name the app name to send
     */
    public String getGrsReqParamJoint(boolean encode, boolean anonymize, String name, Context context) {
        StringBuilder sb = new StringBuilder();
        append(sb, "appName", name, encode, anonymize);
        append(sb, "serCountry", serCountry, encode, anonymize);
        append(sb, "regCountry", regCountry, encode, anonymize);
        append(sb, "issueCountry", issueCountry, encode, anonymize);
        return sb.toString();
    }

    /**
     * Key under which the results of a lookup with these parameters are kept.
     *
     * @param anonymize mask the values (for logs)
     * @param withPackage prefix the key with the package name of the context
     */
    public String getGrsParasKey(boolean anonymize, boolean withPackage, Context context) {
        String joint = getGrsReqParamJoint(false, anonymize, appName, context);
        if (withPackage && context != null) {
            return context.getPackageName() + '&' + joint;
        }
        return joint;
    }

    private static void append(StringBuilder sb, String key, String value, boolean encode, boolean anonymize) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (anonymize) {
            value = StringUtils.anonymizeMessage(value);
        } else if (encode) {
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return;
            }
        }
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(key).append('=').append(value);
    }
}
