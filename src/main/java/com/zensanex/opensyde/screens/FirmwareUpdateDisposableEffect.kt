package com.zensanex.opensyde.screens

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LifecycleOwner
import com.zensanex.opensyde.viewmodel.ECUViewModel

/**
 * Carries the owner, context, launcher, model and list into the effect body, so the
 * DisposableEffectScope is the only thing supplied per call.
 */
internal class FirmwareUpdateDisposableEffect(
    private val owner: LifecycleOwner,
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<*, *>,
    private val model: ECUViewModel,
    private val list: SnapshotStateList<*>
) : Function1<DisposableEffectScope, Any?> {
    override fun invoke(scope: DisposableEffectScope): Any? {
        return firmwareUpdateDisposableEffect(owner, context, launcher, model, list, scope)
    }
}
