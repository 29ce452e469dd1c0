/*
 * Records, once per process, whether each of eight classes can be loaded by name, and answers
 * queries about which of them were found. The private constructor runs the eight detect methods in
 * a fixed order and stores each result in a static flag. The nested holder class builds that
 * single instance the first time getInstance is called. The shared AtomicInteger keeps one bit per
 * detect method, set before its lookup, so a repeated call returns the stored flag instead of
 * looking up again. Every query only reads the flags, so each reports false until getInstance has
 * run.
 */
package cn.jiguang.appinfo2;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control3.Logger2;

import java.util.concurrent.atomic.AtomicInteger;

public class SdkProbe {
  /**
   * The eight flags are static but are written by the constructor, so each holds false until the
   * single instance is built.
   */
  private static boolean probeOne;

  private static boolean probeEight;

  private static boolean probeFive;

  private static boolean probeFour;

  private static boolean probeThree;

  private static boolean probeTwo;

  private static boolean probeSix;

  private static boolean probeSeven;

  /**
   * Holds one bit per detect method: 1, 2, 4, 8, 64, 128, 256 and 2048, for One through Eight. A
   * set bit means that lookup was already attempted, whatever its result.
   */
  private static AtomicInteger probeMask = new AtomicInteger(0);

  /**
   * The order of these calls fixes the mask values. Starting from 0, the mask after each add is 1,
   * 3, 7, 15, 79, 207, 463 and 2511, and these are the numbers each detect method logs.
   */
  private SdkProbe() {
    this.probeOne = detectOne();
    this.probeTwo = detectTwo();
    this.probeThree = detectThree();
    this.probeFour = detectFour();
    this.probeFive = detectFive();
    this.probeSix = detectSix();
    this.probeSeven = detectSeven();
    this.probeEight = detectEight();
  }

  /**
   * The JVM initialises this holder on its first access, so the constructor runs at most once,
   * even when several threads call getInstance together.
   */
  private static final class InstanceHolder {
    private static final SdkProbe instance = new SdkProbe();
  }

  public static SdkProbe getInstance() {
    return InstanceHolder.instance;
  }

  /**
   * Returns true only when flag One is set and all seven other flags are clear. If no instance has
   * been built, every flag is false and this returns false.
   */
  public static boolean isOnlyProbeOne() {
    if (!probeOne) {
      return false;
    }
    return !probeFive && !probeTwo && !probeThree && !probeFour && !probeSix && !probeSeven && !probeEight;
  }

  /**
   * Works like isOnlyProbeOne, but for flag Eight: every other flag, including One, must be clear.
   */
  public static boolean isOnlyProbeEight() {
    if (!probeEight) {
      return false;
    }
    return !probeFive && !probeTwo && !probeThree && !probeFour && !probeSix && !probeSeven && !probeOne;
  }

  /**
   * If bit 1 is already in the mask, returns the stored flag without a lookup. Otherwise it adds
   * the bit first and then calls Class.forName, so reaching the assignment after it means the
   * class was found. A ClassNotFoundException leaves the result false, but the bit stays set, so
   * the failed lookup is not retried. Other errors from the lookup are not caught here.
   */
  private static boolean detectOne() {
    String probeTag = XorStringCodec.xorTransform("").intern();
    String tag = XorStringCodec.xorTransform("").intern();
    boolean isDetected = false;
    int bitMask = 0;
    try {
      // 检测bit位标志，如果该位为1，说明已经检测过，直接返回结果
      if ((probeMask.intValue() & 0b01) != 0) {
        Logger2.debug(tag, XorStringCodec.xorTransform("").intern());
        return probeOne;
      } else {
        // 否则，设置bit位标志，并继续检测
        bitMask = probeMask.addAndGet(0b01);
        // Class.forName with a single argument also runs the found class's static initialisation.
        Class.forName(XorStringCodec.xorTransform("").intern());
        isDetected = true;
      }
    } catch (ClassNotFoundException e) {
      Logger2.verbose(tag, probeTag + e.getMessage());
    }
    // bitMask holds the mask value returned by addAndGet, for example 1 when detectOne runs first
    // from the constructor.
    Logger2.verbose(tag, probeTag + isDetected + XorStringCodec.xorTransform("").intern() + bitMask);
    return isDetected;
  }

