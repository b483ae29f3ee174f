/*
 * Computes MD5 digests of strings, byte arrays and files, and converts between bytes and hex text.
 * The digest helpers rely on byteArrayToHexString or toHexString for their text form.
 * byteToHexString does the per-byte work for the byteArrayToHexString family. Failures are caught
 * and turned into an empty string, the input bytes, or null, depending on the method.
 */
package com.meizu.flyme.appstore.appmanager.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    public static final String TAG = MD5Util.class.getSimpleName();


    public static final String[] hexDigits = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    public static String MD5Encode(String origin) {
        return MD5Encode(origin, null);
    }

    /**
     * With no charset name, the platform default encoding turns the string into bytes. Any
     * exception, including an unknown charset, leaves the result as "".
     */
    public static String MD5Encode(String origin,String charsetname) {
        String resultString = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            if (charsetname == null) {
                resultString = byteArrayToHexString(md.digest(origin.getBytes()));
            } else {
                resultString = byteArrayToHexString(md.digest(origin.getBytes(charsetname)));
            }
        } catch (Exception exception) {
        }
        return resultString;
    }

    public static byte[] MD5Encode(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] result = md.digest(bytes);
            return result;
        } catch (Exception exception) {
        }
        return bytes;
    }

    public static String byteArrayToHexString(byte[] b) {
        StringBuilder resultSb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHexString(b[i], true));
        }
        return resultSb.toString();
    }

    public static String byteArrayToHexString(byte[] b, int offset,int length) {
        StringBuilder resultSb = new StringBuilder();
        // Encodes length bytes starting at offset. For example, offset 2 and length 3 cover
        // indexes 2 to 4.
        for (int i = offset; i < length + offset; i++) {
            resultSb.append(byteToHexString(b[i], true));
        }
        return resultSb.toString();
    }

    /**
     * Swaps the two hex digits inside each byte but keeps the byte order. For example, byte 0x1f
     * becomes "f1".
     */
    public static String byteArrayToHexStringLittleEnding(byte[] b) {
        StringBuilder resultSb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHexString(b[i], false));
        }
        return resultSb.toString();
    }

    public static String byteToHexString(byte b, boolean bigEnding) {
        int n = b;
        // Maps a signed byte to 0..255. For example, -1 becomes 255, which splits into d1=15 and
        // d2=15 and gives "ff".
        if (n < 0) {
            n = 256 + n;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        String hex = null;
        if (bigEnding) {
            hex = hexDigits[d1] + hexDigits[d2];
        } else {
            hex = hexDigits[d2] + hexDigits[d1];
        }
        return hex;
    }

    public final static String getFileMD5HexString(String filePath) {
        return byteArrayToHexString(getFileMd5(filePath));
    }

    public final static byte[] getFileMd5(String filePath) {
        // Returns null for a null or empty path, or for a file that does not exist.
        if (filePath == null || filePath.length() == 0) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Log.d(TAG, "md5 file not exist");
            return null;
        }
        FileInputStream f = null;
        try {
            f = new FileInputStream(file);

            MessageDigest complete = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[4096];
            int len=0;
            // Reads 4096-byte chunks until read returns -1, feeding only the len bytes actually
            // read into the digest.
            while(!((len = f.read(buffer) ) < 0)){
                complete.update(buffer, 0, len);
            }
            byte[] b = complete.digest();
            return b;
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            return null;
        } finally {
            // Closes the stream on every path, including after a caught exception.
            if(f!=null) try {
                f.close();
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }
	
	/**
	 * Expects an even number of hex characters and throws IllegalArgumentException otherwise.
	 */
	public static byte[] hexStringToByteArray(String hex) {
		if(hex.length() %2 != 0)
			throw new IllegalArgumentException("Error Hex String length");
		byte[] bytes = new byte[hex.length() / 2];
		for (int j = 0;; j++) {
			if (j >= hex.length()) {
				return bytes;
			}
			// j advances by two per pass, once here and once by the loop. For "0aff", bytes[0] is
			// 10 and bytes[1] is 0xff, which byteValue narrows to -1.
			bytes[(j / 2)] = Integer.decode("0x" + hex.charAt(j) + hex.charAt(j + 1))
					.byteValue();
			j++;
		}
	}

	public static String toHexString(byte[] bytes,
			String separator, boolean upperCase) {
		StringBuilder builder = new StringBuilder();
		int length = bytes.length;
		for (int j = 0;; j++) {
			if (j >= length) {
				return builder.toString();
			}
			// Masking with 0xFF yields 0..255, so there is no sign extension. One-digit results
			// get a leading "0" below, giving two digits per byte.
			String str = Integer.toHexString(0xFF & bytes[j]);
			if (upperCase) {
				str = str.toUpperCase();
			}
			if (str.length() == 1) {
				builder.append("0");
			}
			// The separator follows every byte, including the last. With ":", bytes 0x0a and 0xff
			// give "0a:ff:".
			builder.append(str).append(separator);
		}
	}

	/**
	 * @param bArray
	 *            待计算的字节序列
	 * @param upperCase
	 *            计算结果是否为大写
	 */
	public static String toMd5(byte[] bArray, boolean upperCase) {
		try {
			MessageDigest messageDigest;
			messageDigest = java.security.MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(bArray);
			byte[] resultByteArray = messageDigest.digest();
			// An empty separator gives a plain 32-character hex digest.
			return toHexString(resultByteArray, "", upperCase);
		} catch (NoSuchAlgorithmException e) {
		}
		return "";
	}


}
