/*
 * Rebuilds each outgoing request from its own builder, hands it down the OkHttp chain and returns
 * the chain's response.
 */
package com.bririlia.fish.net.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class HeadRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val mRequest = chain.request()
        val requestBuilder = mRequest.newBuilder()

        return chain.proceed(requestBuilder.build())
    }
}
