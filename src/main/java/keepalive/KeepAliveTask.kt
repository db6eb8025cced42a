/*
 * A Runnable meant for a background thread. It builds a streaming AudioTrack and publishes it on
 * the service, then writes zero bytes in a loop until keepAlive turns false or the thread is
 * interrupted. Finally it stops and releases the track.
 */
package keepalive

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import com.dalvoro.checkai.CheckMicForegroundService

/** Plays silence while service.keepAlive holds, so the process keeps running as a playing media app. */
class KeepAliveTask(val service: CheckMicForegroundService, val kind: Int) : Runnable {
    override fun run() {
        val rate = 8000
        // At 8000 Hz, mono, 16-bit, one second is 16000 bytes, so rate / 5 = 1600 bytes is 100 ms;
        // the buffer is that or the device minimum, whichever is larger.
        val size = maxOf(AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), rate / 5)
        val track = AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM)
        // Published before play(), so a reader such as DelayTest may briefly see a track that is
        // not yet playing.
        service.audioTrack = track
        val silence = ByteArray(size)
        try {
            track.play()
            while (service.keepAlive) {
                track.write(silence, 0, size)
                // write() may return before the buffer drains, so the loop waits between writes.
                Thread.sleep(50)
            }
        } catch (_: InterruptedException) {
        } finally {
            try { track.stop() } catch (_: Exception) {}
            track.release()
            // Cleared only when no newer track has replaced it, so a later task's track is left in
            // place.
            if (service.audioTrack === track) service.audioTrack = null
        }
    }
}
