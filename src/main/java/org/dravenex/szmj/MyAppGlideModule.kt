/*
 * Glide module that sets app-wide image defaults: RGB_565 decoding, a 30-second timeout, a 10 MB
 * in-memory LRU cache and a 200 MB disk cache under GlidePhoto. It also routes GlideUrl loads
 * through the OkHttp client built by AppRepository. Glide calls applyOptions while building its
 * singleton and registerComponents when setting up its loaders.
 */
package org.dravenex.szmj

import android.annotation.SuppressLint
import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import app.common.AppRepository
import app.common.ImageUtil
import java.io.File
import java.io.InputStream

/**
 * 配置 Glide 的默认请求选项、内存缓存和磁盘缓存，
 * 并通过 okhttp 加载网络图片。
 */
@GlideModule
class MyAppGlideModule : AppGlideModule() {

    /**
     * Returning false stops Glide from also searching the manifest for modules, so this annotated
     * module alone configures Glide.
     */
    override fun isManifestParsingEnabled(): Boolean = false

    @SuppressLint("CheckResult")
    override fun applyOptions(context: Context, builder: GlideBuilder) {

        super.applyOptions(context, builder)

        //图片格式使用RGB565，超时30秒
        builder.setDefaultRequestOptions(com.bumptech.glide.request.RequestOptions().format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565).timeout(30 * 1000))

        //内存缓存 10MB
        builder.setMemoryCache(LruResourceCache((10 * 1024 * 1024).toLong()))

        // Each setDefaultRequestOptions call replaces the previous one, so these options are the
        // ones in effect: RGB_565, 30000 ms, and the AUTOMATIC disk strategy.
        builder.setDefaultRequestOptions(RequestOptions().format(DecodeFormat.PREFER_RGB_565).timeout(30 * 1000).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))

        //磁盘缓存放在 GlidePhoto 目录
        builder.setDiskCache { createDiskCache(context) }
    }

    private fun createDiskCache(context: Context): DiskCache {
        // The size is in bytes: 200L * 1000 * 1000 = 200,000,000 bytes. The Long literal keeps the
        // product in Long arithmetic.
        return DiskLruCacheWrapper.create(File(ImageUtil.getDiskCachePath(context), "GlidePhoto"), 200L * 1000 * 1000)
    }

    /**
     * 注册 okhttp 的对象，使用 okhttp 加载 GlideUrl
     *
     * @param context context
     * @param glide   glide
     * @param registry Registry
     */
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {

        val client = AppRepository.createClient()
        // Maps GlideUrl models to InputStream data through an OkHttp-backed loader factory that
        // uses the client from AppRepository.
        registry.append(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client))
    }
}
