// Stand-ins, under the app's build's names, for the media library's session classes: q_2 the session,
// m_2 its implementation over the framework MediaSession, b_2 a controller callback, f_2 a controller.
package android.support.v4.media.session

import android.content.Context
import android.media.session.MediaController
import android.media.session.MediaSession
import android.os.Handler
import android.os.IInterface
import android.os.RemoteCallbackList
import android.support.v4.media.MediaMetadataCompat
import mediacontrol.SessionController

class q_2(context: Context) {
    @JvmField val g = m_2(MediaSession(context, "CheckMicForegroundService"))
    @JvmField val h = SessionController(context, g.c)
    /** Active-state listeners: none are supported. */
    @JvmField val i_2 = ArrayList<Any>()

    fun W() = g.a.release()
}

class m_2(@JvmField val a: MediaSession) {
    @JvmField val c: MediaSession.Token = a.sessionToken
    @JvmField val d = Any()
    @JvmField val e = RemoteCallbackList<b_2>()
    @JvmField var f: PlaybackStateCompat? = null
    @JvmField var g: MediaMetadataCompat? = null

    fun e(callback: MediaSessionCompat.Callback, handler: Handler) = a.setCallback(callback.a, handler)
}

interface b_2 : IInterface {
    fun V(state: PlaybackStateCompat)
}

class f_2(@JvmField val a: MediaController)
