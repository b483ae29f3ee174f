/*
 * Calls ReflectUtils and ReflectCache on Sample's private members, and checks that repeated method
 * lookups give the same Method. SystemPropertyReader is read for a known and an unknown property.
 * createAssetManager is given a zip holding one asset, written to a temp file.
 */
package app.store.wear.core.reflect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReflectUtilsTest {
    /**
     * Its members are private, so only reflection reaches them; base is 10, so plus(5) gives 15,
     * and twice(21) gives 42.
     */
    public static class Sample {
        private int base = 10;

        private int plus(int a) {
            return base + a;
        }

        private String name() {
            return "sample";
        }

        private static int twice(int a) {
            return 2 * a;
        }
    }

    @Test
    public void hiddenMethodsAreFoundOnceAndInvoked() throws Exception {
        Sample sample = new Sample();
        // A method without parameters takes null for both the parameter types and the arguments.
        assertEquals("sample", ReflectUtils.invokeMethod(Sample.class, sample, "name", null, null));
        assertEquals(15, ReflectUtils.invokeMethod(Sample.class, sample, "plus", new Class[]{int.class}, new Object[]{5}));
        assertEquals(42, ReflectUtils.invokeStaticMethod(Sample.class.getName(), "twice", new Class[]{int.class}, new Object[]{21}));
        ReflectCache cache = ReflectCache.getInstance();
        // The same Method instance twice shows that the second lookup comes from the cache.
        assertSame(cache.getDeclaredMethodCached(Sample.class, "plus", int.class),
                cache.getDeclaredMethodCached(Sample.class, "plus", int.class));
        assertSame(Sample.class, cache.loadClass(Sample.class.getName()));
        // The public lookup finds hashCode, which Sample only inherits from Object.
        assertEquals("hashCode", cache.getPublicMethodCached(Sample.class, "hashCode").getName());
        assertThrows(NoSuchMethodException.class, () -> cache.getDeclaredMethodCached(Sample.class, "missing"));
        assertThrows(NoSuchMethodException.class, () -> cache.getPublicMethodCached(Sample.class, "missing", int.class));

        Context context = RuntimeEnvironment.getApplication();
        assertEquals("35", SystemPropertyReader.getSystemProperty(context, "ro.build.version.sdk"));
        // An unknown property reads as an empty string, not null.
        assertEquals("", SystemPropertyReader.getSystemProperty(context, "no.such.property"));

        File apk = Files.createTempFile("app", ".apk").toFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/hello.txt"));
            zip.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = ReflectUtils.createAssetManager(context, apk.getPath());
        // Inside the apk the asset lives under assets/, but AssetManager.open takes the path
        // relative to that folder.
        try (InputStream in = assets.open("hello.txt")) {
            assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), in.readAllBytes());
        }
    }
}
