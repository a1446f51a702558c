/*
 * Expected URL prefixes and shared helpers for the screen tests: a wait that polls the looper, and
 * the web view's last loaded URL.
 */
package com.belnelix

import android.app.Activity
import android.webkit.WebView

import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

const val VIEWER = "https://docs.google.com/gview?embedded=true&url="
const val WEB_BASE = "https://docs-host.example/public/uploads/document/"
const val TAB_BASE = "https://docs-portal.example/public/uploads/document/"

/** Runs what a screen's worker thread posts to the main looper until done() holds, for 5 s at most. */
fun runPosted(done: () -> Boolean) {
    // 100 turns of 50 ms give the 5 s limit. On timeout it returns without error, so the caller's
    // assertion fails instead.
    repeat(100) {
        ShadowLooper.idleMainLooper()
        if (done()) return
        Thread.sleep(50)
    }
}

fun loadedUrl(activity: Activity) = shadowOf(activity.findViewById<WebView>(R.id.mWebView)).lastLoadedUrl
