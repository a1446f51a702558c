/*
 * Fetches one document record by id with Retrofit and Gson, then hands the outcome to a registered
 * DocumentIdListener on the main thread. A caller registers the listener with
 * getDocumentIdListener first, then calls getDocumentById from a worker thread. Success, HTTP
 * errors and exceptions all end in exactly one post to the listener.
 */
package com.belnelix.controller.retrofit.apiServicesClass.homeServices

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.belnelix.R
import com.belnelix.controller.interfaces.homeListeners.document.DocumentIdListener
import com.belnelix.model.homeModel.documentModel.DocumentIdModel

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

interface HomeApi {
    /**
     * The id fills the path segment, so id 7 requests document/7 relative to the base URL.
     */
    @GET("document/{id}")
    fun getDocumentById(@Path("id") id: String): Call<DocumentIdModel>
}

/**
 * Calls of the home screens to the document API, whose base URL is the base_url resource.
 */
class HomeServiceClass(context: Context) {

    private val mApi = Retrofit.Builder()
        .baseUrl(context.getString(R.string.base_url))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(HomeApi::class.java)
    private var mDocumentIdListener: DocumentIdListener? = null

    fun getDocumentIdListener(listener: DocumentIdListener) {
        mDocumentIdListener = listener
    }

    /** Blocks until the API answers, so callers run it off the main thread; the listener hears on it. */
    fun getDocumentById(id: String) {
        // Every outcome becomes a pair: "success" with the parsed body, or the error text with an
        // empty DocumentIdModel. So nothing is thrown, and a registered listener never gets a null
        // record.
        val (message, model) = try {
            val response = mApi.getDocumentById(id).execute()
            val body = response.body()
            if (response.isSuccessful && body != null) "success" to body
            else response.message() to DocumentIdModel()
        } catch (e: Exception) {
            (e.message ?: e.toString()) to DocumentIdModel()
        }
        Handler(Looper.getMainLooper()).post { mDocumentIdListener?.getDocumentListener(message, model) }
    }
}
