/*
 * Shows a document in a web view, reached either through a parcelable model passed in the intent
 * or, when launched from a notification, by fetching it by id through HomeServiceClass and
 * receiving it in getDocumentListener. onCreate reads the intent, registers for network callbacks
 * and then lets initViews pick the path from mType. Both paths end in loadUrlInWebView, which
 * matches substrings of the file name to choose between the Google Docs viewer and a direct load.
 * When offline, mApiType records which step to retry once the network dialog reports a click.
 */
package com.belnelix.view.activities.home.documents

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.belnelix.R
import com.belnelix.controller.interfaces.homeListeners.document.DocumentIdListener
import com.belnelix.controller.interfaces.networkListener.NetworkListener
import com.belnelix.controller.retrofit.apiServicesClass.homeServices.HomeServiceClass
import com.belnelix.controller.utils.CommonUtils
import com.belnelix.controller.utils.NetworkConnectionUtil
import com.belnelix.controller.utils.Utils
import com.belnelix.model.homeModel.documentModel.DocumentIdModel
import com.belnelix.model.homeModel.documentModel.DocumentModel
import com.belnelix.view.activities.home.HomeActivity

import im.delight.android.webview.AdvancedWebView

class DocumentWebViewActivity : AppCompatActivity(), NetworkListener, View.OnClickListener,
    DocumentIdListener {

    private var mBackImg: ImageView? = null
    private var mShareImg: ImageView? = null
    private var mToolbarText: TextView? = null
    private var mWebView: AdvancedWebView? = null
    private var model: DocumentModel? = null
    /**
     * Embedded viewer prefix; the full document address is appended directly after url=.
     */
    private var openDocUrl = "https://docs.google.com/gview?embedded=true&url="
    /**
     * Holds "webview" or "documentById" only after a step failed for lack of connection; while
     * empty, getNetworkListener does nothing.
     */
    private var mApiType = ""
    /**
     * "notificationService" selects fetching by id; any other value, including null, uses the
     * parcelable model.
     */
    private var mType: String? = ""
    private var mHomeService: HomeServiceClass? = null
    /**
     * Taken from the "target_id" extra; null means no request is ever sent.
     */
    private var id: String? = ""
    private var modelById: DocumentIdModel? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_webview)
        // Any exception during setup is printed and swallowed, so the screen may be left half
        // initialised.
        try {
            getDataFromIntent()
            NetworkConnectionUtil.getNetworkListener(this)
            initViews()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun getDataFromIntent() {
        if (intent?.extras != null) {
            mType = intent?.extras?.getString("type")
        }
        // The service is created and this activity registered as its listener here, before
        // initViews starts the fetch, so the result has a receiver.
        if (mType != null && mType == "notificationService") {
            id = if (intent != null && intent?.extras != null) {
                intent.extras?.getString("target_id")
            } else {
                null
            }
            mHomeService = HomeServiceClass(this)
            mHomeService?.getDocumentIdListener(this)
        } else {
            model = if (intent != null && intent?.extras != null) {
                intent.extras?.getParcelable("model")
            } else {
                null
            }
        }
    }


    private fun initViews() {
        mBackImg = findViewById(R.id.mBackImg)
        mBackImg?.setOnClickListener(this)
        mShareImg = findViewById(R.id.mShareImg)
        mShareImg?.setOnClickListener(this)
        mToolbarText = findViewById(R.id.mToolbarText)
        mToolbarText?.visibility = View.VISIBLE
        // In notification mode model is null, so the title stays empty.
        mToolbarText?.text = model?.name
        mToolbarText?.isAllCaps = false
        mWebView = findViewById(R.id.mWebView)
        if (mType == "notificationService") {
            getDocumentByIdApi()
        } else {
            getData()
        }
    }


    private fun getDocumentByIdApi() {
        NetworkConnectionUtil.checkConnection()
        if (NetworkConnectionUtil.isConnected()) {
            // The fetch runs off the main thread; the result comes back through
            // getDocumentListener.
            Thread {
                if (id != null) {
                    mHomeService?.getDocumentById(id.toString())
                }
            }.start()
        } else {
            mApiType = "documentById"
            NetworkConnectionUtil.showInternetDialog(this, false, true)
        }
    }


    private fun getData() {
        NetworkConnectionUtil.checkConnection()
        if (NetworkConnectionUtil.isConnected()) {
            // The worker thread only posts back to the UI thread, because WebView calls must run
            // there.
            Thread {
                runOnUiThread {
                    loadUrlInWebView()
                }
            }.start()
        } else {
            mApiType = "webview"
            NetworkConnectionUtil.showInternetDialog(this, false, true)
        }
    }


    // pdf and doc files are opened through the Google Docs viewer, others are loaded directly
    private fun loadUrlInWebView() {
        // Settings are reapplied on every call, including retries from getNetworkListener and each
        // fetched result.
        mWebView?.setDesktopMode(false)
        mWebView?.settings?.setSupportMultipleWindows(true)
        mWebView?.setMixedContentAllowed(true)
        mWebView?.setCookiesEnabled(true)
        mWebView?.setThirdPartyCookiesEnabled(true)
        mWebView?.settings?.domStorageEnabled = true
        mWebView?.settings?.cacheMode = WebSettings.LOAD_DEFAULT
        mWebView?.settings?.javaScriptEnabled = true
        mWebView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        if (mType == "notificationService") {
            if (modelById?.type == "text") {
                // The !! throws when the fetched model or its file is null. Order matters:
                // "notes.pdf.html" matches pdf first, and "report.DOCX" matches doc
                // case-insensitively, giving openDocUrl + DOCUMENT_URL + "report.DOCX".
                if (modelById?.file?.contains("pdf", ignoreCase = true)!!) {
                    mWebView?.loadUrl(
                        openDocUrl + documentUrl(modelById?.file)
                    )
                } else if (modelById?.file?.contains("doc", ignoreCase = true)!!) {
                    mWebView?.loadUrl(openDocUrl + documentUrl(modelById?.file))
                } else if (modelById?.file?.contains("html", ignoreCase = true)!!) {
                    mWebView?.loadUrl(documentUrl(modelById?.file))
                } else {
                    // For "text" documents an unmatched file is loaded as given, while other types
                    // (below) get the DOCUMENT_URL prefix unless it is a full address.
                    modelById?.file?.let { mWebView?.loadUrl(it) }
                }
            } else {
                // Same matching as above, except an unmatched name still goes through documentUrl.
                if (modelById?.file?.contains("pdf", ignoreCase = true)!!) {
                    mWebView?.loadUrl(openDocUrl + documentUrl(modelById?.file))
                } else if (modelById?.file?.contains("doc", ignoreCase = true)!!) {
                    mWebView?.loadUrl(openDocUrl + documentUrl(modelById?.file))
                } else if (modelById?.file?.contains("html", ignoreCase = true)!!) {
                    mWebView?.loadUrl(documentUrl(modelById?.file))
                } else {
                    mWebView?.loadUrl(documentUrl(modelById?.file))
                }
            }
        } else {
            // Intent path: a null model or file throws here, and the exception reaches onCreate's
            // catch only on the first load, not on a retry.
            if (model?.file?.contains("pdf", ignoreCase = true)!!) {
                mWebView?.loadUrl(openDocUrl + documentUrl(model?.file))
            } else if (model?.file?.contains("doc", ignoreCase = true)!!) {
                mWebView?.loadUrl(openDocUrl + documentUrl(model?.file))
            } else if (model?.file?.contains("html", ignoreCase = true)!!) {
                mWebView?.loadUrl(documentUrl(model?.file))
            } else {
                mWebView?.loadUrl(documentUrl(model?.file))
            }
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mBackImg -> {
                onBackPressed()
            }

            R.id.mShareImg -> {
                try {
                    // Shares the intent model's file when present, otherwise the one fetched by
                    // id; both null gives DOCUMENT_URL followed by "null".
                    Utils.shareUrl(documentUrl(model?.file ?: modelById?.file), this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    override fun onBackPressed() {
        // Notification launches leave through performIntentFinish to HomeActivity; other launches
        // use CommonUtils.backPress.
        if (mType == "notificationService") {
            CommonUtils.performIntentFinish(this, HomeActivity::class.java)
        } else {
            CommonUtils.backPress(this)
        }
    }


    override fun getNetworkListener(isEventClick: Boolean) {
        // Only a click in the network dialog triggers a retry of the step stored in mApiType.
        if (isEventClick) {
            when (mApiType) {
                "webview" -> {
                    loadUrlInWebView()
                }
                "documentById" -> {
                    getDocumentByIdApi()
                }
            }
        }
    }

    override fun getDocumentListener(mMessage: String, mDocumentIdModel: DocumentIdModel) {
        // Any message other than "success" is ignored, leaving the web view blank.
        if (mMessage == "success") {
            modelById = mDocumentIdModel
            loadUrlInWebView()
        }
    }

    companion object {
        /**
         * Base for relative file names; for example "a.pdf" becomes this base plus "a.pdf", and a
         * null file gives the base plus "null" through string concatenation.
         */
        private const val DOCUMENT_URL = "https://docs-host.example/public/uploads/document/"

        // A file that already holds a full address is used as is; other names are relative.
        private fun documentUrl(file: String?) =
            if (file?.contains("http", ignoreCase = true) == true) file else DOCUMENT_URL + file
    }

}
