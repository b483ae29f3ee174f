/*
 * Glide setup for the app. It puts a disk cache in the app cache directory, sized to a fraction of
 * that volume. It gives the memory cache and bitmap pool tighter screen-based limits. By default
 * it decodes to RGB_565 without hardware bitmaps. Glide's manifest module lookup is turned off.
 */
package com.meizu.flyme.appcenter.util;

import android.content.Context;
import android.os.StatFs;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class MStoreGlideModule extends AppGlideModule {

    public static int getDiskCacheSize(File dir) {
        long size = 20 * 1024 * 1024; // 20MB in bytes
        try {
            // StatFs throws IllegalArgumentException for a path it cannot stat, and then the 20 MB
            // default is kept.
            final StatFs statFs = new StatFs(dir.getAbsolutePath());
            // Use 1/50th of the volume's total size.
            size = ((long) statFs.getBlockCount() * statFs.getBlockSize()) / 50;
        } catch (IllegalArgumentException ignored) {
        }
        // Lower bounds.
        size = Math.max(size, 20 * 1024 * 1024);
        // Upper bounds.
        size = Math.min(size, 300 * 1024 * 1024);
        // Example: a 64 GB volume gives about 1.3 GB, which is clamped to 300 MB. A 512 MB volume
        // gives about 10 MB, which is raised to 20 MB. The cap also keeps the cast to int in
        // range.
        return (int) size;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The same directory name is passed to the factory below, so the size is measured on the
        // volume that will hold the cache.
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "image_manager_disk_cache");
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "image_manager_disk_cache", getDiskCacheSize(cacheDir)));
        MemorySizeCalculator.Builder calculator = new MemorySizeCalculator.Builder(context);
        calculator.setMemoryCacheScreens(2.0f);
        calculator.setBitmapPoolScreens(1.0f);
        calculator.setMaxSizeMultiplier(0.2f);
        calculator.setLowMemoryMaxSizeMultiplier(0.15f);
        builder.setMemorySizeCalculator(calculator.build());
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565).disallowHardwareConfig());
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
