/*
 * A manual entry point that launches one document screen under Robolectric from system properties.
 * It prints the screen's title, its loaded URL and any custom tab it started. If target_id is set
 * it sends the notification extras; otherwise it sends a DocumentModel built from name and file.
 */
package com.belnelix

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView

import com.belnelix.model.homeModel.documentModel.DocumentModel
import com.belnelix.view.activities.home.documents.DocumentCustomChromeActivity
import com.belnelix.view.activities.home.documents.DocumentWebViewActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part, left out of the test run: starts one document screen with the intent that the
 * document list (-Dfile, -Dname) or a notification (-Dtarget_id) sends, and prints what it shows.
 * mvn test -Dtest=ScreenRunner -Dscreen=webview|chrome ...
 */
@RunWith(RobolectricTestRunner::class)
class ScreenRunner {

    @Test
    fun run() {
        // Any screen value other than chrome, including none at all, picks the web view screen.
        val screen = if (System.getProperty("screen") == "chrome") DocumentCustomChromeActivity::class.java
        else DocumentWebViewActivity::class.java
        val intent = Intent(RuntimeEnvironment.getApplication(), screen)
        val id = System.getProperty("target_id")
        if (id != null) {
            intent.putExtra("type", "notificationService").putExtra("target_id", id)
        } else {
            intent.putExtra("model", DocumentModel(System.getProperty("name"), System.getProperty("file")))
        }
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        // The view is looked up as nullable, so a screen without mWebView prints no loaded line
        // instead of failing.
        val webView = activity.findViewById<WebView?>(R.id.mWebView)
        // Each screen shows its result in one of two ways, so the wait ends on either a loaded URL
        // or a started activity. Using peek leaves the intent in place for the print below.
        runPosted { webView?.let { shadowOf(it).lastLoadedUrl } != null || shadowOf(activity).peekNextStartedActivity() != null }
        activity.findViewById<TextView?>(R.id.mToolbarText)?.let { println("title: ${it.text}") }
        webView?.let { println("loaded: ${shadowOf(it).lastLoadedUrl}") }
        shadowOf(activity).nextStartedActivity?.let { println("custom tab: ${it.data}") }
    }
}
