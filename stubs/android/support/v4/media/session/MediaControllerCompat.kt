// Stand-in for the media library's MediaControllerCompat: its implementation over a framework MediaController.
package android.support.v4.media.session

import android.media.session.MediaController

class MediaControllerCompat {
    /**
     * Takes the framework controller directly, whereas the library's constructor takes a context
     * and a session token.
     */
    class MediaControllerImplApi21(@JvmField val mControllerFwk: MediaController)
}
