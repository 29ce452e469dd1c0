package com.huawei.agconnect.config.a;

import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.agconnect.AGCRoutePolicy;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * A utility class that contains some util methods.
 *
 */
public final class ConfigUtils {
    /**
     * Resolves the route or region.
     *
     * @param route route code.
     * @param region region value.
     * @return a {@link AGCRoutePolicy} object. If the route or region cannot be identified, unknown is returned.
     */
    public static AGCRoutePolicy getRoutePolicy(String route, String region) {
        if (route != null) {
            int index = -1;
            switch (route.hashCode()) {
                case 2155:
                    if (route.equals(XorStringCodec._se_v1("").intern())) {
                        index = 0;
                    }
                    break;
                case 2177:
                    if (route.equals(XorStringCodec._se_v1("").intern())) {
                        index = 1;
                    }
                    break;
                case 2627:
                    if (route.equals(XorStringCodec._se_v1("").intern())) {
                        index = 2;
                    }
                    break;
                case 2644:
                    if (route.equals(XorStringCodec._se_v1("").intern())) {
                        index = 3;
                    }
                    break;
                default:
                    break;
            }
            switch (index) {
                case 0:
                    return AGCRoutePolicy.CHINA;
                case 1:
                    return AGCRoutePolicy.GERMANY;
                case 2:
                    return AGCRoutePolicy.RUSSIA;
                case 3:
                    return AGCRoutePolicy.SINGAPORE;
                default:
                    break;
            }
        }
        if (region != null) {
            if (region.contains(XorStringCodec._se_v1("")
                    .intern())) {
                return AGCRoutePolicy.CHINA;
            }
            if (region.contains(XorStringCodec._se_v1("")
                    .intern())) {
                return AGCRoutePolicy.GERMANY;
            }
            if (region.contains(XorStringCodec._se_v1("")
                    .intern())) {
                return AGCRoutePolicy.RUSSIA;
            }
            if (region.contains(XorStringCodec._se_v1("")
                    .intern())) {
                return AGCRoutePolicy.SINGAPORE;
            }
        }
        return AGCRoutePolicy.UNKNOWN;
    }

    /**
     * Obtains string data from an input stream.
     *
     * @param inputStream input stream for reading.
     * @param encoding encoding of the string to be read.
     * @return the string read from the input stream.
     * @throws UnsupportedEncodingException An exception occurs when the encoding format is unsupported.
     * @throws IOException An I/O exception occurs.
     */
    public static String readString(InputStream inputStream, String encoding) throws UnsupportedEncodingException, IOException {
        StringWriter sw = new StringWriter();
        copy(new InputStreamReader(inputStream, encoding), sw);
        return sw.toString();
    }

    /**
     * Removes the leading slash (/) characters of a string and prepends a fixed prefix.
     *
     * @param s string from which the leading slash (/) characters are removed.
     * @return the prefix followed by the string without its leading slash (/) characters.
     */
    public static String normalizeKey(String s) {
        int i = 0;
        // Skip the leading slashes.
        for (int l = s.length(); i < l && s.charAt(i) == '/'; i++) { }
        return XorStringCodec._se_v1("").intern() + s.substring(i);
    }

    /**
     * Processes all keys in a map with {@link #normalizeKey(String)} and returns a new map object.
     *
     * @param source map object whose keys are processed.
     * @return map with the processed keys and the original values.
     */
    public static Map<String, String> normalizeKeys(Map<String, String> source) {
        Map<String, String> target = new HashMap<>();
        for (Map.Entry<String, String> entry : source.entrySet()) {
            target.put(normalizeKey(entry.getKey()), entry.getValue());
        }
        return target;
    }

    /**
     * Silently closes resources.
     *
     * @param c resources that can be silently closed.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException exception) {
                Log.e(XorStringCodec._se_v1("").intern(),
                        XorStringCodec._se_v1("")
                        .intern());
            }
        }
    }

    /**
     * Copies data from one Reader to another Writer according to an allocated buffer.
     *
     * @param reader reader to be read.
     * @param writer writer to be written.
     * @throws IOException An I/O exception occurs when reading and writing data.
     */
    public static void copy(Reader reader, Writer writer) throws IOException {
        final int defaultBufferSize = 4096;
        copy(reader, writer, new char[defaultBufferSize]);
    }

    /**
     * Copies data from one Reader to another Writer according to an allocated buffer.
     *
     * @param reader reader to be read.
     * @param writer writer to be written
     * @param buffer A character array
     * @throws IOException An I/O exception occurs when reading and writing data.
     */
    public static void copy(Reader reader, Writer writer, char[] buffer) throws IOException {
        int numRead;
        while (-1 != (numRead = reader.read(buffer))) {
            writer.write(buffer, 0, numRead);
        }
    }
}
