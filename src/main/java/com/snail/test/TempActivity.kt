/*
 * Shows the splash layout in an activity that has no other logic.
 */
package com.snail.test

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.snail.R

class TempActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }
}
