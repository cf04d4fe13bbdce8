/*
 * Receives the outcome of a permission request: one method for all granted, one for denied.
 */
package com.bririlia.fish.util

interface IPermissionCallBack {

    fun permissioGranted()

    fun permissionDisGranted()
}
