/*
 * Holds the settings of one action as mutable public fields on a BaseActionBean subclass. Every
 * accessor except setLevel is private, so code outside this class reads and writes the fields
 * directly and gets none of the range checking that setLevel applies. The field initializers fix
 * the defaults that a fresh instance starts with. Some string fields start as null and others as
 * empty strings, so callers must check each field the way its default needs.
 */
package com.igexin.push.core.bean;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.push.extension.mod.BaseActionBean;

public final class ActionConfig extends BaseActionBean {
	public String actionName;
	/**
	 * bonus, priority, repeat, retryInterval and weight start at 0 explicitly, and flag and
	 * maxRetry start at 0 by Java's default for an int field.
	 */
	public int bonus = 0;
	public String content;
	public String dataUrl;
	/**
	 * enabled, cancelable, visible, sound and vibrate start true. ready starts false explicitly,
	 * and finished starts false by the default for a boolean.
	 */
	public boolean enabled = true;
	public int flag;
	/**
	 * The default of 3 matches the value setLevel falls back to, so an unset level and a rejected
	 * one read the same.
	 */
	public int level = 3;
	/**
	 * message, parentName, serviceName, tag and extra start as empty strings. nextActionId,
	 * summary, target, title, hint, alias and icon start as null, as do actionName, content,
	 * dataUrl and category by default.
	 */
	public String message = "";
	public String nextActionId = null;
	public String parentName = "";
	public String serviceName = "";
	public int state = 1;
	public String summary = null;
	/**
	 * startTime stays 0 until setStartTime assigns it; nothing in this class fills it in by
	 * itself.
	 */
	public long startTime;
	public String tag = "";
	public String target = null;
	public String title = null;
	public boolean cancelable = true;
	public boolean finished;
	public String hint = null;
	public int maxRetry;
	public boolean visible = true;
	public String category;
	public String alias = null;
	public boolean ready = false;
	public String label;
	public int priority = 0;
	/**
	 * The chained assignment stores the same interned string in both label and remark during
	 * construction. Later calls to setLabel or setRemark change only their own field, so the two
	 * can then differ.
	 */
	public String remark = label = XorStringCodec._se_v1("").intern();
	public String icon = null;
	public int repeat = 0;
	public int retryInterval = 0;
	public String extra = "";
	public boolean sound = true;
	public boolean vibrate = true;
	public int weight = 0;

	private int getFlag() {
		return flag;
	}

	private boolean isEnabled() {
		return enabled;
	}

	private boolean isCancelable() {
		return cancelable;
	}

	private boolean isVisible() {
		return visible;
	}

	private int getRetryInterval() {
		return retryInterval;
	}

	private String getServiceName() {
		return serviceName;
	}

	private String getDataUrl() {
		return dataUrl;
	}

	private int getMaxRetry() {
		return maxRetry;
	}

	private long getStartTime() {
		return startTime;
	}

	private String getExtra() {
		return extra;
	}

	private String getParentName() {
		return parentName;
	}

	private void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	private void setParentName(String parentName) {
		this.parentName = parentName;
	}

	private void setReady(boolean ready) {
		this.ready = ready;
	}

	private String getMessage() {
		return message;
	}

	private void setState(int state) {
		this.state = state;
	}

	private void setMessage(String message) {
		this.message = message;
	}

	private void setSound(boolean sound) {
		this.sound = sound;
	}

	private String getTag() {
		return tag;
	}

	private void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	private void setTag(String tag) {
		this.tag = tag;
	}

	private void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	private void setWeight(int weight) {
		this.weight = weight;
	}

	private void setLabel(String label) {
		this.label = label;
	}

	private void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	private boolean isFinished() {
		return finished;
	}

	/**
	 * finished can only be switched on; no method in this class sets it back to false.
	 */
	private void markFinished() {
		finished = true;
	}

	private void setBonus(int bonus) {
		this.bonus = bonus;
	}

	private void setRemark(String remark) {
		this.remark = remark;
	}

	private void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	private String getLabel() {
		return label;
	}

	private void setPriority(int priority) {
		this.priority = priority;
	}

	private void setTarget(String target) {
		this.target = target;
	}

	private void setVisible(boolean visible) {
		this.visible = visible;
	}

	private String getRemark() {
		return remark;
	}

	private void setFlag(int flag) {
		this.flag = flag;
	}

	private void setIcon(String icon) {
		this.icon = icon;
	}

	private int getLevel() {
		return level;
	}

	private void setRetryInterval(int retryInterval) {
		this.retryInterval = retryInterval;
	}

	private void setSummary(String summary) {
		this.summary = summary;
	}

	private int getState() {
		return state;
	}

	private void setMaxRetry(int maxRetry) {
		this.maxRetry = maxRetry;
	}

	private void setAlias(String alias) {
		this.alias = alias;
	}

	private String getTarget() {
		return target;
	}

	private void setActionName(String actionName) {
		this.actionName = actionName;
	}

	private void setCategory(String category) {
		this.category = category;
	}

	private boolean isReady() {
		return ready;
	}

	private String getIcon() {
		return icon;
	}

	private void setTitle(String title) {
		this.title = title;
	}

	private int getRepeat() {
		return repeat;
	}

	private void setNextActionId(String nextActionId) {
		this.nextActionId = nextActionId;
	}

	private String getSummary() {
		return summary;
	}

	private void setHint(String hint) {
		this.hint = hint;
	}

	private void setContent(String content) {
		this.content = content;
	}

	private boolean isSound() {
		return sound;
	}

	private int getWeight() {
		return weight;
	}

	private void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	private String getAlias() {
		return alias;
	}

	private void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	private String getActionName() {
		return actionName;
	}

	private void setExtra(String extra) {
		this.extra = extra;
	}

	private String getCategory() {
		return category;
	}

	private String getTitle() {
		return title;
	}

	private String getNextActionId() {
		return nextActionId;
	}

	private String getHint() {
		return hint;
	}

	private boolean isVibrate() {
		return vibrate;
	}

	private int getBonus() {
		return bonus;
	}

	private int getPriority() {
		return priority;
	}

	private String getContent() {
		return content;
	}

	/** Accepts levels 0 to 4; anything else falls back to 3. */
	public final void setLevel(int level) {
		// For example, 0 and 4 are kept as given, while 5 or -1 fail the range test and store 3.
		if (level > 4 || level < 0) {
			this.level = 3;
		} else {
			this.level = level;
		}
	}
}