  /**
   * Follows the same steps as detectOne, using bit 2 and flag Two.
   */
  private static boolean detectTwo() {
    String probeTag = XorStringCodec.xorTransform("").intern();
    String tag = XorStringCodec.xorTransform("").intern();
    boolean isDetected = false;
    int bitMask = 0;
    try {
      // 检测bit位标志，如果该位为1，说明已经检测过，直接返回结果
      if ((probeMask.intValue() & 0b10) != 0) {
        Logger2.debug(tag, XorStringCodec.xorTransform("").intern());
        return probeTwo;
      } else {
        // 否则，设置bit位标志，并继续检测
        bitMask = probeMask.addAndGet(0b10);
        Class.forName(XorStringCodec.xorTransform("").intern());
        isDetected = true;
      }
    } catch (ClassNotFoundException e) {
      Logger2.verbose(tag, probeTag + e.getMessage());
    }
    Logger2.verbose(tag, probeTag + isDetected + XorStringCodec.xorTransform("").intern() + bitMask);
    return isDetected;
  }

  /**
   * Follows the same steps as detectOne, using bit 4 and flag Three.
   */
  private static boolean detectThree() {
    String probeTag = XorStringCodec.xorTransform("").intern();
    String tag = XorStringCodec.xorTransform("").intern();
    boolean isDetected = false;
    int bitMask = 0;
    try {
      // 检测bit位标志，如果该位为1，说明已经检测过，直接返回结果
      if ((probeMask.intValue() & 0b100) != 0) {
        Logger2.debug(tag, XorStringCodec.xorTransform("").intern());
        return probeThree;
      } else {
        // 否则，设置bit位标志，并继续检测
        bitMask = probeMask.addAndGet(0b100);
        Class.forName(XorStringCodec.xorTransform("").intern());
        isDetected = true;
      }
    } catch (ClassNotFoundException e) {
      Logger2.verbose(tag, probeTag + e.getMessage());
    }
    Logger2.verbose(tag, probeTag + isDetected + XorStringCodec.xorTransform("").intern() + bitMask);
    return isDetected;
  }

  /**
   * Follows the same steps as detectOne, using bit 8 and flag Four.
   */
  private static boolean detectFour() {
    String probeTag = XorStringCodec.xorTransform("").intern();
    String tag = XorStringCodec.xorTransform("").intern();
    boolean isDetected = false;
    int bitMask = 0;
    try {
      // 检测bit位标志，如果该位为1，说明已经检测过，直接返回结果
      if ((probeMask.intValue() & 0b1000) != 0) {
        Logger2.debug(tag, XorStringCodec.xorTransform("").intern());
        return probeFour;
      } else {
        // 否则，设置bit位标志，并继续检测
        bitMask = probeMask.addAndGet(0b1000);
        Class.forName(XorStringCodec.xorTransform("").intern());
        isDetected = true;
      }
    } catch (ClassNotFoundException e) {
      Logger2.verbose(tag, probeTag + e.getMessage());
    }
    Logger2.verbose(tag, probeTag + isDetected + XorStringCodec.xorTransform("").intern() + bitMask);
    return isDetected;
  }

  /**
   * Follows the same steps as detectOne, using bit 64 and flag Five. Bits 16 and 32 are not used
   * by any detect method.
   */
  private static boolean detectFive() {
    String probeTag = XorStringCodec.xorTransform("").intern();
    String tag = XorStringCodec.xorTransform("").intern();
    boolean isDetected = false;
    int bitMask = 0;
    try {
      // 检测bit位标志，如果该位为1，说明已经检测过，直接返回结果
      if ((probeMask.intValue() & 0b100_0000) != 0) {
        Logger2.debug(tag, XorStringCodec.xorTransform("").intern());
        return probeFive;
      } else {
        // 否则，设置bit位标志，并继续检测
        bitMask = probeMask.addAndGet(0b100_0000);
        Class.forName(XorStringCodec.xorTransform("").intern());
        isDetected = true;
      }
    } catch (ClassNotFoundException e) {
      Logger2.verbose(tag, probeTag + e.getMessage());
    }
    Logger2.verbose(tag, probeTag + isDetected + XorStringCodec.xorTransform("").intern() + bitMask);
    return isDetected;
  }

