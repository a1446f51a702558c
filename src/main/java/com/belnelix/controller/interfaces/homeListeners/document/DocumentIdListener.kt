/*
 * Callback through which a fetch of one document by id hands a screen its message and record.
 */
package com.belnelix.controller.interfaces.homeListeners.document

import com.belnelix.model.homeModel.documentModel.DocumentIdModel

interface DocumentIdListener {
    /** mMessage is "success" with the fetched record, or the failure's message. */
    fun getDocumentListener(mMessage: String, mDocumentIdModel: DocumentIdModel)
}
