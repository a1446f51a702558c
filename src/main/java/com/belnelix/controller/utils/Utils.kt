/*
 * Shares a text URL through the system chooser; passing null gives the chooser no title.
 */
package com.belnelix.controller.utils

import android.content.Context
import android.content.Intent

object Utils {

    fun shareUrl(url: String, context: Context) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, url)
        context.startActivity(Intent.createChooser(intent, null))
    }
}
