/*
 * A minimal home screen whose only content is a TextView showing the app_name string, built
 * without a layout resource.
 */
package com.belnelix.view.activities.home

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.belnelix.R

/**
 * The home screen, which the document screens return to after a notification launch.
 */
class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.app_name) })
    }
}
