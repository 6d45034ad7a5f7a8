/*
 * Shows the error layout and, on a tap on the root view, closes itself and opens MainActivity; it
 * also reports its screen name to Firebase Analytics.
 */
package com.torvavo.moko.android

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.firebase.analytics.FirebaseAnalytics
import com.torvavo.moko.R

class ErrorActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.error_layout)
        val root:ConstraintLayout = findViewById(R.id.root)
        root.setOnClickListener {
            // Finishing here keeps this screen off the back stack once MainActivity opens.
            finish()
            startActivity(Intent(this, MainActivity::class.java))
        }
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        mFirebaseAnalytics.setCurrentScreen(this,"ErrorActivity", null /* class override */);
    }
}
