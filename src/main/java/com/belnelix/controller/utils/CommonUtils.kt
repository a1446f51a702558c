/*
 * Navigation helpers for activities: finish the current screen, or start another screen and then
 * finish this one.
 */
package com.belnelix.controller.utils

import android.app.Activity
import android.content.Intent

object CommonUtils {

    fun backPress(activity: Activity) {
        activity.finish()
    }

    fun performIntentFinish(activity: Activity, cls: Class<*>) {
        activity.startActivity(Intent(activity, cls))
        activity.finish()
    }
}
