/*
 * Hands a file from the app's external cache to another activity for result, wrapped in a
 * content-provider or file URI with read and write grants. When the bridge activity is created,
 * changeState swaps in an InstallStep state, detaching any previous one first. Entering a state
 * clears a leftover cached file and sets view visibility; leaving one starts the launch from
 * cache. When a result comes back, the cached file is deleted again and the view visibility
 * depends on isResultValid over installStatus and installResult.
 */
package com.huawei.hms.availableupdate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.update.provider.UpdateProvider;
import com.huawei.hms.utils.PackageManagerHelper;

import java.io.File;
import java.io.IOException;

public class InstallBridge extends BridgeBase
{
  /**
   * The authority is the package name plus a fixed suffix. For example, targetSdkVersion 24 always
   * goes through UpdateProvider, while 23 does so only if the package declares that authority;
   * otherwise it falls back to Uri.fromFile.
   */
  public static Uri getFileUri(Context context, File file)
  {
    PackageManagerHelper packageManagerHelper = new PackageManagerHelper(context);

    String packageName = context.getPackageName();
    String authority = packageName + XorStringCodec._se_v1("").intern();

    // Use the content provider on newer targets or when it is declared, else a plain file URI
    if ((context.getApplicationInfo().targetSdkVersion > 23) || (packageManagerHelper.hasProvider(packageName, authority)))
      return UpdateProvider.getUriForFile(context, authority, file);

    return Uri.fromFile(file);
  }

  public final void startInstallFromCache(Activity activity)
  {
    File file;
    String tag = XorStringCodec._se_v1("").intern();
    try
    {
      // getExternalCacheDir can return null when external storage is unavailable, which surfaces
      // here as the caught NullPointerException; getCanonicalPath may throw IOException.
      String cacheDir = activity.getApplicationContext().getExternalCacheDir().getCanonicalPath();
      String filePath = cacheDir + File.separator + XorStringCodec._se_v1("").intern();
      file = new File(filePath);
      // A missing file only logs, and no activity is started.
      if (!file.exists())
      {
        HMSLog.e(tag, filePath + XorStringCodec._se_v1("").intern());
        return;
      }
    }
    catch (IOException | NullPointerException e)
    {
      HMSLog.e(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
      return;
    }

    startInstallActivity(activity, file);
  }

  public void startInstallActivity(Activity activity, File file)
  {
    String message = XorStringCodec._se_v1("").intern() + file.getPath();
    String tag = XorStringCodec._se_v1("").intern();
    HMSLog.i(tag, message);

    Uri uri = getFileUri(activity, file);
    // Only the provider branch can yield null, because Uri.fromFile does not.
    if (uri == null)
    {
      HMSLog.e(tag, XorStringCodec._se_v1("").intern());
      return;
    }

    Intent intent = new Intent(XorStringCodec._se_v1("").intern());
    intent.addCategory(XorStringCodec._se_v1("").intern());
    intent.setDataAndType(uri, XorStringCodec._se_v1("").intern());
    // Grant read and write access to the URI
    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    intent.putExtra(XorStringCodec._se_v1("").intern(), true);

    String packageName = activity.getPackageName();
    // The caller's package name is passed along with a true boolean extra.
    intent.putExtra(XorStringCodec._se_v1("").intern(), packageName);
    try
    {
      activity.startActivityForResult(intent, getRequestCode());
    }
    catch (ActivityNotFoundException e)
    {
      // A missing receiving activity is logged but not rethrown, so the flow just stops here.
      HMSLog.e(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
    }
  }

  @Override
  public void changeState(Class<? extends State> stateClass)
  {
    try
    {
      // The new state is instantiated before the old one is detached, so a failed instantiation
      // leaves currentState untouched.
      State state = stateClass.newInstance();
      if (this.currentState != null)
        this.currentState.detach();
      state.attach(this);
      // currentState is only reassigned after attach returns normally.
      this.currentState = state;
    }
    catch (IllegalStateException | InstantiationException | IllegalAccessException e)
    {
      String message = XorStringCodec._se_v1("").intern() + e.getMessage();
      HMSLog.e(XorStringCodec._se_v1("").intern(), message);
    }

  }

  /**
   * This rebuilds the same cache path as startInstallFromCache. An absent file is logged at info
   * level, and a failed delete logs nothing.
   */
  public final void deleteCachedFile()
  {
    String tag = XorStringCodec._se_v1("").intern();
    String deletedMessage = XorStringCodec._se_v1("").intern();
    try
    {
      String canonicalPath = getActivity().getApplicationContext().getExternalCacheDir().getCanonicalPath();
      String filePath = canonicalPath + File.separator + XorStringCodec._se_v1("").intern();
      File file = new File(filePath);
      if (!file.exists())
      {
        HMSLog.i(tag, filePath + XorStringCodec._se_v1("").intern());
        return;
      }

      if (file.delete()) {
        HMSLog.i(tag, deletedMessage + filePath);
      }
    }
    catch (IOException | NullPointerException e)
    {
      HMSLog.e(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
    }
  }

  @Override
  public int getRequestCode()
  {
    return 0;
  }

  @Override
  public void onBridgeActivityCreate(Activity activity)
  {
    super.onBridgeActivityCreate(activity);

    changeState(InstallStep.class);
  }

  @Override
  public void onBridgeActivityDestroy()
  {
    super.onBridgeActivityDestroy();
  }

  @Override
  public boolean onBridgeActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The cached file is removed whatever the outcome, and true is returned in both branches.
    deleteCachedFile();
    boolean valid = isResultValid(this.installStatus, this.installResult);
    String tag = XorStringCodec._se_v1("").intern();

    if (valid)
    {
      // A valid result sets visibility code 0 and logs installStatus; otherwise code 8 is used.
      setViewVisibility(0, View.GONE);
      HMSLog.i(tag, XorStringCodec._se_v1("").intern() + this.installStatus);
    }
    else
    {
      setViewVisibility(8, View.GONE);
      HMSLog.i(tag, XorStringCodec._se_v1("").intern());
    }

    return true;
  }

  @Override
  public void onStateEntered(State state)
  {
    HMSLog.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());

    // Any stale cached file is cleared before the state's view, code 13, is set.
    deleteCachedFile();
    setViewVisibility(13, View.GONE);
  }

  @Override
  public void onStateLeft(State state)
  {
    HMSLog.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
    // Leaving the state is what triggers the launch from cache.
    startInstallFromCache(getActivity());
  }
}
