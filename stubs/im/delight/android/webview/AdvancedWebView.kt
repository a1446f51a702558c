// Stand-in for the AdvancedWebView library, which no registry reached here serves: a plain WebView
// that inflates from a layout, with the four members the app calls applied to its own settings
// and to the CookieManager.
package im.delight.android.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView

/**
 * Unlike the library's AdvancedWebView, which turns on JavaScript and DOM storage when built, this
 * constructor leaves WebView's default settings.
 */
class AdvancedWebView(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    /** Desktop mode asks for desktop pages and lays them out at full width; off restores the defaults. */
    fun setDesktopMode(enabled: Boolean) {
        settings.userAgentString = if (enabled) DESKTOP_USER_AGENT else null
        settings.useWideViewPort = enabled
        settings.loadWithOverviewMode = enabled
    }

    fun setMixedContentAllowed(allowed: Boolean) {
        settings.mixedContentMode =
            if (allowed) WebSettings.MIXED_CONTENT_ALWAYS_ALLOW else WebSettings.MIXED_CONTENT_NEVER_ALLOW
    }

    fun setCookiesEnabled(enabled: Boolean) {
        CookieManager.getInstance().setAcceptCookie(enabled)
    }

    fun setThirdPartyCookiesEnabled(enabled: Boolean) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, enabled)
    }

    private companion object {
        const val DESKTOP_USER_AGENT =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36"
    }
}
