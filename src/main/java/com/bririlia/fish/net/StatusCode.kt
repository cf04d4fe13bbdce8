/*
 * Integer result codes: zero for success, 4000-range values for failures.
 */
package com.bririlia.fish.net

object StatusCode {

    const val SUCCESS = 0
    const val ERROR_NONETWORK = 4000// 网络错误
    const val ERROR_TIMEOUT = 4001// 网络超时
    const val ERROR_EXCEPTION = 4004

}
