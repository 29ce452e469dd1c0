/*
 * Extracts a 16-byte identifier, two 16-bit values and one signed byte from beacon-style
 * manufacturer data, and stores them as a SimpleInfo on the given ReportInfo. The data can come
 * from a platform ScanResult or from a raw advertising byte array. Both paths need the two-byte
 * marker 533, lay out the identifier as uppercase groups of 4, 2, 2, 2 and 6 bytes, and turn down
 * an identifier whose separator-free form matches a pattern. Each returns true only when it set
 * the network info. Errors are logged and become false instead of being thrown.
 */
package cn.jiguang.commons.config;

import android.bluetooth.le.ScanResult;

import apkmanager.stringen.v1.XorStringCodec;

/**
 * Beacon广播解析
 */
public final class BeaconParser {

    /**
     * Reads the manufacturer data stored under id 76. At least 23 bytes are needed: 2 marker
     * bytes, 16 identifier bytes, two 2-byte values and 1 rate byte.
     */
    public static boolean parseScanResult(ScanResult result, ReportInfo info) {
        String tag = XorStringCodec.xorTransform("").intern();

        byte[] data = null;
        try {
            if (result.getScanRecord() == null) {
                return false;
            }

            data = result.getScanRecord().getManufacturerSpecificData(76);
            if (data == null || data.length < 23) {
                return false;
            }

            // The marker is read big-endian, for example bytes 0x02 and 0x15 give 2*256+21 = 533.
            if (((data[0] & 255) << 8 | data[1] & 255) != 533) {
                return false;
            }

            SimpleInfo config = new SimpleInfo();
            StringBuilder builder = new StringBuilder();
            // bytes 2..17 hold the 16-byte identifier, grouped by separators
            for (int i = 2; i < 18; i++) {
                builder.append(String.format(XorStringCodec.xorTransform("").intern(), data[i]));
                // Putting separators after indexes 5, 7, 9 and 11 groups bytes 2..17 as 4, 2, 2, 2
                // and 6 bytes.
                if (i == 5 || i == 7 || i == 9 || i == 11) {
                    builder.append(XorStringCodec.xorTransform("").intern());
                }
            }

            String name = builder.toString().toUpperCase();
            // A name that matches the pattern is turned down before info is touched.
            if (name.replace(XorStringCodec.xorTransform("").intern(), "").matches(XorStringCodec.xorTransform("").intern())) {
                return false;
            }

            config.setName(name);
            // Read big-endian from bytes 18 and 19, so 0x01 and 0x02 give 258. The end value uses
            // bytes 20 and 21 in the same way.
            int start = (data[18] & 255) << 8 | data[19] & 255;
            config.setStart(start);
            int end = (data[20] & 255) << 8 | data[21] & 255;
            config.setEnd(end);
            // Kept as a signed byte, so 0xC5 is stored and logged as -59.
            byte rate = data[22];
            config.setRate(rate);
            info.setNetwork(config);
            Logger3.logDebug(tag, String.format(XorStringCodec.xorTransform("").intern(), name, start, end, (int) rate));
            return true;
        } catch (ArrayIndexOutOfBoundsException e) {
            // Logs the array length, or 0 when the manufacturer data was never read, and reports
            // failure.
            String message = String.format(XorStringCodec.xorTransform("").intern(), data != null ? data.length : 0, e.getMessage());
            Logger3.logWarnQuiet(tag, message);
            return false;
        } catch (Throwable e) {
            // Catches any other error, including a NullPointerException from a null info, and logs
            // its message.
            StringBuilder message = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(e.getMessage());
            Logger3.logWarnQuiet(tag, message.toString());
            return false;
        }
    }

    /**
     * Returns false without logging when data is null, shorter than 27 bytes, or info is null.
     */
    public static boolean parseRawBytes(byte[] data, ReportInfo info) {
        if (data != null && data.length >= 27 && info != null) {
            try {
                int offset = 0;
                // walk the advertising structures: each starts with its length byte
                while (offset < data.length - 1) {
                    int length = data[offset] & 255;
                    // A zero length, or a structure whose last byte would sit at or past the array
                    // end, stops the whole walk with false.
                    if (length == 0 || offset + length >= data.length) {
                        return false;
                    }

                    // Needs type byte 255 and a length of at least 26. The company id at offset+2
                    // and offset+3 is read low byte first, but the marker at offset+4 and offset+5
                    // is read high byte first.
                    if ((data[offset + 1] & 255) == 255 && length >= 26
                            && ((data[offset + 3] & 255) << 8 | data[offset + 2] & 255) == 76
                            && ((data[offset + 4] & 255) << 8 | data[offset + 5] & 255) == 533) {
                        byte[] idBytes = new byte[16];
                        System.arraycopy(data, offset + 6, idBytes, 0, 16);

                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < 16; i++) {
                            builder.append(String.format(XorStringCodec.xorTransform("").intern(), idBytes[i]));
                            // Separators after indexes 3, 5, 7 and 9 give the same 4-2-2-2-6
                            // layout as parseScanResult.
                            if (i == 3 || i == 5 || i == 7 || i == 9) {
                                builder.append(XorStringCodec.xorTransform("").intern());
                            }
                        }

                        String name = builder.toString().toUpperCase();
                        // A rejected name does not end the walk, so a later structure can still
                        // match.
                        if (!name.replace(XorStringCodec.xorTransform("").intern(), "").matches(XorStringCodec.xorTransform("").intern())) {
                            SimpleInfo config = new SimpleInfo();
                            config.setName(name);
                            config.setStart((data[offset + 22] & 255) << 8 | data[offset + 23] & 255);
                            int high = (data[offset + 24] & 255) << 8;
                            config.setEnd(255 & data[offset + 25] | high);
                            config.setRate(data[offset + 26]);
                            info.setNetwork(config);
                            return true;
                        }
                    }

                    // Steps past the length byte and the length bytes after it, so a 26-byte
                    // structure at offset 0 leads to offset 27.
                    offset += length + 1;
                }
                return false;
            } catch (Throwable e) {
                // Logs the thrown error and falls through to false.
                StringBuilder message = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(e.getMessage());
                Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), message.toString());
            }
        }
        return false;
    }
}
