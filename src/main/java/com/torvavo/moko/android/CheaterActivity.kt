/*
 * Shows the cheater layout as this activity's content when it is created.
 */
package com.torvavo.moko.android

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.torvavo.moko.R

class CheaterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cheater)
    }

}
