/*
 * Callback through which the no-internet dialog's retry button reaches a screen.
 */
package com.belnelix.controller.interfaces.networkListener

interface NetworkListener {
    /** Called when the user acts on the no-internet dialog; isEventClick is true for a tap. */
    fun getNetworkListener(isEventClick: Boolean)
}