  /**
   * Follows the same steps as detectOne, using bit 128 and flag Six.
   */
  private static boolean detectSix() {
    String probeTag = XorStringCodec.xorTransform("").intern();
    String tag = XorStringCodec.xorTransform("").intern();
    boolean isDetected = false;
    int bitMask = 0;
    try {
      // 检测bit位标志，如果该位为1，说明已经检测过，直接返回结果
      if ((probeMask.intValue() & 0b1000_0000) != 0) {
        Logger2.debug(tag, XorStringCodec.xorTransform("").intern());
        return probeSix;
      } else {
        // 否则，设置bit位标志，并继续检测
        bitMask = probeMask.addAndGet(0b1000_0000);
        Class.forName(XorStringCodec.xorTransform("").intern());
        isDetected = true;
      }
    } catch (ClassNotFoundException e) {
      Logger2.verbose(tag, probeTag + e.getMessage());
    }
    Logger2.verbose(tag, probeTag + isDetected + XorStringCodec.xorTransform("").intern() + bitMask);
    return isDetected;
  }

  /**
   * Follows the same steps as detectOne, using bit 256 and flag Seven.
   */
  private static boolean detectSeven() {
    String probeTag = XorStringCodec.xorTransform("").intern();
    String tag = XorStringCodec.xorTransform("").intern();
    boolean isDetected = false;
    int bitMask = 0;
    try {
      // 检测bit位标志，如果该位为1，说明已经检测过，直接返回结果
      if ((probeMask.intValue() & 0b1_0000_0000) != 0) {
        Logger2.debug(tag, XorStringCodec.xorTransform("").intern());
        return probeSeven;
      } else {
        // 否则，设置bit位标志，并继续检测
        bitMask = probeMask.addAndGet(0b1_0000_0000);
        Class.forName(XorStringCodec.xorTransform("").intern());
        isDetected = true;
      }
    } catch (ClassNotFoundException e) {
      Logger2.verbose(tag, probeTag + e.getMessage());
    }
    Logger2.verbose(tag, probeTag + isDetected + XorStringCodec.xorTransform("").intern() + bitMask);
    return isDetected;
  }

  /**
   * Follows the same steps as detectOne, using bit 2048 and flag Eight.
   */
  private static boolean detectEight() {
    String probeTag = XorStringCodec.xorTransform("").intern();
    String tag = XorStringCodec.xorTransform("").intern();
    boolean isDetected = false;
    int bitMask = 0;
    try {
      // 检测bit位标志，如果该位为1，说明已经检测过，直接返回结果
      if ((probeMask.intValue() & 0b1000_0000_0000) != 0) {
        Logger2.debug(tag, XorStringCodec.xorTransform("").intern());
        return probeEight;
      } else {
        // 否则，设置bit位标志，并继续检测
        bitMask = probeMask.addAndGet(0b1000_0000_0000);
        Class.forName(XorStringCodec.xorTransform("").intern());
        isDetected = true;
      }
    } catch (ClassNotFoundException e) {
      Logger2.verbose(tag, probeTag + e.getMessage());
    }
    Logger2.verbose(tag, probeTag + isDetected + XorStringCodec.xorTransform("").intern() + bitMask);
    return isDetected;
  }

  /**
   * Returns true when flag One or flag Two is set, and passes that result to Logger2.debug. The
   * context parameter is not read.
   */
  public boolean logStatus(Context context) {
    boolean hasJCoreStrongLoadMode = false;
    if (probeTwo || probeOne) {
      hasJCoreStrongLoadMode = true;
    }
    String logInfo = XorStringCodec.xorTransform("").intern() + hasJCoreStrongLoadMode;
    Logger2.debug(XorStringCodec.xorTransform("").intern(), logInfo);
    return hasJCoreStrongLoadMode;
  }

  /**
   * Reads the static flag, so it returns what the constructor stored, or false if the constructor
   * has not run.
   */
  public boolean getProbeTwo() {
    return probeTwo;
  }

  public boolean getProbeOne() {
    return probeOne;
  }
}
