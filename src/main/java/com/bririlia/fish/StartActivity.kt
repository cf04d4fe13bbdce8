/*
 * Launch screen that opens MainActivity and finishes itself at once, so back from MainActivity
 * does not return here.
 */
package com.bririlia.fish

import android.content.Intent
import com.bririlia.fish.base.BaseActivity

class StartActivity : BaseActivity() {
    override fun initView() {
        val intent = Intent()
        intent.setClass(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun getActivityLayoutID(): Int {
        return R.layout.fragment_splash
    }

}
