/*
 * Ties a broadcast receiver's registration to the composable's time in the composition: it is
 * registered when the effect starts and unregistered when the effect is disposed.
 */
package com.zensanex.opensyde.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

/**
 * Hands every broadcast of the given action to onReceive while this composable is shown.
 */
@Composable
fun BluetoothReceiver(action: String, onReceive: (Intent?) -> Unit) {
    val context = LocalContext.current
    // rememberUpdatedState lets the registered receiver always call the newest onReceive lambda
    // without registering again on every recomposition.
    val currentOnReceive by rememberUpdatedState(onReceive)

    // Keyed on context and action, so a new action unregisters the old receiver and registers a
    // fresh one.
    DisposableEffect(context, action) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                currentOnReceive(intent)
            }
        }
        ContextCompat.registerReceiver(
            context, receiver, IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        onDispose { context.unregisterReceiver(receiver) }
    }
}
