/*
 * Decodes a response body laid out as a 1-byte type, an 8-byte big-endian sequence, and a 2-byte
 * length followed by that many text bytes. Parsing runs in the constructor right after the
 * superclass is built. A failed parse is logged and leaves the remaining fields at their defaults.
 */
package cn.jpush.android.protocol;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushResponse;

import java.nio.ByteBuffer;

public class RecordResponse extends JPushResponse {
	int type;
	long sequence;
	String text;

	public int getType() {
		return type;
	}

	public long getSequence() {
		return sequence;
	}

	public String getText() {
		return text;
	}

	public RecordResponse(int cmd, long v,long rQuestId, ByteBuffer body) {
		super(cmd, v,rQuestId, body);
		parseBody();
	}

	/** 解析 */
	public RecordResponse(JPushResponse res) {
		this(res.getCmd(), res.getRid(),res.rquestId, res.getBody());
	}

	/** 解析响应 */
	@Override
	protected void parseBody() {
		try{
			// Wrapping the backing array starts reading at index 0, whatever position body holds.
			ByteBuffer bf = ByteBuffer.wrap(body.array());
			type = bf.get();
			sequence = bf.getLong();
			// The length is signed, so a field above 0x7FFF reads as negative; the array
			// allocation then throws and the error is logged.
			int strLen = bf.getShort();
			byte[] strByte = new byte[strLen];
			bf.get(strByte);
			text = new String(strByte, XorStringCodec._se_v1("").intern());
		}catch(Throwable e){
			Logger.ww(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern()+e.getMessage());
		}
	}

	@Override
	public String toString() {
		return XorStringCodec._se_v1("").intern() + type + XorStringCodec._se_v1("").intern() + sequence + XorStringCodec._se_v1("").intern() + text+XorStringCodec._se_v1("").intern()+super.toString();
	}

}
