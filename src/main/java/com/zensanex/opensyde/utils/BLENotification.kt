/*
 * Posts or updates one low-importance notification for BLE progress from any Context. Each call
 * registers the channel, builds the notification and posts it under a fixed tag and id, so a later
 * call replaces the earlier one. A positive progress shows an ongoing progress bar; zero gives a
 * dismissable, auto-cancelling message.
 */
package com.zensanex.opensyde.utils

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.zensanex.opensyde.R

fun Context.makeNotification(title: String, message: String, progress: Int, maxProgress: Int) {
    val notificationManager = getSystemService(NotificationManager::class.java)

    val channel = NotificationChannel(
        CHANNEL_ID, "Ble", NotificationManager.IMPORTANCE_LOW
    )
    channel.enableVibration(false)
    channel.vibrationPattern = longArrayOf(0L)
    notificationManager.createNotificationChannel(channel)

    // build the notification with the class NotificationCompat.Builder
    val builder = NotificationCompat.Builder(this, channel.id).setContentTitle(title)
        .setContentText(message).setSmallIcon(R.mipmap.ic_launcher)
        .setOngoing(progress > 0).setAutoCancel(progress == 0)
        .setPriority(NotificationCompat.PRIORITY_LOW)

    // Example: progress 3 with maxProgress 10 shows a determinate bar at 30%, while progress 0
    // shows no bar.
    if (progress > 0) {
        builder.setProgress(maxProgress, progress, false)
    }

    // Without the permission nothing is posted; only a debug log is written.
    if (ContextCompat.checkSelfPermission(
            this, Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    ) {
        notificationManager.notify("ble-notification", 1, builder.build())
    } else {
        Log.d(TAG, "Notification not enabled")
    }
}

private const val TAG = "Notification"
private const val CHANNEL_ID = "blu-lok-channel"
