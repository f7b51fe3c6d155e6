/*
 * Builds silent, ongoing notifications: createChannel registers a low-importance channel on
 * Android O and later, and createNotification returns an unbuilt builder for that channel id,
 * which the caller builds and posts.
 */
package com.zalnenor.opendrive.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import com.zalnenor.opendrive.R

object NotificationHelper {

    fun createChannel(
        notificationManager: NotificationManager,
        id: String,
        name: String,
        description: String
    ) {
        // Channels exist only from API 26; on older versions this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance means the notification makes no sound.
            val importance = NotificationManager.IMPORTANCE_LOW
            val notificationChannel =
                NotificationChannel(id, name, importance)
            notificationChannel.setShowBadge(false)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.BLUE
            notificationChannel.enableVibration(false)
            notificationChannel.description = description
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    fun createNotification(
        context: Context,
        id: String,
        title: String,
        text: String,
        clickIntent: PendingIntent? = null,
        actionTitle: String? = null,
        actionIcon: Int = 0,
        actionIntent: PendingIntent? = null
    ): NotificationCompat.Builder {
        // The id must match a channel already created through createChannel, or Android O+ will
        // not show the notification. setSound(null) matters only before O.
        val builder = NotificationCompat.Builder(context, id)
            .setContentTitle(title)
            .setContentText(text)
            .setTicker(title)
            .setContentIntent(clickIntent)
            .setSmallIcon(R.drawable.brand_logo)
            .setSound(null)
            .setOngoing(true)
        // actionTitle and actionIcon are used only when actionIntent is non-null.
        if (actionIntent != null) builder.addAction(
            actionIcon,
            actionTitle,
            actionIntent
        )
        return builder
    }
}
