/*
 * Adapts the ECU screen's lifecycle handling to the shape DisposableEffect expects: the class
 * stores its inputs and, when called with a scope, forwards everything to the function. The
 * function builds one observer, registers it on the owner's lifecycle, and returns a
 * LifecycleObserverDisposable made from that same owner and observer.
 */
package com.zensanex.opensyde.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.zensanex.opensyde.viewmodel.ECUViewModel

internal class FirmwareUpdateDisposableEffect(
    private val owner: LifecycleOwner,
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<*, *>,
    private val model: ECUViewModel,
    private val list: SnapshotStateList<*>
) : Function1<DisposableEffectScope, Any?> {
    /**
     * Declared as Any? to match Function1; the value returned is the DisposableEffectResult from
     * the function.
     */
    override fun invoke(scope: DisposableEffectScope): Any? {
        return firmwareUpdateDisposableEffect(owner, context, launcher, model, list, scope)
    }
}

/**
 * The ECU screen's lifecycle work: asks for the notification permission on start, reads the node
 * id on resume and clears the shown ECU information on stop.
 */
@Suppress("UNCHECKED_CAST")
internal fun firmwareUpdateDisposableEffect(
    owner: LifecycleOwner,
    context: Context,
    launcher: ManagedActivityResultLauncher<*, *>,
    model: ECUViewModel,
    list: SnapshotStateList<*>,
    scope: DisposableEffectScope
): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        when (event) {
            // The runtime notification permission exists only from API 33; below that, or once
            // granted, nothing is launched. Because the check repeats on each start, a refusal
            // brings the request back on the next start.
            Lifecycle.Event.ON_START -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                (launcher as ManagedActivityResultLauncher<String, *>).launch(Manifest.permission.POST_NOTIFICATIONS)
            }
            Lifecycle.Event.ON_RESUME -> model.readNodeId()
            Lifecycle.Event.ON_STOP -> {
                model.ecuData.value = null
                list.clear()
            }
            else -> {}
        }
    }
    // A lifecycle already past STARTED replays the missed events to a newly added observer, so
    // registering here triggers the permission check and the node id read at once.
    owner.lifecycle.addObserver(observer)
    return LifecycleObserverDisposable(owner, observer)
}
