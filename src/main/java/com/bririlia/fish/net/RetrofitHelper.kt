/*
 * Lazily builds one synchronized Retrofit instance with the shared OkHttp client, Gson JSON
 * parsing and RxJava2 Observables, and exposes ApiService from it.
 */
package com.bririlia.fish.net

import com.bririlia.fish.net.http.HttpConfig
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitHelper private constructor(){

    private val mRetrofit: Retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("fish.api", "http://api.example:8001"))
            .client(HttpConfig.okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    /**
     * Each read calls create again and returns a new proxy, so hold it in a local when it is used
     * repeatedly.
     */
    val server: ApiService
        get() = mRetrofit.create(ApiService::class.java)

    companion object {

        val INSTANCE: RetrofitHelper  by lazy(mode= LazyThreadSafetyMode.SYNCHRONIZED){ RetrofitHelper() }
    }
}
