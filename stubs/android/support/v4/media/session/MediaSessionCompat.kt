// Stand-in for the media library's MediaSessionCompat: the session (mImpl, its implementation over the framework
// MediaSession; mController, its own controller; no active-state listeners), and the Callback with the transport
// controls the app handles, reached through the framework callback mCallbackFwk, whose default media-button
// handling calls them.
package android.support.v4.media.session

import android.content.Context
import android.media.session.MediaSession
import android.os.Handler
import android.os.RemoteCallbackList
import android.support.v4.media.MediaMetadataCompat
import mediacontrol.SessionController

class MediaSessionCompat(context: Context) {
    /**
     * Uses a fixed tag, whereas the library's constructor takes the tag from the caller.
     */
    @JvmField val mImpl = MediaSessionImplApi21(MediaSession(context, "CheckMicForegroundService"))
    @JvmField val mController = SessionController(context, mImpl.mToken)
    /** Active-state listeners: none are supported. */
    @JvmField val mActiveListeners = ArrayList<Any>()

    fun release() = mImpl.mSessionFwk.release()

    class MediaSessionImplApi21(@JvmField val mSessionFwk: MediaSession) {
        @JvmField val mToken: MediaSession.Token = mSessionFwk.sessionToken
        @JvmField val mLock = Any()
        @JvmField val mExtraControllerCallbacks = RemoteCallbackList<IMediaControllerCallback>()
        @JvmField var mPlaybackState: PlaybackStateCompat? = null
        @JvmField var mMetadata: MediaMetadataCompat? = null

        fun setCallback(callback: Callback, handler: Handler) = mSessionFwk.setCallback(callback.mCallbackFwk, handler)
    }

    abstract class Callback {
        open fun onPlay() {}
        open fun onPause() {}
        open fun onStop() {}
        open fun onSkipToNext() {}

        /**
         * Forwards only these four controls, whereas the library's framework callback forwards the
         * others too.
         */
        @JvmField
        val mCallbackFwk: MediaSession.Callback = object : MediaSession.Callback() {
            override fun onPlay() = this@Callback.onPlay()
            override fun onPause() = this@Callback.onPause()
            override fun onStop() = this@Callback.onStop()
            override fun onSkipToNext() = this@Callback.onSkipToNext()
        }
    }
}
