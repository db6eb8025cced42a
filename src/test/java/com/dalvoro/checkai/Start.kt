/*
 * Not an assertion test: it prints one scripted session so a reader can follow the whole flow. It
 * starts the service and shows its notification, sends a now-playing update, then taps the second
 * action. Finally it lets a 1500 ms delay elapse, stops the service and prints what reached the
 * Dart side.
 */
package com.dalvoro.checkai

import android.app.Notification
import com.dalvoro.checkai.MainActivity.Companion.CHANNEL_DELAY
import com.dalvoro.checkai.MainActivity.Companion.CHANNEL_NOW_PLAYING
import com.dalvoro.checkai.MainActivity.Companion.CHANNEL_SERVICE
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The start (README): MainActivity under Robolectric, DartSide playing the Dart side through one short run. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val dart = DartSide()
        println("service start: " + dart.call(CHANNEL_SERVICE, "start"))
        // Robolectric only records startService, so runService delivers the intent by hand.
        val svc = dart.runService()
        show(shadowOf(svc).lastForegroundNotification)
        val update = mapOf("title" to "第1题", "subtitle" to "苹果 apple", "playing" to true)
        println("now playing update: " + dart.call(CHANNEL_NOW_PLAYING, "update", update))
        // The update arrives as a new start intent, and delivering it rebuilds the notification.
        val n = shadowOf(dart.runService()).lastForegroundNotification
        show(n)
        println("tap " + n.actions[1].title)
        // A tap is imitated by delivering the action's saved intent as a start command.
        dart.runService(shadowOf(n.actions[1].actionIntent).savedIntent)
        println("schedule delay: " + dart.call(CHANNEL_DELAY, "scheduleDelay", mapOf("millis" to 1500, "id" to 1)))
        // Advancing the main looper by 1500 ms lets the service's delay elapse and report id 1.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        println("service stop: " + dart.call(CHANNEL_SERVICE, "stop"))
        // Destroys the service, as the system would after the stop call.
        dart.stopService()
        println("Dart side received: ${dart.received}")
    }

    fun show(n: Notification) = println("notification: ${n.extras.getCharSequence(Notification.EXTRA_TITLE)} | " +
        "${n.extras.getCharSequence(Notification.EXTRA_TEXT)} | actions ${n.actions.map { it.title }}")
}
