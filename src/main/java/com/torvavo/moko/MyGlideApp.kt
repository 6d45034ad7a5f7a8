package com.torvavo.moko

import android.content.Context

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.b_2
import com.bumptech.glide.load.o.b0.g_2
import com.google.firebase.storage.k_2

import d.b.a.e_2
import d.b.a.f_2
import d.b.a.j_2
import d.b.a.q.a
import d.b.a.s.h_2
import d.d.a.a.a.a.a_2

import java.io.InputStream

@GlideModule
class MyGlideApp: a() {

    override fun registerComponents(context: Context, glide: e_2, registry: j_2) {
        registry.a(
            k_2::class.java,
            InputStream::class.java,
            a_2()
        );
        // Our registration runs before the super call.
        super.registerComponents(context, glide, registry);
    }

    override fun applyOptions(context: Context, builder: f_2) {
        // 1024 * 1024 * 30 = 31,457,280 bytes.
        val memoryCacheSizeBytes = 1024 * 1024 * 30 // 30 mb
        builder.a(g_2(memoryCacheSizeBytes.toLong()))
        builder.a(2)
        // RGB_565 uses 16 bits per pixel with no alpha, half of ARGB_8888.
        builder.a(h_2().format(b_2.PREFER_RGB_565))
    }

}
