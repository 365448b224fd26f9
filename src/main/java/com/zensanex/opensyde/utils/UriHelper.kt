/*
 * Extension helpers that read a Uri's display name and its whole content as text. Both return an
 * empty string when nothing can be read.
 */
package com.zensanex.opensyde.utils

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns

fun Uri.name(context: Context): String {
    val cursor: Cursor? = context.contentResolver.query(this, null, null, null, null)

    // A null cursor skips to the final empty return. Once a first row exists, finally closes the
    // cursor on both the success path and the exception path.
    cursor?.apply {
        if (moveToFirst()) {
            return try {
                getString(getColumnIndex(OpenableColumns.DISPLAY_NAME))
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            } finally {
                close()
            }
        }
        // Reached only when the cursor has no rows.
        close()
    }
    return ""
}

fun Uri.getFileContentFromUri(context: Context): String {
    var fileContent: String = ""
    // Only content-scheme Uris are read; other schemes return the empty string.
    if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
        context.contentResolver.openInputStream(this)?.also { inputStream ->
            val byteArray = inputStream.readBytes()
            // Decodes with the platform default charset, which is UTF-8 on Android.
            fileContent = String(byteArray)
        }.also { inputStream ->
            inputStream?.close()
        }
    }
    return fileContent
}
