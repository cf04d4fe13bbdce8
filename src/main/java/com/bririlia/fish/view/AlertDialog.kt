/*
 * Chained setters fill the views of one inflated layout. builder() binds that layout's views into
 * lateinit fields and places it in a plain Dialog. Any setter or show() called before builder()
 * throws UninitializedPropertyAccessException. Both button setters go through setButton, which
 * sets the label, reveals the button and wraps the caller's listener.
 */
package com.bririlia.fish.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.bririlia.fish.R

/**
 * Builder-style dialog on R.layout.view_alert_dialog: call builder() first. A button tap runs its
 * listener, then dismisses; a button that is not set stays hidden.
 */
class AlertDialog(private val context: Context) {

    private lateinit var dialog: Dialog
    private lateinit var tvTitle: TextView
    private lateinit var tvMsg: TextView
    private lateinit var btNeg: Button
    private lateinit var btPos: Button

    fun builder(): AlertDialog {
        // Inflated with a null parent, so the root's own layout params are not applied until the
        // dialog hosts it.
        val view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null)
        tvTitle = view.findViewById(R.id.tvAlertTitle)
        tvMsg = view.findViewById(R.id.tvAlertMsg)
        btNeg = view.findViewById(R.id.btAlertNeg)
        btPos = view.findViewById(R.id.btAlertPos)
        dialog = Dialog(context)
        // Drops the platform title bar, leaving tvAlertTitle as the only title; this must precede
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        return this
    }

    fun setTitle(title: String): AlertDialog {
        tvTitle.text = title
        return this
    }

    fun setMsg(msg: String): AlertDialog {
        tvMsg.text = msg
        return this
    }

    /**
     * With false, back presses and outside taps no longer dismiss, but the buttons still do
     * through setButton.
     */
    fun setCancelable(cancel: Boolean): AlertDialog {
        dialog.setCancelable(cancel)
        return this
    }

    fun setPositiveButton(text: String, listener: View.OnClickListener): AlertDialog {
        setButton(btPos, text, listener)
        return this
    }

    fun setNegativeButton(text: String, listener: View.OnClickListener): AlertDialog {
        setButton(btNeg, text, listener)
        return this
    }

    fun show() {
        dialog.show()
    }

    /**
     * Calling it again for the same button replaces the earlier click handler rather than adding
     * another.
     */
    private fun setButton(button: Button, text: String, listener: View.OnClickListener) {
        button.text = text
        button.visibility = View.VISIBLE
        button.setOnClickListener {
            listener.onClick(it)
            dialog.dismiss()
        }
    }
}
