/*
 * Holds a type name, key and value, all strings, that can be sent in a Parcel or serialized and
 * later turned into a one-entry Bundle. The Parcel constructor reads the three strings in the
 * order writeToParcel writes them. getBundle picks the Bundle type by matching type
 * case-insensitively, parses scalars with the boxed-type parse methods and array types from JSON
 * text with fastjson. isNumeric screens only the int and intArray cases.
 */
package com.meizu.flyme.appcenter.requestitem;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

public class BundleParam implements Parcelable, Serializable {

    public BundleParam() {
    }

    public BundleParam(String type, String key, String value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }

    public String type;
    public String key;
    public String value;

    /**
     * Must read type, key and value in exactly the order writeToParcel writes them.
     */
    public BundleParam(Parcel in) {
        type = in.readString();
        key = in.readString();
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Creator<BundleParam> CREATOR = new Creator<BundleParam>() {
        @Override
        public BundleParam createFromParcel(Parcel in) {
            return new BundleParam(in);
        }

        @Override
        public BundleParam[] newArray(int size) {
            return new BundleParam[size];
        }
    };

    /**
     * Builds a Bundle holding value under key, converted according to type.
     */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        // Branches are tried in order and the first type match wins; an unknown or null type
        // matches none, and an empty Bundle is returned.
        if ("String".equalsIgnoreCase(type)) {
            bundle.putString(key, value);
        } else if ("int".equalsIgnoreCase(type) && isNumeric(value)) {
            bundle.putInt(key, Integer.parseInt(value));
        } else if ("byte".equalsIgnoreCase(type)) {
            bundle.putByte(key, Byte.parseByte(value));
        } else if ("boolean".equalsIgnoreCase(type)) {
            // Boolean.parseBoolean never throws: "TRUE" gives true, and anything else, null
            // included, gives false.
            bundle.putBoolean(key, Boolean.parseBoolean(value));
        } else if ("short".equalsIgnoreCase(type)) {
            bundle.putShort(key, Short.parseShort(value));
        } else if ("float".equalsIgnoreCase(type)) {
            bundle.putFloat(key, Float.parseFloat(value));
        } else if ("double".equalsIgnoreCase(type)) {
            bundle.putDouble(key, Double.parseDouble(value));
        } else if ("char".equalsIgnoreCase(type)) {
            // Keeps only the first character, e.g. "xyz" stores 'x'; an empty value throws
            // StringIndexOutOfBoundsException.
            bundle.putChar(key, value.charAt(0));
        } else if ("StringArray".equalsIgnoreCase(type)) {
            // value must be JSON array text such as ["a","b"]; the target array is sized from the
            // parsed length before copying.
            JSONArray stringArrays = JSON.parseArray(value);
            String[] strings = new String[stringArrays.size()];
            bundle.putStringArray(key, stringArrays.toArray(strings));
        } else if ("intArray".equalsIgnoreCase(type) && isNumeric(value)) {
            // isNumeric already required a bracketed list of whole numbers, so "[3, -1]" becomes
            // {3, -1} and "[]" an empty array.
            JSONArray intArrays = JSON.parseArray(value);
            int[] ints = new int[intArrays.size()];
            for (int i = 0; i < ints.length; i++) {
                ints[i] = intArrays.getIntValue(i);
            }
            bundle.putIntArray(key, ints);
        } else if ("byteArray".equalsIgnoreCase(type)) {
            JSONArray byteParsed = JSON.parseArray(value);
            byte[] bytes = new byte[byteParsed.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = byteParsed.getByte(i);
            }
            bundle.putByteArray(key, bytes);
        } else if ("booleanArray".equalsIgnoreCase(type)) {
            JSONArray booleans = JSON.parseArray(value);
            boolean[] bytes = new boolean[booleans.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = booleans.getBoolean(i);
            }
            bundle.putBooleanArray(key, bytes);
        } else if ("shortArray".equalsIgnoreCase(type)) {
            JSONArray shorts = JSON.parseArray(value);
            short[] shortar = new short[shorts.size()];
            for (int i = 0; i < shortar.length; i++) {
                shortar[i] = shorts.getShort(i);
            }
            bundle.putShortArray(key, shortar);
        } else if ("floatArray".equalsIgnoreCase(type)) {
            JSONArray floats = JSON.parseArray(value);
            float[] floatar = new float[floats.size()];
            for (int i = 0; i < floatar.length; i++) {
                floatar[i] = floats.getFloat(i);
            }
            bundle.putFloatArray(key, floatar);
        } else if ("doubleArray".equalsIgnoreCase(type)) {
            JSONArray doubles = JSON.parseArray(value);
            double[] doubleAr = new double[doubles.size()];
            for (int i = 0; i < doubleAr.length; i++) {
                doubleAr[i] = doubles.getDouble(i);
            }
            bundle.putDoubleArray(key, doubleAr);
        } else if ("charArray".equalsIgnoreCase(type)) {
            JSONArray chars = JSON.parseArray(value);
            char[] charAr = new char[chars.size()];
            for (int i = 0; i < charAr.length; i++) {
                // Each element is taken in string form and cut to its first character, e.g.
                // ["ab","c"] gives {'a','c'}.
                charAr[i] = chars.getString(i).charAt(0);
            }
            bundle.putCharArray(key, charAr);
        }
        return bundle;
    }

    // A whole number for "int" ("12", "-3"), a JSON array of them for "intArray" ("[1, -2]");
    // anything else (null, "", "1.5", "[1,\"a\"]") leaves the entry out of the bundle.
    private boolean isNumeric(String value) {
        String number = "-?[0-9]+";
        // The array pattern allows whitespace after '[', before ']' and around commas, and an
        // empty "[]"; both patterns must match the whole string, so " 12" or "+5" fail.
        return value != null && value.matches("int".equalsIgnoreCase(type) ? number
                : "\\[\\s*(" + number + "(\\s*,\\s*" + number + ")*)?\\s*]");
    }
}
