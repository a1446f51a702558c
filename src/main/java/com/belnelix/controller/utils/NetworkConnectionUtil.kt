/*
 * Holds process-wide connectivity state and the no-internet dialog that all screens share. A
 * screen registers itself as the listener. checkConnection then samples connectivity into a stored
 * flag, and isConnected returns that flag. showInternetDialog offers a retry that calls the
 * registered listener back.
 */
package com.belnelix.controller.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager

import androidx.appcompat.app.AlertDialog

import com.belnelix.R
import com.belnelix.controller.interfaces.networkListener.NetworkListener

object NetworkConnectionUtil {

    private var mListener: NetworkListener? = null
    private var mConnected = false

    /** Registers the screen that the no-internet dialog calls back. */
    fun getNetworkListener(listener: NetworkListener) {
        mListener = listener
    }

    /** Reads the device's connectivity through the registered screen. */
    @Suppress("DEPRECATION")
    fun checkConnection() {
        // The listener also serves as the Context. If no listener is registered, or it is not a
        // Context, the flag becomes false.
        val manager = (mListener as? Context)
            ?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        mConnected = manager?.activeNetworkInfo?.isConnected == true
    }

    /**
     * Returns the last sample, so call checkConnection first; until then it is false.
     */
    fun isConnected() = mConnected

    /**
     * Shows the no-internet dialog; tapping its button hands isEventClick to the registered
     * listener. isCancelable says whether back or a tap outside may dismiss it.
     */
    fun showInternetDialog(activity: Activity, isCancelable: Boolean, isEventClick: Boolean) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.no_internet_title)
            .setMessage(R.string.no_internet_message)
            .setCancelable(isCancelable)
            .setPositiveButton(R.string.retry) { _, _ -> mListener?.getNetworkListener(isEventClick) }
            .show()
    }
}
