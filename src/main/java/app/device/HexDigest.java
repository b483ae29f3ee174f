/*
 * Computes the MD5 digest of a string and renders it as lowercase hex, two characters per byte,
 * through a digit lookup table. md5 encodes with the given charset, or the platform default when
 * charset is null, and wraps any failure in IllegalArgumentException.
 */
package app.device;

import java.security.MessageDigest;

/**
 * 
 * 16进制签名
 *
 */
public class HexDigest {
	/**
	 * 字节2十六进制
	 */
	public final static String HEX_DIGITS[] = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	/**
	 * 签名函数
	 * @param charset 签名编码 
	 */
	public static String md5(String str, String charset){
		String result = str;
		try { 
			MessageDigest md = MessageDigest.getInstance("MD5");
			if(charset == null){
				result = toHexString(md.digest(str.getBytes()));
			}else{
				result = toHexString(md.digest(str.getBytes(charset))); 
			}
		} catch (Exception ex) { 
			ex.printStackTrace();
			throw new IllegalArgumentException(ex);
		}
		return result;
	}
	
	/**
	 * 将bytes数组转换为字符串
	 */
	public static String toHexString(byte[] b){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < b.length; i++){
			sb.append(byteToHex(b[i] , true));
		}
		return sb.toString();
	}
	
	/**
	 * 字节转成16进制字符串
	 * @param upper 为true时高位在前，否则低位在前
	 */
	public static String byteToHex(byte b , boolean upper){
		int n =b;
		if(n < 0){
			// Java bytes are signed, so this maps them into 0..255; for example -1 becomes 255,
			// which gives "ff".
			n = 256 + n;
		}
		int d1 = n / 16;
		int d2 = n % 16;
		
		// With upper false the two digits swap, so 0x1f gives "f1". toHexString always passes
		// true.
		return upper ? HEX_DIGITS[d1] + HEX_DIGITS[d2] : HEX_DIGITS[d2] + HEX_DIGITS[d1];
	}
	
}
