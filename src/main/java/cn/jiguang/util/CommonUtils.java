/*
 * Static helpers for networking and storage work: date checks in the device's default time zone,
 * Base64 and GZIP conversion of strings and byte arrays, zipping a file or directory tree, and
 * reordering of host, address and endpoint collections. The reordering methods partition their
 * input in place and keep the relative order within each group. Two of them do nothing unless
 * AppState.isEnabled(context) is true. Stream helpers send cleanup through closeQuietly, so close
 * failures never reach callers, while read and write failures still propagate as IOException.
 */
package cn.jiguang.util;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.probe.Endpoint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 公共工具类
 * 提供各种通用功能方法
 */
public class CommonUtils {

    private static final Object lock = new Object();

    /**
     * 日期格式化器的线程安全缓存
     */
    private static ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>> dateFormatCache
            = new ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>>();

    /**
     * 获取今天的开始时间戳（0:00:00.000）
     * @return 今天开始时间的毫秒时间戳
     */
    public static long getTodayStartMillis() {
        long currentTime = System.currentTimeMillis();

        // Calendar.getInstance uses the default time zone, so the result is local midnight, and
        // the same instant can give different values on devices in different zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Base64解码
     * @param encodedStr 编码的字符串
     * @return 解码后的字符串
     */

    public static String decodeBase64(String encodedStr) {
        // Both the input's bytes and the decoded text go through the platform default charset;
        // malformed Base64 makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(encodedStr.getBytes(), Base64.NO_WRAP));
    }

    /**
     * 在应用启用时将匹配的项移到前面
     * @param context 上下文
     * @param items 项目集合
     * @return 重新排序后的集合
     */
    public static LinkedHashSet<String> moveMatchingFirst(Context context,
                                                          LinkedHashSet<String> items) {
        // When the app state is disabled the set comes back untouched; otherwise the same set
        // instance is reordered, not a copy.
        if (AppState.isEnabled(context)) {
            List<String> matching = new ArrayList<String>();
            List<String> nonMatching = new ArrayList<String>();

            // Stable partition: items containing the marker string from XorStringCodec._se_v1 go
            // first. For A, B, C where only B contains it, the result is B, A, C.
            for (String item : items) {
                if (item.contains(XorStringCodec._se_v1("")
                        .intern())) {
                    matching.add(item);
                } else {
                    nonMatching.add(item);
                }
            }

            // Clearing and re-adding is how the LinkedHashSet gets a new iteration order, since it
            // keeps insertion order and has no in-place move.
            items.clear();
            items.addAll(matching);
            items.addAll(nonMatching);
        }

        return items;
    }

    /**
     * 将IPv6地址排在前面
     * @param context 上下文
     * @param addresses 地址列表
     * @return 重新排序后的地址列表
     */
    public static LinkedList<InetAddress> sortIpv6First(Context context,
                                                        LinkedList<InetAddress> addresses) {
        if (!AppState.isEnabled(context)) {
            return addresses;
        }

        LinkedList<InetAddress> ipv6List = new LinkedList<InetAddress>();
        LinkedList<InetAddress> ipv4List = new LinkedList<InetAddress>();

        // Addresses that are neither Inet6Address nor Inet4Address, null entries included, fall
        // through both branches and are not put back after the clear below.
        for (InetAddress address : addresses) {
            if (address instanceof Inet6Address) {
                ipv6List.add(address);
            } else if (address instanceof Inet4Address) {
                ipv4List.add(address);
            }
        }

        // The caller's list is rewritten in place: all IPv6 entries first, then IPv4, each group
        // in its original order.
        addresses.clear();
        addresses.addAll(ipv6List);
        addresses.addAll(ipv4List);
        return addresses;
    }

    /**
     * 随机打乱集合中的元素
     * @param items 项目集合
     * @return 打乱后的集合
     */
    public static <T> LinkedList<T> shuffle(Collection<T> items) {
        // Always returns a new list and never modifies the input; a null input gives an empty
        // list.
        LinkedList<T> result = new LinkedList<T>();
        int size = items != null ? items.size() : 0;
        if (size == 0) {
            return result;
        }

        if (size == 1) {
            result.addAll(items);

            return result;
        }

        // Inside-out shuffle: the k-th item is inserted at a random slot among the k positions of
        // the growing list, which gives each ordering an equal chance. For the third item, index
        // is 3 and nextInt(3) yields 0, 1 or 2, which places it before, between or after the two
        // items already present.
        SecureRandom random = new SecureRandom();

        int index = 0;
        for (T item : items) {
            index++;
            result.add(random.nextInt(index), item);
        }

        return result;
    }

    /**
     * 将包含特定内容的端点排在前面
     * @param endpoints 端点列表
     * @return 重新排序后的端点列表
     */
    public static List<Endpoint> sortMatchingFirst(List<Endpoint> endpoints) {
        // Unlike moveMatchingFirst there is no AppState check, and the marker string is tested
        // against each Endpoint's host. The passed list itself is cleared and refilled, so it must
        // be mutable.
        List<Endpoint> matching = new ArrayList<Endpoint>();
        List<Endpoint> nonMatching = new ArrayList<Endpoint>();

        for (int i = 0; i < endpoints.size(); i++) {
            Endpoint endpoint = endpoints.get(i);
            if (endpoint.host.contains(XorStringCodec._se_v1("").intern())) {
                matching.add(endpoint);
            } else {
                nonMatching.add(endpoint);
            }
        }

        endpoints.clear();
        endpoints.addAll(matching);
        endpoints.addAll(nonMatching);
        return endpoints;
    }

    /**
     * 安全关闭资源
     * @param resource 需要关闭的资源
     */
    public static void closeQuietly(Closeable resource) {
        if (resource == null) {
            return;
        }
        // Any Throwable from close, Errors included, is swallowed, so callers can use this in
        // finally blocks without masking an earlier exception.
        try {
            resource.close();
        } catch (Throwable th) {
        }
    }

    /**
     * 压缩文件
     * @param inputPath 输入文件路径
     * @param outputPath 输出文件路径
     * @throws IOException 文件操作异常
     */
    public static void zipFile(String inputPath, String outputPath) throws IOException {
        // Try-with-resources closes the ZipOutputStream before the FileOutputStream, so the
        // archive is finished before the file is released. Entry names are rooted at the source's
        // own name, not its full path.
        try (FileOutputStream fos = new FileOutputStream(outputPath);
             ZipOutputStream zos = new ZipOutputStream(fos)) {
            File sourceFile = new File(inputPath);
            addToZip(zos, sourceFile, sourceFile.getName());
            zos.flush();
        }
    }

    /**
     * 将文件或目录添加到ZIP输出流中
     *
     * @param zos 用于向ZIP文件中写入条目的ZipOutputStream对象
     * @param file 要添加到ZIP文件中的文件或目录
     * @param zipPath 文件或目录在ZIP文件中的路径
     * @throws IOException 文件I/O异常
     */
    private static void addToZip(ZipOutputStream zos, File file, String zipPath) throws IOException {
        // 如果当前文件是一个目录，则递归地添加该目录中的所有文件和子目录
        if (file.isDirectory()) {
            // Directories get no entry of their own, only their files do, so an empty directory
            // leaves nothing in the archive. Child paths join the parent path, the separator
            // string from XorStringCodec._se_v1 and the child name.
            File[] children = file.listFiles();
            for (File child : children) {
                addToZip(zos, child, zipPath + XorStringCodec._se_v1("").intern() + child.getName());
            }
        } else {
            // 如果当前文件不是一个目录，则创建一个ZipEntry对象并将其添加到ZipOutputStream中
            try (FileInputStream fis = new FileInputStream(file)) {
                ZipEntry zipEntry = new ZipEntry(zipPath);
                zos.putNextEntry(zipEntry);

                byte[] buffer = new byte[1024];
                int length;
                // FileInputStream.read returns -1 only at end of file, which ends the copy; the
                // entry is closed after the input file has been released.
                while ((length = fis.read(buffer)) >= 0) {
                    zos.write(buffer, 0, length);
                }
            }
            zos.closeEntry();
        }
    }

    /**
     * 判断两个日期是否为同一天
     * @param currentTime 当前时间戳
     * @param oldTime 比较时间戳
     * @return 是否为同一天
     */
    public static boolean isSameDay(long currentTime, long oldTime) {

        try {
            // Both calendars use the default time zone. Comparing era, year and day of year
            // decides the calendar day, so 23:59 and 00:01 the next morning differ even though
            // they are two minutes apart.
            Calendar currentCalendar = Calendar.getInstance();
            Calendar oldCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(currentTime);
            oldCalendar.setTimeInMillis(oldTime);

            return currentCalendar.get(Calendar.ERA) == oldCalendar.get(Calendar.ERA) &&
                    currentCalendar.get(Calendar.YEAR) == oldCalendar.get(Calendar.YEAR) &&
                    currentCalendar.get(Calendar.DAY_OF_YEAR) == oldCalendar.get(Calendar.DAY_OF_YEAR);
        } catch (Throwable th) {
            // Any failure counts as the same day, so work gated on a new day is skipped when the
            // check cannot be made.
            return true;
        }
    }

    /**
     * 读取输入流中的所有字节
     * @param inputStream 输入流
     * @return 字节数组
     * @throws IOException IO异常
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {

        // The caller keeps ownership of inputStream; it is read to end of stream but never closed
        // here.
        if (inputStream == null) {
            throw new IOException(XorStringCodec._se_v1("").intern());
        }

        ByteArrayOutputStream bos = null;

        try {
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int readLength;
            while ((readLength = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, readLength);
            }

            return bos.toByteArray();
        } finally {
            // Closing a ByteArrayOutputStream does not touch its contents, and toByteArray has
            // already produced the result by then.
            closeQuietly(bos);
        }
    }

    /**
     * GZIP压缩字节数组
     * @param data 待压缩数据
     * @return 压缩后的数据
     * @throws IOException IO异常
     */
    public static byte[] gzip(byte[] data) throws IOException {
        // Null and empty arrays are returned as given, with no GZIP header added.
        if (data == null || data.length == 0) {
            return data;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;

        try {
            gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            // close has to come before toByteArray because it finishes the deflater and writes the
            // GZIP trailer; without it the returned bytes would be incomplete. The second close in
            // finally then has nothing left to do.
            gzip.close();

            return bos.toByteArray();
        } finally {
            closeQuietly(bos);
            closeQuietly(gzip);
        }
    }

    public static String encodeBase64(String data) {
        // Uses the platform default charset, and NO_WRAP keeps the result on one line with no
        // trailing newline.
        return Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
    }

    /**
     * 检查时间是否已过期
     * @param previousTime 上次检查时间
     * @param interval 间隔时间
     * @return 是否已过期
     */
    public static boolean isExpired(long previousTime, long interval) {
        // A zero or negative interval is a caller error and ends in AssertionError rather than a
        // false result.
        if (interval <= 0) {
            throw new AssertionError();
        }
        // elapsedRealtime counts from boot, deep sleep included, so wall-clock changes do not
        // affect the check; previousTime must come from the same clock.
        long currentTime = SystemClock.elapsedRealtime();

        if (previousTime <= 0) {
            return true;
        }

        // A current time at or before previousTime, as when previousTime was taken before a
        // reboot, counts as expired. With previousTime 10000 and interval 5000, the result is
        // false at 15000 and true at 15001.
        if (currentTime <= previousTime) {
            return true;
        }

        return currentTime > previousTime + interval;
    }

    /**
     * GZIP解压缩字节数组
     * @param data 待解压数据
     * @return 解压后的数据
     * @throws IOException IO异常
     */
    public static byte[] gunzip(byte[] data) throws IOException {
        // Null and empty input come back as given, which mirrors gzip.
        if (data == null || data.length == 0) {
            return data;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        GZIPInputStream gzis = null;

        try {
            // Input without a valid GZIP header makes this constructor throw IOException, which
            // propagates after the finally block has closed the streams.
            gzis = new GZIPInputStream(bis);
            byte[] buffer = new byte[256];
            int readLength;
            while ((readLength = gzis.read(buffer)) >= 0) {
                bos.write(buffer, 0, readLength);
            }
            return bos.toByteArray();
        } finally {
            closeQuietly(bos);
            closeQuietly(bis);
            closeQuietly(gzis);
        }
    }

    /**
     * 将字节数组转换为短整型
     * @param data 字节数组
     * @return 短整型值
     * @throws Exception 转换异常
     */
    public static short bytesToShort(byte[] data) throws Exception {
        short result = 0;
        if (data == null || data.length == 0) {
            // Null or empty input throws a checked Exception rather than returning 0.
            throw new Exception(XorStringCodec._se_v1("").intern());
        } else if (data.length == 1) {
            // A single byte is sign-extended, so {0xFF} gives -1 while {0x00, 0xFF} gives 255.
            result = data[0];
        } else {
            // Big-endian: the first byte is the high half, and any bytes after the second are
            // ignored. {0x01, 0x02} gives 0x0102 = 258, and {0xFF, 0xFF} gives -1 after the cast.
            int firstByte = data[0] & 0xff;
            int secondByte = (data[1] & 0xff);
            result = (short) ((firstByte << 8) | secondByte);
        }
        return result;
    }
}
