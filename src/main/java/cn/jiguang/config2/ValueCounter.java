/*
 * Names a counter and holds a map from integer keys to integer counts; toString joins the name and
 * the map's text with two labels.
 */
package cn.jiguang.config2;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.HashMap;

/**
 * 计数器键值对
 */
public class ValueCounter {

    public String name;

    /**
     * The map is created empty with the object, so it is not null at first.
     */
    public HashMap<Integer, Integer> counts = new HashMap<>();

    @Override
    public String toString() {
        return XorStringCodec.xorTransform("").intern() + name
                + XorStringCodec.xorTransform("").intern() + counts;
    }
}
