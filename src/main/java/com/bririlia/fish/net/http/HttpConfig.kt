/*
 * Builds OkHttp clients that share one retry policy and a 60-second connect, 30-second read and
 * 30-second write timeout. Each getter creates a new client on every access, one bare and one that
 * runs the header interceptor and then the log interceptor on each call.
 */
package com.bririlia.fish.net.http

import com.bririlia.fish.net.interceptor.HeadRequestInterceptor
import com.bririlia.fish.net.interceptor.LogInterceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * Reading either property twice gives two separate clients, so a caller that wants to reuse one
 * must keep the returned instance.
 */
object HttpConfig {

    /**
     * 连接超时时间
     */
    private val CONNECT_TIMEOUT: Long = 60

    /**
     * 读取超时时间
     */
    private val READ_TIMEOUT: Long = 30

    /**
     * 写入超时时间
     */
    private val WRITE_TIMEOUT: Long = 30

    /**
     * 获取无请求拦截器的OkHttpClient
     */
    val okHttpClientEmpty: OkHttpClient
        get() = OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .build()


    /**
     * 获取OkHttpClient
     */
    val okHttpClient: OkHttpClient
        get() = OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .addInterceptor(HeadRequestInterceptor())
                .addInterceptor(LogInterceptor())
                .build()
}
