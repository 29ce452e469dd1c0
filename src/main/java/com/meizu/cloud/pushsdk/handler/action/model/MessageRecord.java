/*
 * Holds one MessageV3 together with a tag, a status code and a retry count, and lets the whole
 * record travel through an Android Parcel. The Parcel constructor, reached through CREATOR, reads
 * back exactly what writeToParcel wrote. So the write order and the read order must always match.
 * Status and retries are 0 until their setters are called.
 */
package com.meizu.cloud.pushsdk.handler.action.model;

import android.os.Parcel;
import android.os.Parcelable;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushsdk.handler.MessageV3;

/**
 * A mutable record: the message is fixed at construction, and the other three fields are set
 * afterwards through setters.
 */
public class MessageRecord implements Parcelable {
	private MessageV3 message;
	private String tag;
	/**
	 * Plain int with no range check in this class; it starts at 0.
	 */
	private int status;
	/**
	 * Stored as given, so nothing stops a negative or decreasing value.
	 */
	private int retries;

	public MessageRecord(MessageV3 message) {
		this.message = message;
	}

	public MessageV3 getMessage() {
		return this.message;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getStatus() {
		return this.status;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public int getRetries() {
		return this.retries;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Builds the text by appending message, tag, status and retries, each after its own label
	 * string, with a closing string at the end. A null message or tag is appended as the text
	 * "null".
	 */
	public String toString() {
		StringBuilder builder;
		(builder = new StringBuilder(XorStringCodec._se_v1("")
		.intern()))
		.append(this.message).append(XorStringCodec._se_v1(""
				).intern())
		.append(this.tag).append(XorStringCodec._se_v1(""
				).intern())
		.append(this.status).append(XorStringCodec._se_v1(""
				).intern())
		.append(this.retries).append(XorStringCodec._se_v1(""
				).intern());
		return builder.toString();
	}



	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The message goes first, so the Parcel constructor must read it first too.
		dest.writeParcelable(this.message, flags);
		dest.writeString(this.tag);
		dest.writeInt(this.status);
		dest.writeInt(this.retries);
	}

	protected MessageRecord(Parcel in) {
		// Reading with MessageV3's class loader lets the nested Parcelable be found. The read
		// order of message, tag, status and retries mirrors writeToParcel.
		this.message = in.readParcelable(MessageV3.class.getClassLoader());
		this.tag = in.readString();
		this.status = in.readInt();
		this.retries = in.readInt();
	}



	public static final Creator<MessageRecord> CREATOR = new Parcelable.Creator<MessageRecord>() {
		@Override
		public MessageRecord createFromParcel(Parcel source) {
			return new MessageRecord(source);
		}

		@Override
		public MessageRecord[] newArray(int size) {
			return new MessageRecord[size];
		}
	};
}
