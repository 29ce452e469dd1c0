/*
 * Holds one pushed task's ids, flags, list of action steps and a map of condition strings. Callers
 * look steps up by id or by type and record progress through setCurrentActionid, which keeps the
 * previous step id as well as the current one.
 */
package com.igexin.push.extension.mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A pushed message: its ids, the app it is for, its action chain and where the chain stands. */
public class PushTaskBean {
    private String id;
    private String appid;
    private String appKey;
    private String taskId;
    private String messageId;
    private int status;
    private boolean stop;
    private String currentActionid;
    private String perActionid;
    /**
     * Both collections start empty, so their getters return non-null until a setter replaces them.
     */
    private Map<String, String> conditionMap = new HashMap<String, String>();
    private List<BaseActionBean> actionChains = new ArrayList<BaseActionBean>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public String getCurrentActionid() {
        return currentActionid;
    }

    /** Moving to a step remembers the one before it. */
    public void setCurrentActionid(String currentActionid) {
        // Order matters: the old current id is copied before it is overwritten. For example,
        // moving from "a" to "b" leaves per "a" and current "b"; the first move leaves per null.
        this.perActionid = this.currentActionid;
        this.currentActionid = currentActionid;
    }

    public String getPerActionid() {
        return perActionid;
    }

    public Map<String, String> getConditionMap() {
        return conditionMap;
    }

    public void setConditionMap(Map<String, String> conditionMap) {
        this.conditionMap = conditionMap;
    }

    public List<BaseActionBean> getActionChains() {
        return actionChains;
    }

    public void setActionChains(List<BaseActionBean> actionChains) {
        this.actionChains = actionChains;
    }

    public BaseActionBean getBaseAction(String actionId) {
        // Linear scan that returns the first step whose id equals actionId. A null actionId or no
        // match gives null, and with duplicate ids the earliest step in the list wins.
        for (BaseActionBean action : actionChains) {
            if (actionId != null && actionId.equals(action.getActionId())) {
                return action;
            }
        }
        return null;
    }

    public BaseActionBean getActionByType(String type) {
        // Same scan by type: returns the first step of that type, or null for a null type or when
        // none is found.
        for (BaseActionBean action : actionChains) {
            if (type != null && type.equals(action.getType())) {
                return action;
            }
        }
        return null;
    }

    public String getActionIdByType(String type) {
        BaseActionBean action = getActionByType(type);
        // Null when no step has the type, so callers must check the result before using the id.
        return action == null ? null : action.getActionId();
    }
}
