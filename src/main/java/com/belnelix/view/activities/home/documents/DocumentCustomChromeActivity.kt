/*
 * Opens a document in a Custom Tab, taking its file path either from a DocumentModel passed in the
 * intent or from a DocumentIdModel fetched by id when launched from a notification. getIntentData
 * picks the path. The id fetch runs through HomeServiceClass and comes back in
 * getDocumentListener. Both paths end in getCustomChromeTabView, which builds the URL from the
 * file name and launches the tab. mType, set once from the intent, also decides where back
 * navigation goes.
 */
package com.belnelix.view.activities.home.documents

import android.app.PendingIntent
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

import com.belnelix.R
import com.belnelix.controller.interfaces.homeListeners.document.DocumentIdListener
import com.belnelix.controller.interfaces.networkListener.NetworkListener
import com.belnelix.controller.retrofit.apiServicesClass.homeServices.HomeServiceClass
import com.belnelix.controller.utils.CommonUtils
import com.belnelix.controller.utils.NetworkConnectionUtil
import com.belnelix.model.homeModel.documentModel.DocumentIdModel
import com.belnelix.model.homeModel.documentModel.DocumentModel
import com.belnelix.view.activities.home.HomeActivity

class DocumentCustomChromeActivity : AppCompatActivity(), DocumentIdListener, NetworkListener {

