/*
 * Builds one shared Retrofit instance with Gson parsing, RxJava2 Observables and an OkHttp client
 * that logs traffic and allows 120 seconds per timeout, then hands out Api implementations from
 * it. Everything is built once, when the object is first used. BASE_URL must be declared before
 * mRetrofit because property initializers run in order, and mRetrofit reads it.
 */
package net.norlavia.newgps.net

import java.util.concurrent.TimeUnit
import net.norlavia.newgps.BuildConfig
import net.norlavia.newgps.utils.loge
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {
    /**
     * A "newgps.baseUrl" system property overrides the default. The URL must end with "/" or
     * Retrofit rejects it. Reassigning it after first use has no effect, because mRetrofit already
     * holds the old value.
     */
    var BASE_URL = System.getProperty("newgps.baseUrl") ?: "http://api.example/gpsserver/api/"
    private lateinit var okHttpClientBuilder: OkHttpClient.Builder

    private val mRetrofit = Retrofit.Builder()
        .client(getOkHttpClient())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(BASE_URL)
        .build()

    private fun getOkHttpClient(): OkHttpClient {
        // Request bodies and headers carry tokens and passwords; only log them in debug builds
        val level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        // Each log line goes to loge, with the RetrofitHelper object as its source.
        val interceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger {
            loge(this, it)
        })
        interceptor.level = level
        okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.readTimeout(120L, TimeUnit.SECONDS)
        okHttpClientBuilder.writeTimeout(120L, TimeUnit.SECONDS)
        okHttpClientBuilder.connectTimeout(120L, TimeUnit.SECONDS)
        okHttpClientBuilder.addInterceptor(interceptor)
        return okHttpClientBuilder.build()
    }

    /**
     * Each call builds a new Api proxy, but all proxies share the same client and converters.
     */
    fun create(): Api {
        return mRetrofit.create(Api::class.java)
    }
}
