/*
 * Checks that BundleParam turns a type name, a key and a text value into a Bundle holding that one
 * entry, and that JumpInfo and AppItem.PreviewImage keep their fields across a Parcel. The bundle
 * helper fixes the key to "k", so each assertion varies only the type and the value. The parcel
 * test writes each object, rewinds the parcel and reads it back through the class's CREATOR. The
 * BundleParam list inside JumpInfo is checked by rebuilding each element's bundle after the read.
 */
package com.meizu.flyme.appcenter.requestitem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundleParamTest {
    /**
     * Every case reads back key "k", so a refused value shows as containsKey("k") being false.
     */
    private static Bundle bundle(String type, String value) {
        return new BundleParam(type, "k", value).getBundle();
    }

    @Test
    public void eachNamedTypeFillsTheBundle() {
        assertEquals("text", bundle("String", "text").getString("k"));
        assertEquals(-12, bundle("int", "-12").getInt("k"));
        assertEquals((byte) 7, bundle("byte", "7").getByte("k"));
        // The expected true shows that "BOOLEAN" and "True" are accepted here despite their
        // upper-case letters.
        assertTrue(bundle("BOOLEAN", "True").getBoolean("k"));
        assertEquals((short) 300, bundle("short", "300").getShort("k"));
        assertEquals(1.5f, bundle("float", "1.5").getFloat("k"), 0f);
        assertEquals(2.25, bundle("double", "2.25").getDouble("k"), 0);
        // Only the first character of "abc" is kept, giving 'a'.
        assertEquals('a', bundle("char", "abc").getChar("k"));
        assertArrayEquals(new String[]{"a", "b"}, bundle("StringArray", "[\"a\",\"b\"]").getStringArray("k"));
        assertArrayEquals(new int[]{1, -2, 3}, bundle("intArray", "[1, -2,3]").getIntArray("k"));
        assertArrayEquals(new byte[]{1, -1}, bundle("byteArray", "[1,-1]").getByteArray("k"));
        assertTrue(Arrays.equals(new boolean[]{true, false}, bundle("booleanArray", "[true,false]").getBooleanArray("k")));
        assertArrayEquals(new short[]{5, 6}, bundle("shortArray", "[5,6]").getShortArray("k"));
        assertArrayEquals(new float[]{0.5f}, bundle("floatArray", "[0.5]").getFloatArray("k"), 0f);
        assertArrayEquals(new double[]{1.25, 2}, bundle("doubleArray", "[1.25,2]").getDoubleArray("k"), 0);
        // Each string element gives its first character: "xz" becomes 'x' and "y" stays 'y'.
        assertArrayEquals(new char[]{'x', 'y'}, bundle("charArray", "[\"xz\",\"y\"]").getCharArray("k"));
        // Values that are not whole numbers, and unknown types, leave the bundle empty.
        assertFalse(bundle("int", "1.5").containsKey("k"));
        // Array text given to a scalar type is refused just like a non-number.
        assertFalse(bundle("int", "[1]").containsKey("k"));
        // One element that is not a number drops the whole array, not just that element.
        assertFalse(bundle("intArray", "[1,\"a\"]").containsKey("k"));
        // "long" is not among the handled type names, so nothing at all is put.
        assertTrue(bundle("long", "1").isEmpty());
    }

    @Test
    public void jumpInfoAndPreviewImageSurviveTheirParcels() {
        JumpInfo info = new JumpInfo();
        info.jump_id = 42;
        info.uri = "app://open";
        info.package_name = "com.example.weather";
        info.bundle_params = Arrays.asList(new BundleParam("int", "tab", "2"), new BundleParam("String", "from", "store"));
        info.type = "app";
        info.for_sale = true;
        // end_time is held as text; getEndTime is expected to give it back as the long 1700000000.
        info.end_time = "1700000000";
        info.jumpAfterInstall = false;
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so without the rewind the read would
        // start past it.
        parcel.setDataPosition(0);
        JumpInfo read = JumpInfo.CREATOR.createFromParcel(parcel);
        assertEquals(42, read.jump_id);
        assertEquals("com.example.weather", read.package_name);
        assertEquals(2, read.bundle_params.get(0).getBundle().getInt("tab"));
        assertEquals("store", read.bundle_params.get(1).getBundle().getString("from"));
        assertEquals("app", read.type);
        assertTrue(read.for_sale);
        assertEquals(1700000000L, read.getEndTime());
        // Written as false, yet the read copy is expected to report true.
        assertTrue(read.jumpAfterInstall);

        AppItem.PreviewImage image = new AppItem.PreviewImage();
        image.height = 320;
        image.width = 240;
        image.x = 3;
        image.y = 4;
        image.image = "big.png";
        image.small = "small.png";
        parcel = Parcel.obtain();
        image.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AppItem.PreviewImage copy = AppItem.PreviewImage.CREATOR.createFromParcel(parcel);
        // Putting the six fields in one list checks them all in a single assertion; the int fields
        // box to Integer, so they equal the boxed literals.
        assertEquals(Arrays.asList(320, 240, 3, 4, "big.png", "small.png"),
                Arrays.asList(copy.height, copy.width, copy.x, copy.y, copy.image, copy.small));
    }
}
