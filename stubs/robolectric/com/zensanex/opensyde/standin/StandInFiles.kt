// Stand-in for the system file picker's document provider: serves files of this machine under
// content:// URIs, with their display name and size, as a picked document is served.
package com.zensanex.opensyde.standin

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.File
import org.robolectric.Robolectric

class StandInFiles : ContentProvider() {
    override fun onCreate() = true

    private fun file(uri: Uri) = File(uri.path!!)

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
            addRow(arrayOf<Any>(file(uri).name, file(uri).length()))
        }

    /**
     * Opens the file read-only whatever mode is asked, whereas a resolver passes the asked mode on
     * to the provider.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun getType(uri: Uri) = "application/octet-stream"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        private const val AUTHORITY = "com.zensanex.opensyde.standin.files"

        /** The content URI under which the picker hands the file to the app. */
        fun uriOf(file: File): Uri {
            Robolectric.setupContentProvider(StandInFiles::class.java, AUTHORITY)
            return Uri.Builder().scheme("content").authority(AUTHORITY).path(file.absolutePath).build()
        }
    }
}
