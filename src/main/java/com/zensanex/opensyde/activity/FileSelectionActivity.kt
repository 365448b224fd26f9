/*
 * Lets the user pick a folder through SimpleStorageHelper and shows the folder's files on a
 * Compose screen that reads a state flow. Picking a folder stores its tree URI and restarts a
 * main-thread loop that refills the flow. The loop is stopped on destroy. Saved-state and
 * permission callbacks are forwarded to the helper.
 */
package com.zensanex.opensyde.activity

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.documentfile.provider.DocumentFile
import com.anggrayudi.storage.SimpleStorageHelper
import com.zensanex.opensyde.utils.hideKeyboard
import kotlinx.coroutines.flow.MutableStateFlow

class FileSelectionActivity : ComponentActivity() {
    private var handler: Handler? = null
    private var runnable: Runnable? = null
    private var folderPath: String? = null
    private val storageHelper = SimpleStorageHelper(this)
    /**
     * Starts empty, so the screen lists nothing until a folder is picked and the first refresh
     * runs.
     */
    private val files: MutableStateFlow<List<DocumentFile>> = MutableStateFlow(listOf())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideKeyboard(this)
        // The picked folder's files are listed now and again every second while the activity
        // lives, so files added to the folder appear.
        handler = Handler(Looper.getMainLooper())
        runnable = Runnable {
            // A null folderPath skips the refresh. If the tree URI can't be read or listed, the
            // list becomes empty instead of null.
            folderPath?.let { files.value = DocumentFile.fromTreeUri(this, Uri.parse(it))?.listFiles()?.toList().orEmpty() }
            // The runnable reschedules itself, so once posted it repeats until its callbacks are
            // removed.
            handler?.postDelayed(runnable!!, 1000)
        }
        storageHelper.onFolderSelected = { _, folder ->
            folderPath = folder.uri.toString()
            handler?.removeCallbacks(runnable!!)
            handler?.post(runnable!!)
        }
        setContent { FileSelectionScreenExample() }
        storageHelper.openFolderPicker()
    }

    override fun onDestroy() {
        // Without this, the self-posting loop would keep running after the activity is gone.
        handler?.removeCallbacks(runnable!!)
        super.onDestroy()
    }

    /**
     * Forwarding these lets the helper keep its picker state across activity recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        storageHelper.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        storageHelper.onRestoreInstanceState(savedInstanceState)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        storageHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    @Composable
    private fun FileSelectionScreenExample() {
        // The back action closes the activity.
        FileAppScreen(remoteFiles = files, onBackClick = ::finish)
    }
}
