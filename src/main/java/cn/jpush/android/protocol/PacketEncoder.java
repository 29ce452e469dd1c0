/*
 * Builds small request payloads by writing fields in a fixed order into a fresh ByteWriter and
 * returning just the written bytes. Each string goes through toBytes and is written as a two-byte
 * big-endian length followed by the encoded bytes. The initial writer sizes only set a starting
 * capacity, because longer payloads grow the buffer.
 */
package cn.jpush.android.protocol;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;

/**
 * 封装简单的元数据编码
 *
 */
public class PacketEncoder {

	public static byte[] encodeCode(int code){
		ByteWriter writer=new ByteWriter(128);
		writer.writeByte(code);
		return writer.toByteArray();
	}
	
	/**
	 * The layout is aid (2 bytes), f (1 byte) and sessionId (8 bytes), for 11 bytes in all, plus 2
	 * + n more when appkey encodes to n bytes.
	 */
	public static byte[] encodeFull(int aid, byte f, long sessionId, String appkey) {
		ByteWriter writer = new ByteWriter(128);
		writer.writeShort(aid);
		writer.writeByte(f);
		writer.writeLong(sessionId);
		if (!TextUtils.isEmpty(appkey)) {
			writer.writeBytes(toBytes(appkey));
		}
		return writer.toByteArray();
	}
	
	public static byte[] encodeCodeAndString(int code, String v) {
		ByteWriter writer = new ByteWriter(8192);
		writer.writeByte(code );
		writer.writeString(v);
		return writer.toByteArray();
	}

	/**
	 * 字符串编码
	 */
	public static byte[] encodeString(String v) {
		ByteWriter writer = new ByteWriter(128);
		// Two fixed leading bytes, 7 and 1. A null v still writes a zero length, giving a 4-byte
		// result.
		writer.writeByte(7);
		writer.writeByte(1);
		writer.writeBytes((null == v) ? (new byte[0]) : toBytes(v));//字符串
		return writer.toByteArray();
	}
	
	/**
	 * string byte
	 */
	public static byte[] encodeFlagged(String code, byte flagStart, boolean flag) {
		ByteWriter writer = new ByteWriter(8192);
		writer.writeBytes((TextUtils.isEmpty(code)) ? new byte[0] : toBytes(code));//string
		writer.writeByte(flagStart);
		writer.writeByte((!flag) ? 1: 0);// 0设置，1不设置
		return writer.toByteArray();
	}
	
	public static byte[] encodeConditional(String v, int aid, String appkey) {
		ByteWriter writer = new ByteWriter(8192);
		// v is written only when aid is 10; appkey is always written.
		if(aid==10){
			writer.writeBytes(toBytes(v));
		}
		writer.writeBytes(toBytes(appkey));
		return writer.toByteArray();
	}
	
	public static byte[] toBytes(String v){
		try{
			return v.getBytes(XorStringCodec._se_v1("").intern());
		}catch(Throwable e){
			Logger.ee(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
			return v.getBytes();
		}
	}
	
	/**
	 * string byte
	 */
	public static byte[] encodeStringBytes(String code) {
		ByteWriter writer = new ByteWriter(8192);
		writer.writeBytes(toBytes(code));
		return writer.toByteArray();
	}
	
}
