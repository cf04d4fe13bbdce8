/*
 * Inflates the subclass's layout in onCreate and then calls initView, so views exist before any
 * subclass setup touches them.
 */
package com.bririlia.fish.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getActivityLayoutID())
        initView()
    }

    protected abstract fun getActivityLayoutID(): Int

    protected abstract fun initView()
}
