/*
 * Sets up process-wide services at startup: multidex on attach, then in onCreate a silenced
 * logger, crash reporting, a patch query and a global RxJava error handler. The companion holds
 * the running instance in myApp, set in onCreate, and builds one shared video cache proxy from it
 * on demand, so proxy must not be read before onCreate has run.
 */
package com.bririlia.fish

import android.app.Application
import android.content.Context
import android.os.Process
import android.text.TextUtils
import androidx.multidex.MultiDex
import com.danikula.videocache.HttpProxyCacheServer
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.taobao.sophix.SophixManager
import com.tencent.bugly.Bugly
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.plugins.RxJavaPlugins
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

class App : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files load
        // before any other code needs them.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        myApp = this
        // isLoggable returns false for every priority and tag, so all Logger calls print nothing.
        Logger.addLogAdapter(object : AndroidLogAdapter() {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
        })

        // A null name, when the cmdline file cannot be read, also counts as the main process
        // below, so uploads stay on.
        val processName = getProcessName(Process.myPid())
        val strategy = CrashReport.UserStrategy(this)
        // Only report crashes from the main process
        strategy.isUploadProcess = processName == null || processName == packageName
        Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", false,strategy)
        SophixManager.getInstance().queryAndLoadNewPatch()
        // Errors RxJava cannot deliver to a subscriber are printed here instead of being rethrown.
        RxJavaPlugins.setErrorHandler { e: Throwable -> e.printStackTrace() }
    }

    companion object {
        lateinit var myApp : App
        private var proxyInstance: HttpProxyCacheServer? = null
        /**
         * The first read builds the server and every later read returns that same instance.
         */
        val proxy: HttpProxyCacheServer?
            get() {
                if (proxyInstance == null) { proxyInstance = newProxy() }
                return proxyInstance
            }

        private fun newProxy(): HttpProxyCacheServer {
            // Reads the lateinit myApp, which throws if onCreate has not set it; the cap is
            // 1024*1024*2000 = 2,097,152,000 bytes.
            return HttpProxyCacheServer.Builder(this.myApp)
                .maxCacheSize(1024 * 1024 * 2000L).build()
        }
    }

    private fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        return try {
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim { it <= ' ' }
            }
            processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            null
        } finally {
            try {
                // reader is still null if opening the file failed, hence the safe call.
                reader?.close()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
    }
}