    /**
     * Filled only for ordinary launches; modelById is filled only after a successful id fetch, and
     * getCustomChromeTabView reads whichever one mType selects.
     */
    private var model : DocumentModel? = null
    private var modelById : DocumentIdModel? = null
    private var mUrl: String? = ""
    private var mType: String? = ""
    private var id: String? = ""
    // Documents (pdf/doc) are shown through the Google Docs viewer
    private var openDocUrl: String? = "https://docs.google.com/gview?embedded=true&url="
    private var mHomeService: HomeServiceClass? = null
    /**
     * Set to "documentById" only when the id fetch is attempted offline, so getNetworkListener
     * knows which call to repeat.
     */
    private var mApiType: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_custom_chrome)
        try {
            // Registers this activity so the internet dialog's action comes back through
            // getNetworkListener.
            NetworkConnectionUtil.getNetworkListener(this)
            getIntentData()
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    private fun getIntentData() {
        if (intent?.extras!=null){
            mType = intent?.extras?.getString("type")
        }
        // A notification launch carries only "target_id". The record is fetched by id, and its
        // result arrives in getDocumentListener, which calls getCustomChromeTabView.
        if (mType != null && mType == "notificationService"){
            id = intent?.extras?.getString("target_id")
            mHomeService = HomeServiceClass(this)
            mHomeService?.getDocumentIdListener(this)
            getDocumentByIdApi()
        } else {
            model = intent?.extras?.getParcelable<DocumentModel>("model")
            getCustomChromeTabView()
        }
    }

    /**
     * The extension checks run in order and ignore case, so "a.docx" matches ".doc". A relative
     * "report.pdf" becomes openDocUrl + DOCUMENT_URL + "report.pdf". Names with ".html" or no
     * known extension open directly, with DOCUMENT_URL prepended when they lack "http". A null
     * model or file throws at the first !!.
     */
    fun getCustomChromeTabView() {
        if (mType != null && mType == "notificationService") {
            if (modelById?.file?.contains(".pdf", true)!!) {
                mUrl = if (modelById?.file?.contains("http")!!) {
                    openDocUrl + modelById?.file
                } else {
                    "${openDocUrl}$DOCUMENT_URL${modelById?.file}"
                }
            } else if (modelById?.file?.contains(".doc", true)!!){
                mUrl = if (modelById?.file?.contains("http")!!) {
                    openDocUrl + modelById?.file
                } else {
                    "${openDocUrl}$DOCUMENT_URL${modelById?.file}"
                }
            } else if (modelById?.file?.contains(".html", true)!!){
                mUrl = if (modelById?.file?.contains("http")!!) {
                    modelById?.file!!
                } else {
                    "$DOCUMENT_URL${modelById?.file!!}"
                }
            } else {
                // Unlike the three branches above, this "http" test ignores case.
                mUrl = if (modelById?.file?.contains("http", true)!!) {
                    modelById?.file!!
                } else {
                    "$DOCUMENT_URL${modelById?.file}"
                }
            }
        } else {
            if (model?.file?.contains(".pdf", true)!!) {
                mUrl = if (model?.file?.contains("http")!!) {
                    openDocUrl + model?.file
                } else {
                    "${openDocUrl}$DOCUMENT_URL${model?.file}"
                }
            } else if (model?.file?.contains(".doc", true)!!){
                mUrl = if (model?.file?.contains("http")!!) {
                    openDocUrl + model?.file
                } else {
                    "${openDocUrl}$DOCUMENT_URL${model?.file}"
                }
            } else if (model?.file?.contains(".html", true)!!){
                mUrl = if (model?.file?.contains("http")!!) {
                    model?.file!!
                } else {
                    "$DOCUMENT_URL${model?.file!!}"
                }
            } else {
                mUrl = if (model?.file?.contains("http", true)!!) {
                    model?.file!!
                } else {
                    "$DOCUMENT_URL${model?.file}"
                }
            }
        }
        // The Custom Tab is styled here: accent toolbar colour, share item, page title and fade
        // animations in both directions.
        val customTabsIntent = CustomTabsIntent.Builder()
        customTabsIntent.setToolbarColor(ContextCompat.getColor(this, R.color.colorAccent))
        customTabsIntent.addDefaultShareMenuItem()
        // Takes the plain view intent of a fresh CustomTabsIntent and points it at the same URL,
        // so the extra menu item reopens the current document.
        val closeIntent = CustomTabsIntent.Builder().build().intent
        closeIntent.data = Uri.parse(mUrl)
        customTabsIntent.addMenuItem(
            "Sample item",
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.getActivity(
                this,
                100,
                closeIntent,
                PendingIntent.FLAG_IMMUTABLE
            ) else PendingIntent.getActivity(
                this,
                100,
                closeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
        customTabsIntent.setShowTitle(true)
        customTabsIntent.setStartAnimations(
            this,
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )
        customTabsIntent.setExitAnimations(this, android.R.anim.fade_in, android.R.anim.fade_out)
        // The tab opens over this activity, which stays underneath with its own layout and
        // receives the back press later.
        customTabsIntent.build().launchUrl(
            this,
            Uri.parse(mUrl)
        )
    }

    override fun getDocumentListener(mMessage: String, mDocumentIdModel: DocumentIdModel) {
        // Any other message is ignored, so no tab opens and the activity stays on its layout.
        if (mMessage == "success"){
            modelById = mDocumentIdModel
            getCustomChromeTabView()
        }
    }

    override fun getNetworkListener(isEventClick: Boolean) {
        // A retry happens only when the dialog action was clicked and the last attempt was the id
        // fetch.
        if (isEventClick && mApiType == "documentById") {
            getDocumentByIdApi()
        }
    }

    private fun getDocumentByIdApi() {
        // The connection state is refreshed before it is read.
        NetworkConnectionUtil.checkConnection()
        if (NetworkConnectionUtil.isConnected()) {
            // The request runs off the main thread, and its result arrives through
            // getDocumentListener. The local copy of id allows a null check on the mutable
            // property.
            Thread {
                val id = id
                if (id != null) {
                    mHomeService?.getDocumentById(id)
                }
            }.start()
        } else {
            mApiType = "documentById"
            // The dialog's action returns through getNetworkListener, which repeats this call.
            NetworkConnectionUtil.showInternetDialog(this, false, true)
        }
    }


    override fun onBackPressed() {
        // Notification launches leave through CommonUtils.performIntentFinish with HomeActivity as
        // the target; all other launches use CommonUtils.backPress.
        if (mType == "notificationService"){
            CommonUtils.performIntentFinish(this, HomeActivity::class.java)
        }else{
            CommonUtils.backPress(this)
        }
    }

    companion object {
        /**
         * Prefix for file values that lack "http".
         */
        private const val DOCUMENT_URL = "https://docs-portal.example/public/uploads/document/"
    }
}
