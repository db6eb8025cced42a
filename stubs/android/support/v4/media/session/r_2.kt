// Stand-ins, under the app's build's names, for the media library's one-line calls on the framework
// PlaybackState.Builder and PlaybackState.CustomAction.Builder.
package android.support.v4.media.session

import android.media.session.PlaybackState
import android.os.Bundle

object r_2 {
    fun d() = PlaybackState.Builder()
    fun x(b: PlaybackState.Builder, state: Int, position: Long, speed: Float, updateTime: Long) {
        b.setState(state, position, speed, updateTime)
    }
    fun u(b: PlaybackState.Builder, position: Long) { b.setBufferedPosition(position) }
    fun s(b: PlaybackState.Builder, actions: Long) { b.setActions(actions) }
    fun v(b: PlaybackState.Builder, message: CharSequence?) { b.setErrorMessage(message) }
    fun e(action: String, name: CharSequence, icon: Int) = PlaybackState.CustomAction.Builder(action, name, icon)
    fun w(b: PlaybackState.CustomAction.Builder, extras: Bundle?) { b.setExtras(extras) }
    fun b(b: PlaybackState.CustomAction.Builder): PlaybackState.CustomAction = b.build()
    fun a(b: PlaybackState.Builder, action: PlaybackState.CustomAction) { b.addCustomAction(action) }
    fun t(b: PlaybackState.Builder, id: Long) { b.setActiveQueueItemId(id) }
    fun c(b: PlaybackState.Builder): PlaybackState = b.build()
}

object s_2 {
    fun b(b: PlaybackState.Builder, extras: Bundle?) { b.setExtras(extras) }
}
