/*
 * Robolectric tests for the web view and custom tab document screens when they are launched with a
 * DocumentModel extra. Each test builds the screen through setup() and drains the main looper
 * where loading is posted. It then checks either the URL the WebView loaded or the intent the
 * custom tab screen started. assertUrlRules holds the URL mapping that both screens must follow.
 */
package com.belnelix

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.belnelix.model.homeModel.documentModel.DocumentModel
import com.belnelix.view.activities.home.documents.DocumentCustomChromeActivity
import com.belnelix.view.activities.home.documents.DocumentWebViewActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The document screens opened with a "model" extra, as the document list opens them. */
@RunWith(RobolectricTestRunner::class)
class DocumentModelScreensTest {

    /**
     * Takes the screen through create, start and resume, with the extra the document list sends;
     * the name is always Annual report.
     */
    private fun <T : Activity> open(screen: Class<T>, file: String): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), screen)
            .putExtra("model", DocumentModel("Annual report", file))
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    private fun openWebView(file: String): DocumentWebViewActivity {
        val activity = open(DocumentWebViewActivity::class.java, file)
        // Loading may be posted rather than done at once, so the looper is drained until a URL
        // appears or 5 s pass.
        runPosted { loadedUrl(activity) != null }
        return activity
    }

    private fun webViewUrl(file: String) = loadedUrl(openWebView(file))

    /**
     * The custom tab screen loads nothing itself. Its URL is the data of the first activity it
     * started, or null if it started none.
     */
    private fun customTabUrl(file: String) =
        shadowOf(open(DocumentCustomChromeActivity::class.java, file)).nextStartedActivity?.data?.toString()

    @Test
    fun webViewShowsNameAndLoadsDocument() {
        val activity = openWebView("a.pdf")
        assertEquals("Annual report", activity.findViewById<TextView>(R.id.mToolbarText)!!.text.toString())
        assertEquals(VIEWER + WEB_BASE + "a.pdf", loadedUrl(activity))
    }

    /** Both screens share these rules and differ only in the base of a relative file. */
    private fun assertUrlRules(base: String, urlOf: (String) -> String?) {
        // Expected mapping: a relative file gets the base prepended. PDF and Word files, in any
        // case as b.DOCX shows, get the viewer prefix. HTML files and images open directly.
        assertEquals(VIEWER + base + "b.DOCX", urlOf("b.DOCX"))
        assertEquals(VIEWER + "https://files.example/a.pdf", urlOf("https://files.example/a.pdf"))
        assertEquals(base + "c.html", urlOf("c.html"))
        assertEquals("https://files.example/c.html", urlOf("https://files.example/c.html"))
        assertEquals("https://files.example/e.png", urlOf("https://files.example/e.png"))
        assertEquals(base + "e.png", urlOf("e.png"))
    }

    @Test
    fun webViewUrlRules() = assertUrlRules(WEB_BASE, ::webViewUrl)

    @Test
    fun customTabOpensDocument() {
        assertEquals(VIEWER + TAB_BASE + "a.pdf", customTabUrl("a.pdf"))
    }

    @Test
    fun customTabUrlRules() = assertUrlRules(TAB_BASE, ::customTabUrl)

    @Test
    fun shareSendsDocumentUrl() {
        val activity = openWebView("a.pdf")
        activity.findViewById<View>(R.id.mShareImg)!!.performClick()
        // nextStartedActivity removes the intent it returns, so each click's chooser is read only
        // once.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // A relative file is shared with the base prepended but without the viewer prefix.
        assertEquals(WEB_BASE + "a.pdf", share.getStringExtra(Intent.EXTRA_TEXT))
        val full = openWebView("https://files.example/a.pdf")
        full.findViewById<View>(R.id.mShareImg)!!.performClick()
        val sent = shadowOf(full).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://files.example/a.pdf", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun backImageAndSystemBackLeaveScreen() {
        val byImage = openWebView("a.pdf")
        byImage.findViewById<View>(R.id.mBackImg)!!.performClick()
        assertTrue(byImage.isFinishing)
        val bySystem = openWebView("a.pdf")
        // Back counts as pressed on the key-up that follows a tracked key-down, so both events are
        // sent.
        bySystem.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        bySystem.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(bySystem.isFinishing)
    }

    @Test
    fun offlineShowsDialogAndTapLoads() {
        val app = RuntimeEnvironment.getApplication()
        // With no active network the screen should see itself as offline and show the dialog
        // instead of loading.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = open(DocumentWebViewActivity::class.java, "a.pdf")
        assertNull(loadedUrl(activity))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The load that the retry starts runs through the main looper, so the looper is idled
        // before the check.
        ShadowLooper.idleMainLooper()
        assertEquals(VIEWER + WEB_BASE + "a.pdf", loadedUrl(activity))
    }
}
