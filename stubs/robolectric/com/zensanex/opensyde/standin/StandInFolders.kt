// Stand-in for the document provider behind the system folder picker: serves folders of this
// machine as document trees (content://…/tree/<folder>/document/<path>[/children]), each document
// named by its path, with the files that the folder holds when the app asks.
package com.zensanex.opensyde.standin

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import java.io.File
import org.robolectric.Robolectric

/**
 * Serves each File whose absolute path is the URI's fourth path segment, listing its children
 * sorted by name when the URI ends in children, and opens that file for openFile.
 */
class StandInFolders : ContentProvider() {
    override fun onCreate() = true

    private fun document(uri: Uri) = File(uri.pathSegments[3])

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
        val columns = arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED)
        val cursor = MatrixCursor(projection ?: columns)
        val files = if (uri.lastPathSegment == "children") document(uri).listFiles()?.sortedBy { it.name }.orEmpty()
        else listOf(document(uri))
        files.forEach { file ->
            val values = mapOf<String, Any>(
                Document.COLUMN_DOCUMENT_ID to file.absolutePath,
                Document.COLUMN_DISPLAY_NAME to file.name,
                Document.COLUMN_MIME_TYPE to if (file.isDirectory) Document.MIME_TYPE_DIR else "application/octet-stream",
                Document.COLUMN_FLAGS to if (file.isDirectory) Document.FLAG_DIR_SUPPORTS_CREATE else Document.FLAG_SUPPORTS_WRITE,
                Document.COLUMN_SIZE to file.length(),
                Document.COLUMN_LAST_MODIFIED to file.lastModified(),
            )
            cursor.addRow((projection ?: columns).map { values[it] })
        }
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(document(uri), ParcelFileDescriptor.parseMode(mode))

    override fun getType(uri: Uri) = if (document(uri).isDirectory) Document.MIME_TYPE_DIR else "application/octet-stream"
    /**
     * Insert, delete and update do nothing and return null or 0 here, unlike a real
     * DocumentsProvider, which throws UnsupportedOperationException.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        private const val AUTHORITY = "com.zensanex.opensyde.standin.folders"

        /** The tree URI under which the picker hands the folder to the app. */
        fun treeUriOf(folder: File): Uri {
            Robolectric.setupContentProvider(StandInFolders::class.java, AUTHORITY)
            return DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.absolutePath)
        }
    }
}
