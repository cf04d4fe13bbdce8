package com.bririlia.fish.net.interceptor

import com.blankj.utilcode.util.LogUtils
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request and its response; the body is peeked, so the caller still reads all of it.
 */
class LogInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        LogUtils.d("--> ${request.method()} ${request.url()}")
        val response = chain.proceed(request)
        LogUtils.d("<-- ${response.code()} ${request.url()} ${response.peekBody(1024 * 1024).string()}")
        return response
    }
}
