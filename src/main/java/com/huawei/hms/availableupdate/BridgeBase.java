package com.huawei.hms.availableupdate;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The part of the update flow that runs in the bridge activity: told its creation, results and
 * destruction, and moving through states.
 */
public abstract class BridgeBase {
    protected State currentState;

    // Status of the install as last reported, -1 while none was
    protected int installStatus = -1;

    protected int installResult = Activity.RESULT_CANCELED;

    private Activity activity;

    public void onBridgeActivityCreate(Activity activity) {
        this.activity = activity;
    }

    public void onBridgeActivityDestroy() {
        this.activity = null;
    }

    public abstract boolean onBridgeActivityResult(int requestCode, int resultCode, Intent data);

    public abstract int getRequestCode();

    public abstract void changeState(Class<? extends State> stateClass);

    public abstract void onStateEntered(State state);

    public abstract void onStateLeft(State state);

    public Activity getActivity() {
        return activity;
    }

    protected boolean isResultValid(int status, int result) {
        return status >= 0 && result == Activity.RESULT_OK;
    }

    protected void setViewVisibility(int viewId, int visibility) {
        if (activity == null) {
            return;
        }
        View view = activity.findViewById(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
