// Stand-in for the media library's MediaSessionCompat.Callback: the transport controls the app handles,
// reached through the framework callback `a`, whose default media-button handling calls them.
package android.support.v4.media.session

import android.media.session.MediaSession

class MediaSessionCompat {
    abstract class Callback {
        open fun onPlay() {}
        open fun onPause() {}
        open fun onStop() {}
        open fun onSkipToNext() {}

        @JvmField
        val a: MediaSession.Callback = object : MediaSession.Callback() {
            override fun onPlay() = this@Callback.onPlay()
            override fun onPause() = this@Callback.onPause()
            override fun onStop() = this@Callback.onStop()
            override fun onSkipToNext() = this@Callback.onSkipToNext()
        }
    }
}
