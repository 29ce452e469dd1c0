/*
 * Handles a pushed event and sends a wake signal to other components. The static a(Context, event)
 * in the nested class first resolves the event's B value by one of two paths, chosen by its
 * prefix, and then hands the event to one of two handlers depending on ad. The nested class's a()
 * compares the delivery and expiry times derived from av and aw to decide whether the event is
 * dropped, shown now or scheduled. Separate helpers send the package name, the launch activity
 * class name and a wake state by broadcast and by content provider call.
 */
package cn.jpush.android.x;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;
import cn.jpush.android.helper.Logger;

public class b {

  private static Boolean b_3;

  /**
   * 按 B 的前缀解析图片，解析结果写回 B，失败时 B 为空
   *
   * @param event 消息参数
   */
  private static void g(Context context, cn.jpush.android.d.d event) {
    // B is read and cleared first, so every exit leaves it empty unless a resolution succeeds. If
    // z is not 3 or the content is empty, nothing is tried and B stays empty.
    String content = event.B;
    event.B = "";

    if (event.z == 3 && !TextUtils.isEmpty(content)) {
      String tag = XorStringCodec._se_v1("").intern();
      // Content with either prefix goes only through a(context, content, d_3). A non-empty return
      // becomes B; otherwise a warning is logged, and the other resolver is not tried.
      if (content.startsWith(XorStringCodec._se_v1("").intern())
          || content.startsWith(XorStringCodec._se_v1("").intern())) {
        content = a(context, content, event.d_3);
        if (!TextUtils.isEmpty(content)) {
          event.B = content;
          return;
        }
        Logger.ww(tag, XorStringCodec._se_v1("").intern());
        return;
      }

      // Content with neither prefix goes through the other resolver. An empty result also leaves B
      // empty.
      content = cn.jpush.android.ad.d.e(context, content);
      if (!TextUtils.isEmpty(content)) {
        event.B = content;
        return;
      }

      Logger.ww(tag, XorStringCodec._se_v1("").intern());
    }
  }

  /**
   * 通过广播和 provider 两种方式发送 wake 信号，任一成功即返回 true
   */
  private static boolean g(Context context, int wakeState) {
    // Both channels are attempted, each in its own try, so a throw from the broadcast does not
    // skip the provider. The result is true if either succeeds: a failed broadcast and a provider
    // reply of 0 still give true.
    String tag = XorStringCodec._se_v1("").intern();
    boolean result = false;

    try {
      Logger.d(tag, XorStringCodec._se_v1("").intern() + wakeState);

      try {
        result = h(context, wakeState);
      } catch (Throwable ignored) {

      }

      try {
        if (i(context, wakeState)) {
          result = true;
        }
      } catch (Throwable ignored) {

      }

      return result;
    } catch (Throwable throwable) {
      Logger.e(tag, XorStringCodec._se_v1("").intern() + throwable);
      return false;
    }
  }

  private static String h(Context context) {
    String className;
    try {
      //扫描 Launcher 类名
      PackageManager pm = context.getPackageManager();
      // Uses the class name of the launch intent's component. With no launch intent or component,
      // or if the lookup throws, it falls back to g(context).
      Intent mainIntent = pm.getLaunchIntentForPackage(context.getPackageName());
      if (mainIntent != null && mainIntent.getComponent() != null) {
        className = mainIntent.getComponent().getClassName();
        return className;
      }
    } catch (Throwable ignored) {

    }
    return g(context);
  }


  /**
   * 向外广播包名、入口 Activity 类名和 wake 状态
   *
   * @param context Context
   */
  private static boolean h(Context context, int wakeState) {
    // Success means only that sendBroadcast returned without throwing, not that any receiver got
    // the intent.
    boolean successful = true;
    try {
      Intent intent = new Intent();
      intent.setAction(XorStringCodec._se_v1("").intern());
      intent.putExtra(XorStringCodec._se_v1("").intern(), context.getPackageName());
      intent.putExtra(XorStringCodec._se_v1("").intern(), h(context));
      intent.putExtra(XorStringCodec._se_v1("").intern(), wakeState);
      intent.addFlags(0x01000000);//FLAG_RECEIVER_INCLUDE_BACKGROUND
      context.sendBroadcast(intent);
    } catch (Throwable throwable) {
      successful = false;
      Logger.e(XorStringCodec._se_v1("").intern(),
          XorStringCodec._se_v1("").intern() + throwable);
    }
    return successful;
  }

