package com.bririlia.fish.util

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

object PermissionUtil {

    /**
     * Asks for the permissions not yet granted, then calls back granted (all of them) or denied.
     * The result comes to a headless fragment, so the activity needs no onRequestPermissionsResult.
     */
    fun requestPermissionsPlural(activity: FragmentActivity, callBack: IPermissionCallBack, vararg permissions: String) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callBack.permissioGranted()
            return
        }
        val fragment = PermissionFragment()
        fragment.callBack = callBack
        fragment.permissions = missing.toTypedArray()
        activity.supportFragmentManager.beginTransaction().add(fragment, "PermissionUtil").commit()
    }

    class PermissionFragment : Fragment() {
        var callBack: IPermissionCallBack? = null
        var permissions: Array<String> = arrayOf()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // A fragment restored by the system has lost its request and callback: it stays idle.
            if (savedInstanceState == null) requestPermissions(permissions, 1)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                callBack?.permissioGranted()
            } else {
                callBack?.permissionDisGranted()
            }
        }
    }
}
