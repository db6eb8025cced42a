// Stand-in for the media library's IMediaControllerCallback: a controller's callback for new playback states.
package android.support.v4.media.session

import android.os.IInterface

/**
 * Declares only onPlaybackStateChanged; the library's interface has many more callbacks.
 */
interface IMediaControllerCallback : IInterface {
    fun onPlaybackStateChanged(state: PlaybackStateCompat)
}
