/*
 * Carries four string attributes of a report: type, source, channel and target. It is built
 * through a fluent Builder and turned into a JSON string by toJson. The Builder constructor path
 * maps null or empty inputs to "", so built instances never hold null. The no-argument constructor
 * leaves all four fields null.
 */
package com.meizu.cloud.pushsdk.handler.action.model;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushsdk.util.json.JsonBuilder;

public class ReportInfo {
	private String type;
	private String source;
	private String channel;
	private String target;

	
	/**
	 * Unlike the Builder path, this leaves every field null, and toJson then passes nulls to
	 * JsonBuilder.
	 */
	public ReportInfo() {
	}

	public ReportInfo(Builder builder) {
		// TextUtils.isEmpty is true for both null and "", so either input becomes "".
		this.type = !TextUtils.isEmpty(builder.type) ? builder.type : "";
		this.source = !TextUtils.isEmpty(builder.source) ? builder.source : "";
		this.channel = !TextUtils.isEmpty(builder.channel) ? builder.channel : "";
		this.target = !TextUtils.isEmpty(builder.target) ? builder.target : "";
	}

	public static Builder newBuilder() {
		return new Builder();
	}


	public String type() {
		return this.type;
	}

	public String source() {
		return this.source;
	}

	public String channel() {
		return this.channel;
	}

	public String target() {
		return this.target;
	}
	
	/**
	 * Writes the four fields under four fixed keys in the order type, source, channel, target, and
	 * returns the JsonBuilder's string form.
	 */
	public String toJson() {
		JsonBuilder json;
		(json = new JsonBuilder()).put(XorStringCodec._se_v1(
				"").intern(), this.type);
		json.put(XorStringCodec._se_v1("")
		.intern(), this.source);
		json.put(XorStringCodec._se_v1(""
				).intern(), this.channel);
		json.put(XorStringCodec._se_v1("")
		.intern(), this.target);
		return json.toString();
	}


	/**
	 * Each setter stores its value unchecked and returns this for chaining. Normalizing empty
	 * values is left to the ReportInfo constructor.
	 */
	public  static class Builder {
		private String type;
		private String source;
		private String channel;
		private String target;

		public Builder() {
		}

		public ReportInfo.Builder setType(String type) {
			this.type = type;
			return this;
		}

		/**
		 * Each call creates a new ReportInfo, so one Builder can produce several independent
		 * instances.
		 */
		public ReportInfo build() {
			return new ReportInfo(this);
		}

		public ReportInfo.Builder setSource(String source) {
			this.source = source;
			return this;
		}

		public ReportInfo.Builder setChannel(String channel) {
			this.channel = channel;
			return this;
		}

		public ReportInfo.Builder setTarget(String target) {
			this.target = target;
			return this;
		}
	}
}
