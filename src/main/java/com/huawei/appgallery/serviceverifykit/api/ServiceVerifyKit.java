/*
 * Lets a caller describe a target component by intent and kind, list acceptable certificate
 * digests per package, and give a preferred-package list, then ask for one package name.
 * genVerifiedPackageName hands this configuration to ServiceVerifier, which returns the packages
 * that pass; these are sorted and the top one is taken. Setters only store values, so they may be
 * called in any order before that final call, and each call to it runs a fresh verification.
 */
package com.huawei.appgallery.serviceverifykit.api;

import android.content.Context;
import android.content.Intent;

import com.huawei.appgallery.serviceverifykit.core.ServiceVerifier;
import com.huawei.appgallery.serviceverifykit.model.VerifyResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the verified package that provides a component: built with the component, the known
 * package signatures and the preferred packages.
 */
public class ServiceVerifyKit {

    /**
     * A key and value pair; the builder passes the verifier an empty list of these.
     */
    public static class CheckItem {
        private final String key;
        private final String value;

        public CheckItem(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public static class Builder {
        public enum ComponentType {
            ACTIVITY,
            SERVICE,
            BROADCAST
        }

        private Context context;
        private Intent intent;
        private ComponentType componentType;
        /**
         * Maps each package name to every digest added for it, in the order added.
         */
        private final Map<String, String[]> signatures = new HashMap<>();
        /**
         * Maps each package name to a version value; addLegacyInfo puts 0 for new packages.
         */
        private final Map<String, Integer> versions = new HashMap<>();
        /**
         * setPreferredPkgs replaces this list by reference rather than copying it.
         */
        private List<String> preferredPkgs = new ArrayList<>();

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTargetComponent(Intent intent, ComponentType componentType) {
            this.intent = intent;
            this.componentType = componentType;
            return this;
        }

        public Builder setPreferredPkgs(List<String> preferredPkgs) {
            this.preferredPkgs = preferredPkgs;
            return this;
        }

        /**
         * Accepts the package when its signing certificate digest is the given one.
         */
        public Builder addLegacyInfo(String packageName, String signature) {
            // Each call appends, so one package can collect several digests, and a repeated digest
            // is stored twice.
            String[] known = signatures.get(packageName);
            String[] all;
            if (known == null) {
                all = new String[] {signature};
            } else {
                all = new String[known.length + 1];
                System.arraycopy(known, 0, all, 0, known.length);
                all[known.length] = signature;
            }
            signatures.put(packageName, all);
            // Keeps any version already set for the package instead of resetting it to 0.
            if (!versions.containsKey(packageName)) {
                versions.put(packageName, 0);
            }
            return this;
        }

        /**
         * The best verified package: a preferred one first, then by matched checks, maker and
         * priority; null when none passes.
         */
        public String genVerifiedPackageName() {
            ServiceVerifier verifier = new ServiceVerifier(context);
            // A null intent gives a null action; the intent itself is still passed on.
            String action = intent == null ? null : intent.getAction();
            // Only the context, action, digests, versions, preferred list, intent and component
            // type are set; every other slot gets null, 0 or an empty list.
            verifier.setConfig(action, null, null, null, null, signatures, versions, 0, preferredPkgs,
                    new ArrayList<CheckItem>(), 0, null, null, intent, componentType);
            List<VerifyResult> results = verifier.getVerifiedServices();
            if (results == null || results.isEmpty()) {
                return null;
            }
            // Sorts descending on each field in turn, so higher values come first. A result with
            // whitelist match 1 beats one with 0 before check results are compared; ties fall
            // through to check result, maker match, then priority.
            Collections.sort(results, new Comparator<VerifyResult>() {
                @Override
                public int compare(VerifyResult a, VerifyResult b) {
                    if (a.getWhitelistMatch() != b.getWhitelistMatch()) {
                        return b.getWhitelistMatch() - a.getWhitelistMatch();
                    }
                    if (a.getCheckResult() != b.getCheckResult()) {
                        return b.getCheckResult() - a.getCheckResult();
                    }
                    if (a.getManufacturerMatch() != b.getManufacturerMatch()) {
                        return b.getManufacturerMatch() - a.getManufacturerMatch();
                    }
                    return b.getPriority() - a.getPriority();
                }
            });
            return results.get(0).getPackageName();
        }
    }
}
