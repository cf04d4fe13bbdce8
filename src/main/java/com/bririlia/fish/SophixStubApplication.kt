/*
 * Starts the Sophix hot-patch framework before the real application runs. attachBaseContext
 * installs multidex, then configures SophixManager with the version name, the manifest's
 * debuggable flag and a listener that logs patch load results; RealApplicationStub's SophixEntry
 * names App as the application handed over to.
 */
package com.bririlia.fish

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log
import androidx.annotation.Keep
import androidx.multidex.MultiDex
import com.taobao.sophix.SophixApplication
import com.taobao.sophix.SophixEntry
import com.taobao.sophix.SophixManager
import com.taobao.sophix.listener.PatchLoadStatusListener

class SophixStubApplication : SophixApplication() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
        initSophix()
    }

    private fun initSophix() {
        // If the package lookup fails, the version sent to Sophix falls back to "0.0.0".
        val versionName: String = try {
            packageManager.getPackageInfo(this.packageName, 0).versionName
        } catch (e: Exception) {
            "0.0.0"
        }
        SophixManager.getInstance().setContext(this)
            .setAppVersion(versionName)
            .setSecretMetaData(null, null, null)
            .setEnableDebug((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            .setEnableFullLog()
            .setPatchLoadStatusStub { mode, code, info, handlePatchVersion ->
                when (code) {
                    // patch loaded
                    1 -> Log.e("", "sophix load patch success!")
                    // patch preloaded, takes effect after restart
                    12 -> Log.e("", "sophix preload patch success. restart app to make effect.")
                    else -> Log.e("", "sophix $code      $info")
                }
            }.initialize()
    }

    @Keep
    @SophixEntry(App::class)
    class RealApplicationStub
}
