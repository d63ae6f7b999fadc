/*
 * Base screen holding a presenter of type T, which subclasses must assign before any use, and
 * toggling the full-screen window flag to hide or show the status bar.
 */
package com.privivio.beast.ui

import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity<T : Any> : AppCompatActivity() {

    protected lateinit var presenter: T

    fun setStatusBarVisibility(visible: Boolean) {
        if (visible) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }
}
