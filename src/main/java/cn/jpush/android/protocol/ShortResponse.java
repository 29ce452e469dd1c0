/*
 * Reads a single signed 16-bit code from the response body during construction, and logs rather
 * than throws when the body is too short.
 */
package cn.jpush.android.protocol;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushResponse;

import java.nio.ByteBuffer;

public class ShortResponse extends JPushResponse {
	private int code;

	public int getCode() {
		return code;
	}

	public ShortResponse(int cmd, long v,long rQuestId, ByteBuffer body) {
		super(cmd, v,rQuestId, body);
		parseBody();
	}

	public ShortResponse(JPushResponse res) {
		this(res.getCmd(), res.getRid(),res.rquestId, res.getBody());
	}

	/** 解析响应 */
	@Override
	protected void parseBody(){
		try {
			// This is a relative read, so it starts at body's current position and advances it by
			// two bytes.
			code = body.getShort();
		} catch (Throwable e) {
			Logger.ww(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
		}
	}
	
	@Override
	public String toString() {
		return XorStringCodec._se_v1("").intern()+code;
	}

}
