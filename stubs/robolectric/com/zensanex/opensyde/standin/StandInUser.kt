// Stand-in for the user and the phone around the app under Robolectric: opens the activities the
// app starts, answers the system's permission and file-picker requests as a user does, taps texts
// and reads back what the screen shows.
package com.zensanex.opensyde.standin

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.os.storage.StorageManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsNode
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.zensanex.opensyde.activity.SplashActivity
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.StorageVolumeBuilder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

class StandInUser(private val rule: ComposeTestRule) {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val scenarios = mutableListOf<ActivityScenario<*>>()

    /** The activity in front. */
    val activity: Activity
        get() = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).last()

    /** Opens the app from its launcher icon and follows it to its first screen. */
    fun openApp() {
        // Unlike a phone's launcher, which sends ACTION_MAIN with CATEGORY_LAUNCHER to whichever
        // activity the manifest lists for it, this opens SplashActivity by its class, so the
        // manifest's launcher entry is not consulted.
        scenarios += ActivityScenario.launch(SplashActivity::class.java)
        settle()
    }

    /** Opens the app, grants its permissions and picks the stand-in adapter, which leads to Home. */
    fun openHome() {
        openApp()
        tap("Grant permissions")
        allowPermissions()
        tap("CAN over BT Adapter")
    }

    /** Opens an activity of the app by its explicit intent, as another app or the shell does. */
    fun open(activityClass: String) {
        scenarios += ActivityScenario.launch<Activity>(Intent().setClassName(app, activityClass))
        settle()
    }

    /** Lets the app and the stand-in run for the given time, opening the activities it starts. */
    fun settle(millis: Long = 500) {
        var left = millis
        do {
            // small steps with real pauses between them, so the app's background threads keep pace
            val step = minOf(left, 10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            rule.mainClock.advanceTimeBy(step)
            Thread.sleep(3)
            shadowOf(Looper.getMainLooper()).idle()
            // with no screen of the app in front there is no Compose UI to wait for
            if (ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).isNotEmpty()) rule.waitForIdle()
            followStartedActivities()
            left -= step
        } while (left > 0)
    }

    private fun followStartedActivities() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            // Only intents that name a component of the app open here; an implicit intent goes to
            // startedOutside even where, on a phone, it would resolve to one of the app's own
            // activities.
            if (intent.component?.packageName == app.packageName) scenarios += ActivityScenario.launch<Activity>(intent)
            else startedOutside += intent
        }
        // the system file picker answers with the file the user picks; other requests wait for answer()
        ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).forEach { activity ->
            while (true) {
                val request = shadowOf(activity).nextStartedActivityForResult ?: break
                val file = pickedFile
                val folder = pickedFolder
                if (request.intent.action == Intent.ACTION_GET_CONTENT && file != null) {
                    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(StandInFiles.uriOf(file)))
                } else if (request.intent.action == Intent.ACTION_OPEN_DOCUMENT_TREE && folder != null) {
                    // the system grants the app the folder the user picks
                    val tree = StandInFolders.treeUriOf(folder)
                    app.grantUriPermission(app.packageName, tree, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(tree))
                } else if (request.intent.action.let { it != null && it != "android.content.pm.action.REQUEST_PERMISSIONS" }) {
                    requests += activity to request.intent
                }
            }
        }
        // an activity that finished itself goes away, as the system destroys it
        scenarios.filter { it.state != Lifecycle.State.DESTROYED }.forEach { scenario ->
            var finishing = false
            scenario.onActivity { finishing = it.isFinishing }
            if (finishing) scenario.close()
        }
    }

    /** Intents the app sent to other apps, such as the app settings. */
    val startedOutside = mutableListOf<Intent>()

    /** What the app asked the system for and waits on, such as the request to switch Bluetooth on. */
    val requests = mutableListOf<Pair<Activity, Intent>>()

    /** The user's answer to the system request of that action. */
    fun answer(action: String, resultCode: Int) {
        val request = requests.first { it.second.action == action }
        requests -= request
        shadowOf(request.first).receiveResult(request.second, resultCode, null)
        settle()
    }

    private var pickedFile: File? = null

    /** The file the user picks when the app opens the system file picker. */
    fun pickFile(file: File) {
        pickedFile = file
    }

    private var pickedFolder: File? = null

    /** The folder the user picks when the app opens the system folder picker. */
    fun pickFolder(folder: File) {
        pickedFolder = folder
        // the phone's shared storage, which the system folder picker opens on
        val storage = StorageVolumeBuilder("primary", folder.parentFile, "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
            .setIsPrimary(true).setIsEmulated(true).build()
        shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(storage)
    }

    /** Allows (or denies) what the app asked for in the system permission dialog. */
    fun allowPermissions(allow: Boolean = true) {
        val activity = activity
        val request = shadowOf(activity).lastRequestedPermission ?: return
        // A real permission dialog asks for each permission group in turn and lets the user grant
        // some and deny others; here every requested permission gets the same answer at once.
        if (allow) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val result = Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(request.requestedPermissions.size) {
                if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            })
        // as the system answers: the activity may ask again afterwards
        ReflectionHelpers.callInstanceMethod<Unit>(
            activity, "dispatchRequestPermissionsResult",
            ClassParameter.from(Int::class.javaPrimitiveType, request.requestCode), ClassParameter.from(Intent::class.java, result)
        )
        settle()
    }

    /**
     * Whether all the texts show on the screen within the timeout (real time: the app also works
     * on background threads), while the app and the stand-in run on.
     */
    fun sees(vararg texts: String, timeoutMillis: Long = 15_000): Boolean = waitFor(timeoutMillis) { texts().containsAll(texts.toList()) }

    /** Whether the text is gone from the screen within the timeout. */
    fun seesNo(text: String, timeoutMillis: Long = 15_000): Boolean = waitFor(timeoutMillis) { text !in texts() }

    private fun waitFor(timeoutMillis: Long, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            if (System.currentTimeMillis() > end) return false
            settle(50)
        }
        return true
    }

    /** Taps the text on the screen, in the app's Compose UI or in a dialog of views. */
    fun tap(text: String) {
        if (!sees(text, timeoutMillis = 1000)) {
            // a finger scrolls lists to find it
            val lists = rule.onAllNodes(hasScrollToNodeAction())
            lists.fetchSemanticsNodes().indices.forEach { runCatching { lists[it].performScrollToNode(hasText(text)) } }
            sees(text)
        }
        val matcher = hasText(text) or hasContentDescription(text)
        val clickable = rule.onAllNodes(matcher and hasClickAction())
        val shown = rule.onAllNodes(matcher, useUnmergedTree = true)
        if (clickable.fetchSemanticsNodes().isNotEmpty()) {
            val front = front(clickable.fetchSemanticsNodes())
            // a finger scrolls the text into view first
            runCatching { clickable[front].performScrollTo() }
            clickable[front].performClick()
        } else if (shown.fetchSemanticsNodes().isNotEmpty()) {
            shown[front(shown.fetchSemanticsNodes())].performClick()
        } else {
            val view = views().firstOrNull { it is TextView && it.text.toString() == text }
                ?: error("\"$text\" is not on the screen: ${texts()}")
            view.performClick()
        }
        settle()
    }

    /** The first of the nodes in the window in front, such as a dialog over the screen. */
    private fun front(nodes: List<SemanticsNode>): Int {
        val roots = rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().map { it.root }
        val frontRoot = nodes.maxOf { roots.indexOf(it.root) }
        return nodes.indexOfFirst { roots.indexOf(it.root) == frontRoot }
    }

    /** Taps the tappable thing nearest to the label, such as the field the label names. */
    fun tapNear(label: String) {
        sees(label)
        val at = rule.onAllNodes(hasText(label), useUnmergedTree = true).fetchSemanticsNodes().last()
        val nodes = rule.onAllNodes(hasClickAction(), useUnmergedTree = true)
        val candidates = nodes.fetchSemanticsNodes().withIndex()
            .filter { it.value.root == at.root && it.value.id != at.id && it.value.size.width > 0 }
        // a field on the label's row comes first, then the nearest anywhere
        val inRow = candidates.filter { it.value.boundsInRoot.center.y in at.boundsInRoot.top..at.boundsInRoot.bottom }
        val nearest = inRow.ifEmpty { candidates }
            .minBy { (it.value.boundsInRoot.center - at.boundsInRoot.center).getDistance() }.index
        nodes[nearest].performClick()
        settle()
    }

    /** Taps the key of the app's own keyboard of views. */
    fun tapKey(key: String) {
        views().filterIsInstance<Button>().first { it.text.toString() == key }.performClick()
        settle()
    }

    /** Types the text into the text field in front, in place of what it holds. */
    fun type(text: String) {
        rule.onAllNodes(hasSetTextAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performTextReplacement(text)
        settle()
    }

    /** Presses the system back button. */
    fun back() {
        (activity as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        // The back press above goes straight to the activity's dispatcher, so, unlike the system
        // back button, it skips a dialog of views shown in front, which on a phone would take the
        // press and close.
        settle()
    }

    /** The texts the screen shows, in the app's Compose UI and in dialogs of views. */
    fun texts(): List<String> {
        val compose = rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { root -> root.flatten() }
            .flatMap { node ->
                (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
                    listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
                    (node.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())
            }
        return compose + views().filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }
    }

    private fun SemanticsNode.flatten(): List<SemanticsNode> = listOf(this) + children.flatMap { it.flatten() }

    private fun views(): List<View> {
        val window = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window
            ?: ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).lastOrNull()?.window
            ?: return emptyList()
        fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())
        return window.decorView.all()
    }

    fun close() {
        scenarios.forEach { it.close() }
    }
}
