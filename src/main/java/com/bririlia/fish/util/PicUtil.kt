/*
 * Holds one PicUtil instance, created lazily under a lock on first access.
 */
package com.bririlia.fish.util

class PicUtil {


    fun doChoose(){



    }

    companion object {
        private val INSTANCE: PicUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PicUtil()
        }

    }
}
