// Stand-in for a phone that runs the app: opens it from its launcher icon under Robolectric with
// the stand-in adapter in range, grants the permissions a user grants, taps the texts it is given
// in order and answers the system file picker with the file it is given and the folder picker with
// the folder it is given. After each step it prints what the screen shows and saves a PNG of it
// under target/launcher/. Given an activity, it opens that one by its explicit intent instead.
// mvn -B test -Dtest=StandInLauncher -Dtaps="CAN over BT Adapter;CAN Bus Monitor" [-Dfile=path]
// mvn -B test -Dtest=StandInLauncher -Dactivity=com.zensanex.opensyde.activity.FileSelectionActivity -Dfolder=path
package com.zensanex.opensyde.standin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.core.view.drawToBitmap
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StandInLauncher {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val out = File("target/launcher").apply { deleteRecursively(); mkdirs() }
    private var step = 0

    @Test
    fun run() {
        val user = StandInUser(rule)
        System.getProperty("file")?.takeIf { it.isNotBlank() }?.let { user.pickFile(File(it)) }
        System.getProperty("folder")?.takeIf { it.isNotBlank() }?.let { user.pickFolder(File(it).absoluteFile) }
        System.getProperty("activity")?.takeIf { it.isNotBlank() }?.let { user.open(it) } ?: user.openApp()
        show(user, "open")
        if ("Grant permissions" in user.texts()) {
            user.tap("Grant permissions")
            user.allowPermissions()
            show(user, "allow permissions")
        }
        System.getProperty("taps").orEmpty().split(';').filter { it.isNotBlank() }.forEach {
            user.tap(it.trim())
            user.settle(2000)
            show(user, "tap \"${it.trim()}\"")
        }
        user.close()
    }

    private fun show(user: StandInUser, what: String) {
        step++
        println("--- $step. $what: ${user.activity.javaClass.simpleName}")
        user.texts().forEach { println("    $it") }
        runCatching {
            val png = File(out, "$step.png")
            // the activity's window, with the dialog windows above it in the middle
            val screen = user.activity.window.decorView.drawToBitmap()
            val canvas = Canvas(screen)
            @Suppress("UNCHECKED_CAST")
            val windows = WindowManagerGlobal::class.java.getDeclaredField("mViews")
                .apply { isAccessible = true }.get(WindowManagerGlobal.getInstance()) as List<View>
            // Unlike a phone's screen, which shows every visible window where its layout puts it,
            // this PNG holds only the activity's window and its TYPE_APPLICATION windows, such as
            // dialogs, each drawn in the middle, so toasts and windows placed elsewhere are
            // missing or drawn in the wrong place.
            windows.filter { it.isShown && it.width > 0 }
                .filter { (it.layoutParams as? WindowManager.LayoutParams)?.type == WindowManager.LayoutParams.TYPE_APPLICATION }
                .forEach {
                    canvas.drawBitmap(it.drawToBitmap(), (screen.width - it.width) / 2f, (screen.height - it.height) / 2f, null)
                }
            png.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("    [screen saved to ${png.path}]")
        }.onFailure { println("    [no PNG: $it]") }
    }
}
