/*
 * Parses a response that may carry a status code and a length-prefixed text, using relative reads
 * from body's current position during construction. Any read failure is logged and leaves text
 * null.
 */
package cn.jpush.android.protocol;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushResponse;

import java.nio.ByteBuffer;

public class TextResponse extends JPushResponse {
	
	public int code;
	
	String text;

	public String getText() {
		return text;
	}

	public TextResponse(int cmd, long v,long rQuestId, ByteBuffer body) {
		super(cmd, v,rQuestId, body);
		parseBody();
	}
	
	/** 解析 */
	public TextResponse(JPushResponse res) {
		this(res.getCmd(), res.getRid(),res.rquestId, res.getBody());
	}

	@Override
	protected void parseBody() {
		String TAG=XorStringCodec._se_v1("").intern();
		String prefix=XorStringCodec._se_v1("").intern();
		try {
			// Only commands 10 and 38 carry a leading code; for any other command, code is not
			// read here.
			if(cmd==10 || cmd==38){
				code=body.getShort();
			}
			// 命令38总是带文本，其它命令仅在code不大于0时带文本
			if(cmd==38 || code<=0){
				byte[] strByte = new byte[body.getShort()];
				body.get(strByte);
				text = new String(strByte, XorStringCodec._se_v1("").intern());
			}else{
				// For example, cmd 10 with code 2 logs the code and leaves text unset.
				Logger.e(TAG, prefix+code);
			}
		} catch (Throwable e) {
			 Logger.ww(TAG, XorStringCodec._se_v1("").intern()+e.getMessage());
		}
	}
	
	@Override
	public String toString() {
		return XorStringCodec._se_v1("").intern()+text+XorStringCodec._se_v1("").intern()+super.toString();
	}
	
}
