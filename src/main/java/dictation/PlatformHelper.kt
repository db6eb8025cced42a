/*
 * Thin wrappers that create and finish the service's notification channel and register its delay
 * receiver, each calling the framework API with this app's fixed choices.
 */
package dictation

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.util.Log
import com.dalvoro.checkai.CheckMicForegroundService

/** Platform calls of the service's notification channel and receiver (API 26+, receivers 33+). */
object PlatformHelper {
    /**
     * Only logs the channel id; it creates and changes nothing.
     */
    fun prepareChannel() {
        Log.d("CheckMicFGS", "prepareChannel ${CheckMicForegroundService.CHANNEL_ID}")
    }

    /**
     * High importance; ServiceTest checks that the channel the notification is posted on has this
     * importance.
     */
    fun createChannel() =
        NotificationChannel(CheckMicForegroundService.CHANNEL_ID, "贝贝抽查", NotificationManager.IMPORTANCE_HIGH)

    // 锁屏上完整显示
    fun finishChannelSetup(channel: NotificationChannel) {
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
    }

    // The delay broadcast comes only from this app's own alarm.
    fun registerReceiverCompat(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out, while a broadcast addressed to
        // this package, as DelayTest sends, still arrives.
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }
}
