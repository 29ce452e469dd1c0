package com.vivo.push.tags;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.ArrayList;

/**
 * Holds the application tags.
 */
public final class TagStore {

    /** tags */
    private ArrayList<String> tags = null;

    /**
     * constructor
     */
    private TagStore() {
        tags = new ArrayList<String>();
    }

    /**
     * @return TagStore instance
     */
    public static TagStore getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * @return a defensive copy of the tags collection
     */
    public final ArrayList<String> getTags() {
        return new ArrayList<String>(tags);
    }

    /**
     * @return whether the tags collection is non-empty
     */
    public final boolean hasTags() {
        return tags != null && tags.size() != 0;
    }

    private static String[] lookupStrings;
    private static final class InstanceHolder {
        private static TagStore instance = new TagStore();
    }
    static {
        lookupStrings = new String[]{XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern()};

    }
}
