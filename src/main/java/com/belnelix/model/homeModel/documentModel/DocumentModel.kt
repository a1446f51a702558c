/*
 * A Parcelable pair of name and file, so that a document can travel between screens in an Intent
 * extra.
 */
package com.belnelix.model.homeModel.documentModel

import android.os.Parcel
import android.os.Parcelable

/**
 * A document of the document list, handed to the document screens in the "model" extra.
 */
class DocumentModel(var name: String? = null, var file: String? = null) : Parcelable {

    /**
     * Reads name then file, the order in which writeToParcel writes them; changing one order means
     * changing the other.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(file)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<DocumentModel> {
        override fun createFromParcel(parcel: Parcel) = DocumentModel(parcel)
        override fun newArray(size: Int) = arrayOfNulls<DocumentModel>(size)
    }
}
