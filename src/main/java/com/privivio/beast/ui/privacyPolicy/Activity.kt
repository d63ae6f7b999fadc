/*
 * Shows the privacyPolicyText string in a TextView that is set directly as the content view, with
 * no layout resource.
 */
package com.privivio.beast.ui.privacyPolicy

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.privivio.beast.R

class Activity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.privacyPolicyText) })
    }
}
