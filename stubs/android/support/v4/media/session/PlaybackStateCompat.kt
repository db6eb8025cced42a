// Stand-in for the media library's PlaybackStateCompat: the state's fields, the framework PlaybackState made from
// them, and Api21 and Api22, the one-line calls on the framework PlaybackState.Builder and CustomAction.Builder.
package android.support.v4.media.session

import android.media.session.PlaybackState
import android.os.Bundle

/**
 * Public constructor here, whereas the library's constructor is not public and states are made
 * through PlaybackStateCompat.Builder.
 */
class PlaybackStateCompat(
    @JvmField val mState: Int,
    @JvmField val mPosition: Long,
    @JvmField val mBufferedPosition: Long,
    @JvmField val mSpeed: Float,
    @JvmField val mActions: Long,
    @JvmField val mErrorCode: Int,
    @JvmField val mErrorMessage: CharSequence?,
    @JvmField val mUpdateTime: Long,
    customActions: List<CustomAction>?,
    @JvmField val mActiveItemId: Long,
    @JvmField val mExtras: Bundle?
) {
    @JvmField val mCustomActions: List<CustomAction> = customActions ?: emptyList()
    /** The framework state, once made. */
    @JvmField var mStateFwk: PlaybackState? = null

    class CustomAction(@JvmField val mAction: String, @JvmField val mName: CharSequence, @JvmField val mIcon: Int, @JvmField val mExtras: Bundle?)

    object Api21 {
        fun createBuilder() = PlaybackState.Builder()
        fun setState(builder: PlaybackState.Builder, state: Int, position: Long, speed: Float, updateTime: Long) {
            builder.setState(state, position, speed, updateTime)
        }
        fun setBufferedPosition(builder: PlaybackState.Builder, position: Long) { builder.setBufferedPosition(position) }
        fun setActions(builder: PlaybackState.Builder, actions: Long) { builder.setActions(actions) }
        fun setErrorMessage(builder: PlaybackState.Builder, message: CharSequence?) { builder.setErrorMessage(message) }
        fun createCustomActionBuilder(action: String, name: CharSequence, icon: Int) = PlaybackState.CustomAction.Builder(action, name, icon)
        fun setExtras(builder: PlaybackState.CustomAction.Builder, extras: Bundle?) { builder.setExtras(extras) }
        fun build(builder: PlaybackState.CustomAction.Builder): PlaybackState.CustomAction = builder.build()
        fun addCustomAction(builder: PlaybackState.Builder, action: PlaybackState.CustomAction) { builder.addCustomAction(action) }
        fun setActiveQueueItemId(builder: PlaybackState.Builder, id: Long) { builder.setActiveQueueItemId(id) }
        fun build(builder: PlaybackState.Builder): PlaybackState = builder.build()
    }

    object Api22 {
        fun setExtras(builder: PlaybackState.Builder, extras: Bundle?) { builder.setExtras(extras) }
    }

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