  /**
   * 创建 client 调用接口，发送包名、入口 Activity 类名和 wake 状态到预设 provider，
   * 返回码为 0 时成功
   *
   * @param context Context
   */
  private static boolean i(Context context, int wakeState) {
    // Only a provider reply code of 0 counts as success. A missing client, a non-zero code or an
    // exception all fall through to the final warning and false.
    String tag = XorStringCodec._se_v1("").intern();
    String codePrefix = XorStringCodec._se_v1("").intern();
    String errorPrefix = XorStringCodec._se_v1("").intern();
    try {
      Uri uri = Uri.parse(XorStringCodec._se_v1("").intern());
      Bundle bundle = new Bundle();
      String packageName = context.getPackageName();
      String launcherClassName = h(context);
      bundle.putString(XorStringCodec._se_v1("").intern(), packageName);
      bundle.putString(XorStringCodec._se_v1("").intern(), launcherClassName);
      bundle.putInt(XorStringCodec._se_v1("").intern(), wakeState);
      ContentProviderClient client = null;
      try {
        // An unstable client keeps a provider process crash from taking this process down with it.
        // The finally block closes the client on every path, including the early return.
        client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
        if (client != null) {
          // A null reply Bundle throws NullPointerException here, which the catch below logs as a
          // failure.
          int result = client.call(XorStringCodec._se_v1("").intern(), null, bundle)
              .getInt(XorStringCodec._se_v1("").intern());
          if (result == 0) {
            return true;
          }
          Logger.w(tag, codePrefix + result);
        } else {
          Logger.w(tag, XorStringCodec._se_v1("").intern());
        }
      } catch (Exception e) {
        Logger.e(tag, errorPrefix + e.getMessage(), e);
      } finally {
        if (client != null) {
          client.close();
        }
      }
    } catch (Throwable throwable) {
      Logger.e(tag, XorStringCodec._se_v1("").intern() + throwable.getMessage(), throwable);
    }
    Logger.w(tag, XorStringCodec._se_v1("").intern());
    return false;
  }


  /**
   * Sends the same package name, launcher class name and wake state through ContentResolver.call
   * without acquiring a client. The reply is ignored, so success means only that the call did not
   * throw.
   */
  private static boolean j(Context context, int wakeState) {
    String tag = XorStringCodec._se_v1("").intern();
    boolean successful = true;
    try {
      Logger.d(tag, XorStringCodec._se_v1("").intern() + wakeState);
      Bundle bundle = new Bundle();
      String packageName = context.getPackageName();
      String launcherClassName = h(context);
      bundle.putString(XorStringCodec._se_v1("").intern(), packageName);
      bundle.putString(XorStringCodec._se_v1("").intern(), launcherClassName);
      bundle.putInt(XorStringCodec._se_v1("").intern(), wakeState);
      Uri uri = Uri.parse(XorStringCodec._se_v1("").intern());
      context.getContentResolver().call(uri, XorStringCodec._se_v1("").intern(), null, bundle);
    } catch (Exception e) {
      successful = false;
      Logger.e(tag, XorStringCodec._se_v1("").intern() + e);
    }
    return successful;
  }

  /**
   * Carries one context and one event. Its a() schedules, shows or drops that event according to
   * its timing fields.
   */
  static class a extends cn.jpush.android.ad.g {

    private Context a;
    private cn.jpush.android.d.d b_3;

    public a(Context context, cn.jpush.android.d.d event) {
      a = context;
      b_3 = event;
      e_3 = XorStringCodec._se_v1("").intern();
    }

    /**
     * B is resolved before dispatch, so both branches see the resolved value. When ad is 0 or 4,
     * code 995 is reported with d_3 before b.b runs; any other value goes to b.f.
     */
    public static void a(Context context, cn.jpush.android.d.d event) {
      // 解析图片，设置 B
      b.g(context, event);

      if (event.ad != 0 && event.ad != 4) {
        b.f(context, event);
      } else {
        cn.jpush.android.helper.c.a(event.d_3, 995L, context);
        b.b(context, event);
      }
    }

    @Override
    public void a() {
      String tag;
      tag = XorStringCodec._se_v1("").intern();
      try {
        // A delivery time of 0 or less always falls to the immediate-show branch, and an expiry of
        // 0 or less skips every expiry check and schedule.
        long deliveryTime = cn.jpush.android.ad.c.b(b_3.av);
        long expireTime = cn.jpush.android.ad.c.b(b_3.aw);
        //投递时间与失效时间相同时跳过
        if (deliveryTime > 0 && deliveryTime == expireTime) {
          Logger.ww(tag, XorStringCodec._se_v1("").intern());
          return;
        }

        long currentTime = System.currentTimeMillis();

        //有失效时间
        if (expireTime > 0) {
          //失效时间早于投递时间
          if (expireTime < deliveryTime) {
            Logger.e(tag, XorStringCodec._se_v1("").intern());
            return;
          } else if (expireTime < currentTime) {
            //已失效，上报
            Logger.w(tag, b_3.d_3 + XorStringCodec._se_v1("").intern());
            cn.jpush.android.helper.c.a(b_3.d_3, 1034L, a);
            return;
          }
        }

        // Example: delivery 1000, expiry 5000, now 2000 shows the event now and schedules expiry
        // at 5000. Delivery 3000 at now 2000 instead schedules delivery, reports 1035 and sets no
        // expiry schedule here.
        if (deliveryTime < currentTime) {
          //立即显示通知
          a(a, b_3);
          if (expireTime > 0) {
            //失效时间排期
            e.a expireSchedule = new e.a(expireTime, b.a(b_3));
            e.a().a(a, expireSchedule);
          }
        } else {
          //投递时间排期
          e.a delieverySchedule = new e.a(deliveryTime, b_3, false);
          e.a().a(a, delieverySchedule);
          cn.jpush.android.helper.c.a(b_3.d_3, 1035L, a);
        }


      } catch (Throwable exe) {
        // Any throw ends processing with a warning. Steps already done, such as an immediate show,
        // are not undone.
        Logger.w(tag, XorStringCodec._se_v1("").intern() + exe.getMessage());
      }
    }
  }
}
