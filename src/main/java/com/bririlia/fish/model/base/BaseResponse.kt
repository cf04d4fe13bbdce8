/*
 * Generic serializable wrapper holding a message, a success flag and an optional typed payload.
 */
package com.bririlia.fish.model.base

import java.io.Serializable

class BaseResponse<T> : Serializable {
    var msg : String? = null
    /**
     * Defaults to true, so an unset flag reads as success.
     */
    var isSuccess: Boolean = true
    var data: T? = null
}
