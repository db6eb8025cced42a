/*
 * Checks the service end to end through DartSide: the start call, the foreground media
 * notification and its channel, and the session's state and metadata. It also covers now-playing
 * updates, stopping, and every way a command reaches the Dart side: notification buttons,
 * transport controls and media-button intents. Helpers read the session's framework objects
 * through the stub's fields and through reflection, so the assertions see what a controller or the
 * system UI would see.
 */
package com.dalvoro.checkai

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.support.v4.media.MediaMetadataCompat
import android.view.KeyEvent
import com.dalvoro.checkai.MainActivity.Companion.CHANNEL_DELAY
import com.dalvoro.checkai.MainActivity.Companion.CHANNEL_NOW_PLAYING
import com.dalvoro.checkai.MainActivity.Companion.CHANNEL_SERVICE
import metadata.MetadataBuilder
import notification.NotificationBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ServiceTest {
    lateinit var dart: DartSide

    @Before
    fun setUp() {
        // playing is static on the service's companion, so without this reset it would carry over
        // from an earlier test.
        CheckMicForegroundService.playing = false
        dart = DartSide()
    }

    @After
    fun tearDown() {
        dart.service?.destroy()
    }

    fun start(): CheckMicForegroundService {
        assertEquals("success", dart.call(CHANNEL_SERVICE, "start"))
        return dart.runService()
    }

    /**
     * The notification last passed to startForeground.
     */
    fun notification(svc: CheckMicForegroundService): Notification = shadowOf(svc).lastForegroundNotification
    fun actions(n: Notification) = n.actions.map { it.title.toString() }
    /**
     * The framework MediaSession inside the session's implementation.
     */
    fun impl(svc: CheckMicForegroundService) = svc.session!!.mImpl.mSessionFwk
    /**
     * Reads the framework session's playback state by reflection.
     */
    fun state(svc: CheckMicForegroundService) = ReflectionHelpers.getField<PlaybackState>(impl(svc), "mPlaybackState")
    fun nm(svc: CheckMicForegroundService) = svc.getSystemService(NotificationManager::class.java)!!

    /** The framework callback that the session holds, which the controller reaches on a device. */
    fun sessionCallback(svc: CheckMicForegroundService): MediaSession.Callback =
        ReflectionHelpers.getField(ReflectionHelpers.getField<Any>(impl(svc), "mCallback"), "mCallback")

    @Test
    fun startRunsTheServiceInTheForegroundWithAMediaNotification() {
        val svc = start()
        // The permission is not yet granted, so the start call asks for POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(dart.activity).lastRequestedPermission.requestedPermissions[0])
        val n = notification(svc)
        assertEquals(CheckMicForegroundService.title, n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(CheckMicForegroundService.subtitle, n.extras.getString(Notification.EXTRA_TEXT))
        // The session starts paused, so the first action reads 继续 rather than 暂停, which it reads
        // while playing.
        assertEquals(listOf("继续", "下一题", "停止"), actions(n))
        assertEquals(R.drawable.ic_stat_dictation, n.smallIcon.resId)
        assertNotNull(n.getLargeIcon())
        // Masked to these two flags, so any other flags the builder sets do not affect the check.
        assertEquals(Notification.FLAG_ONGOING_EVENT or Notification.FLAG_ONLY_ALERT_ONCE, n.flags and (Notification.FLAG_ONGOING_EVENT or Notification.FLAG_ONLY_ALERT_ONCE))
        // MediaStyle puts the session token into the extras, and it must be this session's token.
        assertEquals(svc.session!!.mImpl.mToken, n.extras.getParcelable<MediaSession.Token>(Notification.EXTRA_MEDIA_SESSION))
        // The channel the notification is posted on must be the high-importance one.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm(svc).getNotificationChannel(n.channelId).importance)
        // The session starts active and paused, and its metadata title matches the notification's.
        assertTrue(impl(svc).isActive)
        assertEquals(PlaybackState.STATE_PAUSED, state(svc).state)
        assertEquals(CheckMicForegroundService.title, svc.session!!.mImpl.mMetadata!!.mMetadataFwk!!.getString(MediaMetadata.METADATA_KEY_TITLE))

        // Granted: nothing is asked again.
        shadowOf(dart.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // A fresh DartSide created after the grant makes no request at all.
        val granted = DartSide()
        assertEquals("success", granted.call(CHANNEL_SERVICE, "start"))
        assertNull(shadowOf(granted.activity).lastRequestedPermission)
    }

    @Test
    fun onlyALowImportanceChannelIsMadeAgain() {
        val nm = dart.activity.getSystemService(NotificationManager::class.java)!!
        // Each pair is the importance of a channel made beforehand and the name it should have
        // after start: a high-importance channel is kept as it was, and a low-importance one is
        // replaced by createChannel's.
        for ((importance, name) in listOf(NotificationManager.IMPORTANCE_HIGH to "old", NotificationManager.IMPORTANCE_LOW to "贝贝抽查")) {
            nm.createNotificationChannel(NotificationChannel(CheckMicForegroundService.CHANNEL_ID, "old", importance))
            start()
            assertEquals(name, nm.getNotificationChannel(CheckMicForegroundService.CHANNEL_ID).name)
            // Stopping between rounds makes the next start create the service again.
            dart.stopService()
        }
    }

    @Test
    fun stopTearsTheServiceDown() {
        val svc = start()
        val session = impl(svc)
        // stop asks the system to stop the service, and the shadow records that request.
        assertEquals("success", dart.call(CHANNEL_SERVICE, "stop"))
        assertEquals(CheckMicForegroundService::class.java.name, shadowOf(dart.activity.application).nextStoppedService.component!!.className)
        // The test then destroys the service, as the system would.
        dart.stopService()
        // Destroying releases the session, clears the static instance, leaves the foreground and
        // unregisters the delay receiver.
        assertFalse(session.isActive)
        assertNull(svc.session)
        assertNull(CheckMicForegroundService.instance)
        assertTrue(shadowOf(svc).isForegroundStopped)
        assertTrue(shadowOf(dart.activity.application).registeredReceivers.none { it.broadcastReceiver === svc.receiver })
    }

    @Test
    fun nowPlayingUpdateShowsInNotificationMetadataAndState() {
        start()
        assertEquals("success", dart.call(CHANNEL_NOW_PLAYING, "update", mapOf("title" to "第3题", "subtitle" to "苹果", "playing" to true)))
        // The update starts the service with a new intent, which runService then delivers.
        val svc = dart.runService()
        val n = notification(svc)
        assertEquals("第3题", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("苹果", n.extras.getString(Notification.EXTRA_TEXT))
        // Now playing, so the first action reads 暂停.
        assertEquals("暂停", actions(n)[0])
        val state = state(svc)
        assertEquals(PlaybackState.STATE_PLAYING, state.state)
        // Speed is 1 while playing and 0 after clear.
        assertEquals(1f, state.playbackSpeed)
        assertEquals("苹果", svc.session!!.mImpl.mMetadata!!.mMetadataFwk!!.getString(MediaMetadata.METADATA_KEY_ARTIST))

        // Missing or blank fields take their fallbacks; clear keeps them.
        dart.call(CHANNEL_NOW_PLAYING, "update", mapOf("title" to " "))
        assertEquals("success", dart.call(CHANNEL_NOW_PLAYING, "clear"))
        assertEquals("小明抽查", CheckMicForegroundService.title)
        assertEquals("抽查进行中", CheckMicForegroundService.subtitle)
        assertFalse(CheckMicForegroundService.playing)
        // clear also reaches the service as a start intent, and delivering it shows speed 0 in the
        // new state.
        assertEquals(0f, state(dart.runService()).playbackSpeed)
    }

    @Test
    fun notificationButtonsReachTheDartSide() {
        val svc = start()
        // Each button's saved intent is delivered as a start command, as a tap would deliver it.
        for (action in notification(svc).actions) {
            dart.runService(shadowOf(action.actionIntent).savedIntent)
        }
        // The buttons are taken in order, and each sends one command; the first sends play because
        // the session is paused.
        assertEquals(listOf("play", "next", "stop"), dart.received)
    }

    @Test
    fun transportControlsSetPlayingAndReachTheDartSide() {
        val svc = start()
        val callback = sessionCallback(svc)
        // Calls the framework callback as a controller on a device would, and the stub forwards
        // the call to the service's Callback.
        callback.onPlay()
        assertTrue(CheckMicForegroundService.playing)
        assertEquals(PlaybackState.STATE_PLAYING, state(svc).state)
        // The updated notification is posted through NotificationManager, so the test reads it
        // there rather than from startForeground.
        assertEquals("暂停", actions(shadowOf(nm(svc)).getNotification(CheckMicForegroundService.NOTIFICATION_ID))[0])
        // next and stop are only reported to the Dart side; playing stays true.
        callback.onSkipToNext()
        callback.onStop()
        assertTrue(CheckMicForegroundService.playing)
        callback.onPause()
        assertEquals(PlaybackState.STATE_PAUSED, state(svc).state)
        assertEquals(listOf("play", "next", "stop", "pause"), dart.received)
    }

    @Test
    fun aMediaButtonIntentGoesToTheSession() {
        val svc = start()
        val intent = Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY))
        // Delivering the media-button intent to the service sends nothing by itself.
        dart.runService(intent)
        assertTrue(dart.received.isEmpty())
        // Robolectric's controller reaches no session: the session's callback takes the intent as on a device.
        assertTrue(sessionCallback(svc).onMediaButtonEvent(intent))
        // Idling runs anything the handling posted before the list is checked.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("play"), dart.received)
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        for (channel in listOf(CHANNEL_SERVICE, CHANNEL_DELAY, CHANNEL_NOW_PLAYING)) {
            // An unknown method on each of the three channels answers notImplemented.
            assertEquals("notImplemented", dart.call(channel, "other"))
        }
    }

    @Test
    fun textsAreLimitedAndKeysKeepTheirTypes() {
        // 6000 characters come back as 5120, and short text comes back unchanged.
        assertEquals(5120, NotificationBuilder.limitLength("字".repeat(6000))!!.length)
        assertEquals("短", NotificationBuilder.limitLength("短"))
        assertThrows(IllegalArgumentException::class.java) {
            // Duration is typed long, so putting a String under it throws.
            MetadataBuilder(14).putString(MediaMetadataCompat.METADATA_KEY_DURATION, "1")
        }
    }
}
