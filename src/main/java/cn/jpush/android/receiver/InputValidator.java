/*
 * Checks tag sets, single tags, aliases and mobile numbers, returning 0 when input passes or is
 * absent and a JPushInterface.ErrorCode value at the first failing check. Each validation method
 * compiles its regular expression from a codec-produced string on every call.
 */
package cn.jpush.android.receiver;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.api.JPushInterface;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {
	
	public static final Pattern prefixPattern 		= Pattern.compile(XorStringCodec._se_v1("").intern());
	public static final Pattern aliasPattern 		= Pattern.compile(XorStringCodec._se_v1("").intern());
	public static final Pattern mobilePattern 		= Pattern.compile(XorStringCodec._se_v1("").intern());
	/**
	 * Concatenates the string forms of prefixPattern and mobilePattern, so those fields must be
	 * declared above this one, since static fields initialize in textual order.
	 */
	public static final Pattern compositePattern = Pattern.compile(XorStringCodec._se_v1("").intern() + prefixPattern + XorStringCodec._se_v1("").intern() + mobilePattern + XorStringCodec._se_v1("").intern());
	
	public static final Pattern tagPattern 			= Pattern.compile(XorStringCodec._se_v1("").intern());
	public static final Pattern suffixPattern 		= Pattern.compile(XorStringCodec._se_v1("").intern());
	
	public static int validateTags(Set<String> tags)
	{
		if (tags == null)
		{
			//not to set tags, not to do any check.
			return 0;
		}
		if (tags.isEmpty())
		{
			return 0;
		}
		// More than 1000 elements fails before any element is checked; exactly 1000 passes this
		// step.
		if (tags.size() > 1000)
		{
			return JPushInterface.ErrorCode.TOO_MANY_TAGS;
		}
		// Returns at the first failing tag, so the set's iteration order decides which error is
		// reported when several tags fail.
		for (String tag : tags)
		{
			if (tag == null){
				return JPushInterface.ErrorCode.INVALID_TAGS;
			}
			
			// Counts bytes in the default charset, not characters: under UTF-8, 14 three-byte
			// characters make 42 bytes and fail.
			if (tag.getBytes().length > 40)
			{
				return JPushInterface.ErrorCode.TOO_LONG_TAGS;
			}
			
			if (!Pattern.compile(XorStringCodec._se_v1("").intern()).matcher(tag).matches())
			{
				return JPushInterface.ErrorCode.INVALID_TAGS;
			}
		}
		return 0;
	}
	
	public static boolean isValidTag(String tagName)
	{	
		// A null name is invalid here, whereas validateAlias accepts null.
		if (tagName == null){
			return false;
		}
		
		Matcher m = Pattern.compile(XorStringCodec._se_v1("").intern()).matcher(tagName);
		return m.matches();
	}
	
	public static int validateAlias(String alias)
	{
		// Null or empty means no alias to check, so it passes.
		if (alias == null || TextUtils.isEmpty(alias))
		{
			return 0;
		}
		if (alias.getBytes().length > 40)
		{
			return JPushInterface.ErrorCode.TOO_LONG_ALIAS;
		}
    	Matcher m = Pattern.compile(XorStringCodec._se_v1("").intern()).matcher(alias);
    	
    	if (!m.matches())
    	{
    		return JPushInterface.ErrorCode.INVALID_ALIAS;
    	}
    	
    	return 0;
	}
	
	public static int validateMobileNumber(String fullMobileNumber){
		// TextUtils.isEmpty is true for null too, so both pass.
		if(TextUtils.isEmpty(fullMobileNumber)) return 0;
		
		if(!Pattern.compile(XorStringCodec._se_v1("").intern()).matcher(fullMobileNumber).matches()){
			return JPushInterface.ErrorCode.ERROR_CODE_INVALID_MOBILENUMBER;
		}else {
			return 0;
		}
	}
	
}
