/*
 * Small helpers over NotificationManager and NotificationChannel for the service's one channel,
 * which is looked up and deleted by CHANNEL_ID. The setup methods only change a channel object,
 * and the changes take effect when that channel is created afterwards.
 */
package compat

import android.app.NotificationChannel
import android.app.NotificationManager
import com.dalvoro.checkai.CheckMicForegroundService

/** The service's notification channel, by its id. */
object ChannelCompat {
    fun getChannel(nm: NotificationManager): NotificationChannel? =
        nm.getNotificationChannel(CheckMicForegroundService.CHANNEL_ID)

    fun deleteChannel(nm: NotificationManager) = nm.deleteNotificationChannel(CheckMicForegroundService.CHANNEL_ID)

    fun setupChannel(channel: NotificationChannel) {
        channel.description = "抽查期间的前台通知"
        channel.setShowBadge(false)
    }

    // 通知每次更新都不响铃、不振动
    fun setupChannelAlerts(channel: NotificationChannel) {
        // Sound and vibration must be set before the channel is created, because the system keeps
        // a created channel's settings; only deleting it and creating it again changes them.
        channel.setSound(null, null)
        channel.enableVibration(false)
    }
}
