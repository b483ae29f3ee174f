package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import app.device.AppRequestManager;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.meizu.flyme.appcenter.util.MStoreGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The class Glide looks up by name when it starts (what glide's annotation processor would
 * generate for MStoreGlideModule): it applies MStoreGlideModule's options and components, and its
 * factory makes every RequestManager an AppRequestManager, which RequestManagerUtil relies on.
 * Written by hand so that the app's own AppRequestManager/AppRequestBuilder/AppRequestOptions stay
 * the classes in use instead of generated GlideRequests/GlideRequest/GlideOptions.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MStoreGlideModule appGlideModule;

    GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new MStoreGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                    @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new AppRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
