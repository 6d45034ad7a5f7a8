package com.torvavo.moko.android

import android.os.Bundle
import androidx.appcompat.app.d_2 as AppCompatActivity
import com.torvavo.moko.R_2 as R

class CheaterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cheater)
    }

}
