/*
 * Completes a void push task from the error code of its response: code 0 resolves the task with a
 * null result, and any other code fails it with an ApiException. On both paths the exit is then
 * reported for this task's URI through PushBiUtil.
 */
package com.huawei.hms.push.task;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.aaid.constant.ErrorEnum;
import com.huawei.hms.aaid.task.PushClient;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.push.utils.PushBiUtil;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.log.HMSLog;

public class ProfileTask extends BaseVoidTask {

    public ProfileTask(String apiname, String uri, String reqStr) {
        super(apiname, uri, reqStr);
    }

    @Override
    public void doExecute(PushClient client, ResponseErrorCode errorCode, String response,
        TaskCompletionSource<Void> taskCompletionSource) {
        // Only error code 0 counts as success; the response string is not read on either path.
        if (0 == errorCode.getErrorCode()) {
            HMSLog.i(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            taskCompletionSource.setResult(null);
        } else {
            HMSLog.e(XorStringCodec.xorTransform("").intern(),
                XorStringCodec.xorTransform("").intern() + errorCode.getErrorCode());
            ErrorEnum errorEnum = ErrorEnum.fromCode(errorCode.getErrorCode());
            // Codes that ErrorEnum recognizes fail the task with their predefined exception, while
            // an unrecognized code, mapped to ERROR_UNKNOWN, keeps the server's own code and
            // reason in a new Status.
            if (errorEnum != ErrorEnum.ERROR_UNKNOWN) {
                taskCompletionSource.setException(errorEnum.toApiException());
            } else {
                taskCompletionSource
                    .setException(new ApiException(new Status(errorCode.getErrorCode(), errorCode.getErrorReason())));
            }
        }
        // This runs after setResult or setException, so every call reports its exit, whatever the
        // outcome.
        PushBiUtil.reportExit(client.getContext(), this.getUri(), errorCode);
    }

    @Override
    public int getApiLevel() {
        return 2;
    }

    @Override
    public int getMinApkVersion() {
        return 50004300;
    }
}
