/*
 * Turns media-session button presses into local updates and commands sent through ControlBridge.
 * Play and pause first set the shared playing flag, then refresh the session metadata, the
 * playback state and the notification, and only then send the command. Stop and skip-to-next only
 * forward a command.
 */
package dictation

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.support.v4.media.session.MediaSessionCompat

import com.dalvoro.checkai.CheckMicForegroundService

class DictationMediaCallback(val service: CheckMicForegroundService) : MediaSessionCompat.Callback() {
    override fun onPlay() {
        CheckMicForegroundService.playing = true
        service.session?.let {
            service.updateMetadata(it)
            CheckMicForegroundService.updatePlaybackState(it)
        }
        notifyNotification(service.buildNotification())
        ControlBridge.send("play")
    }

    override fun onPause() {
        CheckMicForegroundService.playing = false
        service.session?.let {
            service.updateMetadata(it)
            CheckMicForegroundService.updatePlaybackState(it)
        }
        notifyNotification(service.buildNotification())
        ControlBridge.send("pause")
    }

    override fun onStop() {
        // Unlike play and pause, this leaves the playing flag, the session and the notification
        // unchanged.
        ControlBridge.send("stop")
    }

    override fun onSkipToNext() {
        ControlBridge.send("next")
    }

    private fun notifyNotification(notification: Notification) {
        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The same ID on every call replaces the earlier notification instead of adding another.
        manager.notify(CheckMicForegroundService.NOTIFICATION_ID, notification)
    }
}
