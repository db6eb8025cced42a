// Stand-in for the media library's PlaybackStateCompat: the state's fields under the app's build's names,
// and the framework PlaybackState made from them.
package android.support.v4.media.session

import android.media.session.PlaybackState
import android.os.Bundle

class PlaybackStateCompat(
    @JvmField val f: Int, // state
    @JvmField val g: Long, // position
    @JvmField val h: Long, // buffered position
    @JvmField val i: Float, // speed
    @JvmField val j: Long, // actions
    @JvmField val k: Int, // error code
    @JvmField val l: CharSequence?, // error message
    @JvmField val m: Long, // update time
    customActions: List<CustomAction>?,
    @JvmField val o: Long, // active queue item id
    @JvmField val p: Bundle? // extras
) {
    @JvmField val n: List<CustomAction> = customActions ?: emptyList()
    /** The framework state, once made. */
    @JvmField var q: PlaybackState? = null

    class CustomAction(@JvmField val f: String, @JvmField val g: CharSequence, @JvmField val h: Int, @JvmField val i: Bundle?)

    companion object {
        const val STATE_PAUSED = PlaybackState.STATE_PAUSED
        const val STATE_PLAYING = PlaybackState.STATE_PLAYING
        const val ACTION_STOP = PlaybackState.ACTION_STOP
        const val ACTION_PAUSE = PlaybackState.ACTION_PAUSE
        const val ACTION_PLAY = PlaybackState.ACTION_PLAY
        const val ACTION_SKIP_TO_NEXT = PlaybackState.ACTION_SKIP_TO_NEXT
        const val ACTION_PLAY_PAUSE = PlaybackState.ACTION_PLAY_PAUSE
    }
}
