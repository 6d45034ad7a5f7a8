/*
 * Configures the app's Glide module. It registers a loader so StorageReference models load as
 * InputStreams, and it sets the memory cache size, log level and default decode format.
 */
package com.torvavo.moko

import android.content.Context

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.firebase.ui.storage.images.FirebaseImageLoader
import com.google.firebase.storage.StorageReference

import java.io.InputStream

@GlideModule
class MyGlideApp: AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // append adds the Firebase loader after any existing loaders for this model type.
        registry.append(
            StorageReference::class.java,
            InputStream::class.java,
            FirebaseImageLoader.Factory()
        );
        super.registerComponents(context, glide, registry);
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // 1024 * 1024 * 30 = 31,457,280 bytes.
        val memoryCacheSizeBytes = 1024 * 1024 * 30 // 30 mb
        builder.setMemoryCache(LruResourceCache(memoryCacheSizeBytes.toLong()))
        builder.setLogLevel(2)
        // RGB_565 uses 2 bytes per pixel instead of 4, which halves bitmap memory but drops the
        // alpha channel.
        builder.setDefaultRequestOptions(RequestOptions().format(DecodeFormat.PREFER_RGB_565))
    }

}
