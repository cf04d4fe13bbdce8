/*
 * Single-method contract for reporting whether a result succeeded.
 */
package com.bririlia.fish.model.base

interface IResponse {

    fun isSuccess(): Boolean
}
