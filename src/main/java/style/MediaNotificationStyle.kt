/*
 * A plain holder read by NotificationBuilder.build(); null fields mean no compact actions and no
 * session token.
 */
package style

import android.media.session.MediaSession

/** The media style: the actions shown in the compact view and the session the notification controls. */
class MediaNotificationStyle {
    var compactActions: IntArray? = null
    var sessionToken: MediaSession.Token? = null
}
