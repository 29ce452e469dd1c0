package cn.jiguang.commons.config;

import android.os.IInterface;

/** The binder callback through which a remote id service answers (ResultCallback2 receives code 2). */
interface IRemoteCallback extends IInterface {
}
