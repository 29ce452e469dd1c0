/*
 * Sends the crashes stored by CrashHandler as one JSON body through ReportManager and deletes them
 * after a success code. runTask builds the body from the cached array, runtime info, base
 * analytics fields and an optional extra object, then passes itself as the callback so that
 * onFinish gets the result code.
 */
package cn.jiguang.crash;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.ReportCallBack;
import cn.jiguang.util.ContextHolder;
import cn.jiguang.util.RuntimeInfo;
import cn.jiguang.cache3.ReportManager;
import cn.jiguang.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportTask extends cn.jiguang.task.BaseTask implements ReportCallBack {

	public ReportTask() {
		name = XorStringCodec._se_v1("").intern();
	}

	@Override
	public void runTask() {
		String TAG = XorStringCodec._se_v1("").intern();
		try {
			Context context = ContextHolder.getAppContext(null);
			// Without an application context nothing is sent and the cache is kept.
			if (context == null) {
				Logger.verbose(TAG, XorStringCodec._se_v1("").intern());
				return;
			}
			JSONObject jsonObject = buildReportBody(context);
			// A null body means no cached array could be read.
			if (jsonObject == null) {
				return;
			}
			ReportManager.reportJson(context, jsonObject, this);
		} catch (Throwable th) {
			Logger.warn(TAG, XorStringCodec._se_v1("").intern()
					+ th);
		}
	}

	private JSONObject buildReportBody(Context context) {
		JSONArray jsonArray = CrashHandler.getCachedErrors(context);
		if (jsonArray == null) {
			return null;
		}
		JSONObject body = new JSONObject();
		try {
			body.put(XorStringCodec._se_v1("").intern(), jsonArray);
			body.put(XorStringCodec._se_v1("").intern(), RuntimeInfo.of(context));
			cn.jiguang.stats2.AnalyticsHelper.appendBaseInfo(context, body, XorStringCodec._se_v1("").intern());
			// Entry 68 is added only when it is a non-empty JSONObject.
			Object tmpData = cn.jiguang.data.DataProvider.getInstance().get(68);
			JSONObject jo = null;
			if (tmpData instanceof JSONObject) {
				jo = (JSONObject) tmpData;
			}
			if (jo != null && jo.length() > 0) {
				body.put(XorStringCodec._se_v1("").intern(), jo);
			}
		} catch (Exception e) {
		}

		return body;
	}

	@Override
	public void onFinish(int ret) {
		Logger.verbose(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern()
				+ ret);
		// Any code other than 0 keeps the crashes for a later send.
		if (ret == 0) {
			CrashHandler.clearCachedErrors(ContextHolder.getAppContext(null));
		}
	}

}
