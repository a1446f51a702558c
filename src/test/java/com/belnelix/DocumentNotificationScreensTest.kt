/*
 * Robolectric tests for both document screens launched as a notification launches them, with type
 * notificationService and a target_id. These screens fetch the record from the document API
 * instead of reading a DocumentModel. A MockWebServer listens on the base_url port, and each test
 * queues the JSON or error the fetch should get. The fetch answers from a worker thread, so tests
 * poll the main looper before checking.
 */
package com.belnelix

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.belnelix.view.activities.home.HomeActivity
import com.belnelix.view.activities.home.documents.DocumentCustomChromeActivity
import com.belnelix.view.activities.home.documents.DocumentWebViewActivity

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The document screens started by a notification, fetching the record from the document API. */
@RunWith(RobolectricTestRunner::class)
class DocumentNotificationScreensTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @Before
    fun startServer() = server.start(app.getString(R.string.base_url).toHttpUrl().port)

    @After
    fun stopServer() = server.shutdown()

    private fun record(file: String, type: String) =
        server.enqueue(MockResponse().setBody("""{"file":"$file","type":"$type"}"""))

    private fun <T : Activity> launch(screen: Class<T>, id: String = "7"): T {
        // The extras a notification sends; the id defaults to 7, which reaches the server as the
        // path /document/7.
        val intent = Intent(app, screen).putExtra("type", "notificationService").putExtra("target_id", id)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    private fun fetchedWebView(file: String, type: String): DocumentWebViewActivity {
        record(file, type)
        val activity = launch(DocumentWebViewActivity::class.java)
        runPosted { loadedUrl(activity) != null }
        return activity
    }

    private fun fetchedCustomTabUrl(file: String): String? {
        record(file, "text")
        val activity = launch(DocumentCustomChromeActivity::class.java)
        // The custom tab screen starts its activity only after the fetch answers. peek waits for
        // that intent without removing it.
        runPosted { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity?.data?.toString()
    }

    /** Waits until the fetch posts its answer to the main looper, then lets the screen hear it. */
    private fun answerOnce() {
        // Serves fetches that load nothing, where runPosted would have no condition to wait for.
        val main = shadowOf(Looper.getMainLooper())
        // Sleeps in 50 ms steps while nothing is queued; once a task arrives the remaining turns
        // skip the sleep, so the wait is at most 5 s.
        repeat(100) { if (main.isIdle) Thread.sleep(50) }
        main.idle()
    }

    @Test
    fun webViewFetchesAndLoadsRecord() {
        val activity = fetchedWebView("a.pdf", "text")
        // The path of the first recorded request shows that the id reached the URL.
        assertEquals("/document/7", server.takeRequest().path)
        assertEquals(VIEWER + WEB_BASE + "a.pdf", loadedUrl(activity))
    }

    @Test
    fun webViewNotificationRules() {
        // A full image URL loads as it is, a relative image gets the base, and a .doc file gets
        // the viewer prefix, whatever the type field says.
        assertEquals("https://files.example/e.png", loadedUrl(fetchedWebView("https://files.example/e.png", "text")))
        assertEquals(WEB_BASE + "e.png", loadedUrl(fetchedWebView("e.png", "video")))
        assertEquals(VIEWER + WEB_BASE + "b.doc", loadedUrl(fetchedWebView("b.doc", "video")))
    }

    @Test
    fun shareAfterNotificationSendsFetchedFile() {
        val activity = fetchedWebView("a.pdf", "text")
        activity.findViewById<View>(R.id.mShareImg)!!.performClick()
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(WEB_BASE + "a.pdf", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun customTabFetchesAndOpensRecord() {
        assertEquals(VIEWER + TAB_BASE + "a.pdf", fetchedCustomTabUrl("a.pdf"))
        assertEquals("https://files.example/c.html", fetchedCustomTabUrl("https://files.example/c.html"))
    }

    @Test
    fun unknownIdOpensNothingAndScreenStaysUsable() {
        // A 404 reaches the screen as a failure message with an empty record. The screen is
        // expected to load nothing and stay open.
        server.enqueue(MockResponse().setResponseCode(404))
        val webView = launch(DocumentWebViewActivity::class.java, "404")
        answerOnce()
        assertNull(loadedUrl(webView))
        assertFalse(webView.isFinishing)
        server.enqueue(MockResponse().setResponseCode(404))
        val customTab = launch(DocumentCustomChromeActivity::class.java, "404")
        answerOnce()
        assertNull(shadowOf(customTab).nextStartedActivity)
        // Back must still finish the screen after a failed fetch.
        customTab.onBackPressed()
        assertTrue(customTab.isFinishing)
    }

    @Test
    fun offlineShowsDialogAndTapFetchesAgain() {
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        // The original network info is kept so that connectivity can be restored before retry is
        // tapped.
        val online = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        connectivity.setActiveNetworkInfo(null)
        record("a.pdf", "text")
        val activity = launch(DocumentCustomChromeActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // Zero requests shows that the screen shows the dialog instead of fetching while offline.
        assertEquals(0, server.requestCount)
        connectivity.setActiveNetworkInfo(online)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        runPosted { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(VIEWER + TAB_BASE + "a.pdf", shadowOf(activity).nextStartedActivity.data.toString())
    }

    @Test
    fun backAfterNotificationOpensHome() {
        val activity = fetchedWebView("a.pdf", "text")
        activity.findViewById<View>(R.id.mBackImg)!!.performClick()
        // After a notification launch, back is expected to start HomeActivity and finish this
        // screen.
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }
}
