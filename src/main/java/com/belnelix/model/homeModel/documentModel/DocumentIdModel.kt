package com.belnelix.model.homeModel.documentModel

/**
 * A document record fetched by id from the document API.
 */
data class DocumentIdModel(val file: String? = null, val type: String? = null)
