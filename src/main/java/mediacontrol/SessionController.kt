/*
 * Wraps a framework MediaController on the given session token in the media library's API 21
 * controller implementation, which is kept in impl.
 */
package mediacontrol

import android.content.Context
import android.media.session.MediaController
import android.media.session.MediaSession
import android.support.v4.media.session.MediaControllerCompat

/** The session's own controller, over a framework MediaController on its token. */
class SessionController(context: Context, token: MediaSession.Token) {
    val impl = MediaControllerCompat.MediaControllerImplApi21(MediaController(context, token))
}
