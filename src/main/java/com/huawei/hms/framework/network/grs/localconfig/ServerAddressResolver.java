/*
 * Chooses a country value for GRS requests from a countrySource string. That string is either one
 * of two special values or a list of tokens. getServerAddress screens out empty input and the
 * special values. resolveCountry walks the tokens in order and takes the country that GrsBaseInfo
 * holds for the first recognised token. One token instead queries StoredAddressResolver.
 */
package com.huawei.hms.framework.network.grs.localconfig;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecryptor;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.config.GrsConfig;
import com.huawei.hms.framework.network.grs.g.StoredAddressResolver;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ServerAddressResolver {
    private static final String TAG = "";
    /**
     * Built from four add calls; tokens outside this unmodifiable set are skipped by
     * resolveCountry.
     */
    public static final Set<String> KNOWN_TOKENS = Collections.unmodifiableSet(new HashSet<String>(16) {
        {
            add(StringDecryptor._se_v1("").intern());
            add(StringDecryptor._se_v1("").intern());
            add(StringDecryptor._se_v1("").intern());
            add(StringDecryptor._se_v1("").intern());
        }
    });

    /**
     * A known token whose country is empty, or equals the excluded value, falls through to the
     * next token. For example, if the serCountry token comes first but getSerCountry is empty and
     * the regCountry token follows with a usable value, regCountry is returned.
     */
    private static String resolveCountry(Context context, GrsConfig grsConfig, String countrySource, GrsBaseInfo grsBaseInfo, boolean fetchFlag) {
        String serCountry = grsBaseInfo.getSerCountry();
        String regCountry = grsBaseInfo.getRegCountry();
        String issueCountry = grsBaseInfo.getIssueCountry();
        // The first known token with a usable country decides the result
        for (String token : countrySource.split(StringDecryptor._se_v1("").intern())) {
            if (KNOWN_TOKENS.contains(token.trim())) {
                boolean isSerToken = StringDecryptor._se_v1("").intern().equals(token.trim());
                String excludedCountry = StringDecryptor._se_v1("").intern();
                if (isSerToken && !TextUtils.isEmpty(serCountry) && !excludedCountry.equals(serCountry)) {
                    Logger.i(TAG, new StringBuilder(StringDecryptor._se_v1("").intern()).append(serCountry).toString());
                    return serCountry;
                } else if (StringDecryptor._se_v1("").intern().equals(token.trim()) && !TextUtils.isEmpty(regCountry) && !excludedCountry.equals(regCountry)) {
                    Logger.i(TAG, new StringBuilder(StringDecryptor._se_v1("").intern()).append(regCountry).toString());
                    return regCountry;
                } else if (StringDecryptor._se_v1("").intern().equals(token.trim()) && !TextUtils.isEmpty(issueCountry) && !excludedCountry.equals(issueCountry)) {
                    Logger.i(TAG, new StringBuilder(StringDecryptor._se_v1("").intern()).append(issueCountry).toString());
                    return issueCountry;
                } else if (StringDecryptor._se_v1("").intern().equals(token.trim())) {
                    serCountry = new StoredAddressResolver(context, grsConfig, grsBaseInfo).getAddress(fetchFlag);
                    Logger.i(TAG, new StringBuilder(StringDecryptor._se_v1("").intern()).append(serCountry).toString());
                    return serCountry;
                }
            }
        }
        // An empty string, unlike the null from getServerAddress, means the source was present but
        // no token produced a country.
        return "";
    }

    /**
     * Returns null for an empty source and a fixed constant for either special source value. Any
     * other source is resolved token by token and yields a country or an empty string.
     */
    public static String getServerAddress(Context context, GrsConfig grsConfig, String countrySource, GrsBaseInfo grsBaseInfo, boolean fetchFlag) {
        if (TextUtils.isEmpty(countrySource)) {
            Logger.w(TAG, StringDecryptor._se_v1("").intern());
            return null;
        } else if (StringDecryptor._se_v1("").intern().equals(countrySource) || StringDecryptor._se_v1("").intern().equals(countrySource)) {
            Logger.v(TAG, StringDecryptor._se_v1("").intern());
            return StringDecryptor._se_v1("").intern();
        } else {
            return resolveCountry(context, grsConfig, countrySource, grsBaseInfo, fetchFlag);
        }
    }
}
