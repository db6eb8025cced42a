/*
 * Drives the delay channel through DartSide; setUp starts the service and delivers its start
 * intent. The tests check that only the newest delay elapses, exactly once and with its id,
 * whether through the handler post or the backup alarm. They also check that cancelling clears the
 * alarm and the wake lock, that keep-alive runs a single thread, and that without the service the
 * activity's handler runs the delay.
 */
package com.dalvoro.checkai

import android.app.AlarmManager
import android.content.Intent
import android.media.AudioTrack
import com.dalvoro.checkai.MainActivity.Companion.CHANNEL_DELAY
import com.dalvoro.checkai.MainActivity.Companion.CHANNEL_SERVICE
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DelayTest {
    lateinit var dart: DartSide
    lateinit var svc: CheckMicForegroundService

    @Before
    fun setUp() {
        // Lets the service schedule exact alarms in the test, as the exact-alarm permission would
        // on a device.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        dart = DartSide()
        dart.call(CHANNEL_SERVICE, "start")
        svc = dart.runService()
    }

    @After
    fun tearDown() {
        // Tests that stop the service themselves leave dart.service null, so nothing is destroyed
        // twice.
        dart.service?.destroy()
    }

    /**
     * The alarms still pending on the service's AlarmManager.
     */
    fun alarms() = shadowOf(svc.getSystemService(AlarmManager::class.java)).scheduledAlarms
    /**
     * millis and id stay Any, so tests can pass a String or null and see the channel reject them.
     */
    fun schedule(millis: Any?, id: Any?) = dart.call(CHANNEL_DELAY, "scheduleDelay", mapOf("millis" to millis, "id" to id))
    /**
     * Advances the main looper's clock by millis and runs every message that is due by then.
     */
    fun idleFor(millis: Long) = ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS)

    @Test
    fun keepAliveRunsOnceUntilStopped() {
        assertEquals("success", dart.call(CHANNEL_DELAY, "start"))
        val thread = svc.keepAliveThread!!
        assertTrue(svc.keepAlive)
        // A second start while keep-alive is running keeps the same thread rather than launching
        // another.
        assertEquals("success", dart.call(CHANNEL_DELAY, "start"))
        assertSame(thread, svc.keepAliveThread)
        val deadline = System.currentTimeMillis() + 5000
        // The audio runs on a real background thread and the track is published before play(), so
        // the test polls for up to 5 s.
        while (svc.audioTrack?.playState != AudioTrack.PLAYSTATE_PLAYING && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, svc.audioTrack!!.playState)
        assertEquals("success", dart.call(CHANNEL_DELAY, "stop"))
        // stop ends the loop, and the task's finally block releases the track and clears
        // audioTrack.
        thread.join(5000)
        assertFalse(thread.isAlive)
        assertNull(svc.audioTrack)

        // With no service nothing starts, and the call still succeeds.
        dart.stopService()
        assertEquals("success", dart.call(CHANNEL_DELAY, "start"))
        // svc is now the destroyed instance, and its keepAlive stays false after the earlier stop.
        assertFalse(svc.keepAlive)
    }

    @Test
    fun aScheduledDelayElapsesOnceWithItsId() {
        assertEquals("success", schedule(60_000, 6))
        // Delay 7 replaces delay 6, so only the newest is pending, with a single alarm and a held
        // wake lock.
        assertEquals("success", schedule(1000, 7))
        assertTrue(svc.wakeLock!!.isHeld)
        assertEquals(1, alarms().size)
        // After 1000 ms the handler post elapses delay 7 and reports it exactly once, then drops
        // the wake lock and the alarm.
        idleFor(1000)
        assertEquals(listOf("delayElapsed:7"), dart.received)
        assertNull(svc.wakeLock)
        assertTrue(alarms().isEmpty())
        // The alarm arriving too, or the earlier delay's time, elapses nothing more.
        svc.sendBroadcast(Intent(CheckMicForegroundService.ACTION_DICTATION_DELAY_ELAPSED).setPackage(svc.packageName).putExtra("delay_id", 7))
        idleFor(60_000)
        assertEquals(listOf("delayElapsed:7"), dart.received)
    }

    @Test
    fun scheduleDelayRejectsBadArgs() {
        // A String for millis or a null id is rejected with bad_args before anything is scheduled.
        assertEquals("error:bad_args", schedule("1000", 1))
        assertEquals("error:bad_args", schedule(1000, null))
        assertTrue(alarms().isEmpty())
    }

    @Test
    fun aCancelledDelayNeverElapses() {
        schedule(1000, 3)
        // Cancelling drops the alarm and the wake lock at once.
        assertEquals("success", dart.call(CHANNEL_DELAY, "cancelDelay"))
        assertTrue(alarms().isEmpty())
        assertNull(svc.wakeLock)
        // Even after the original 1000 ms have passed, nothing reaches the Dart side.
        idleFor(2000)
        assertTrue(dart.received.isEmpty())
    }

    @Test
    fun theAlarmElapsesOnlyTheCurrentDelay() {
        schedule(60_000, 5)
        // id 4 is stale: DelayElapsedTask compares it with the pending 5 and does nothing.
        svc.sendBroadcast(Intent(CheckMicForegroundService.ACTION_DICTATION_DELAY_ELAPSED).setPackage(svc.packageName).putExtra("delay_id", 4))
        ShadowLooper.idleMainLooper()
        assertTrue(dart.received.isEmpty())
        val alarm = alarms()[0]
        // Firing the real alarm delivers its PendingIntent, which carries delay_id 5, the pending
        // one.
        shadowOf(svc.getSystemService(AlarmManager::class.java)).fireAlarm(alarm)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("delayElapsed:5"), dart.received)
        // The handler post due at 60 s finds delay 5 already gone and sends nothing.
        idleFor(60_000)
        assertEquals(listOf("delayElapsed:5"), dart.received)
    }

    @Test
    fun withoutTheServiceTheActivityRunsTheDelay() {
        // With the service destroyed, the delay channel falls back to MainActivity's handler.
        dart.stopService()
        // Trace: delay 8 is due at 1000 ms, and delay 9 replaces it, due at 500 ms. After 1000 ms
        // only 9 has elapsed, because 8's post finds it is no longer the pending task. Delay 10 is
        // then cancelled, so a further 1000 ms adds nothing.
        schedule(1000, 8)
        schedule(500, 9)
        idleFor(1000)
        schedule(1000, 10)
        assertEquals("success", dart.call(CHANNEL_DELAY, "cancelDelay"))
        idleFor(1000)
        assertEquals(listOf("delayElapsed:9"), dart.received)
    }
}
