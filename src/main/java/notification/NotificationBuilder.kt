/*
 * A mutable collector that the service fills field by field. build() copies everything into a
 * Notification.Builder and adds only a bitmap large icon. It also turns each NotificationAction
 * into a framework action with a resource icon and applies the media style when one is set. Last,
 * it ORs the flags gathered in notification onto the built result.
 */
package notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Build
import androidx.core.graphics.drawable.IconCompat
import style.MediaNotificationStyle

/** Collects the notification's fields as the service sets them; build() makes the framework Notification. */
class NotificationBuilder(val context: Context, val channelId: String) {
    var contentTitle: CharSequence? = null
    var contentText: CharSequence? = null
    var subText: CharSequence? = null
    /** Holds the small icon and the flags. */
    val notification = Notification()
    var largeIcon: IconCompat? = null
    var contentIntent: PendingIntent? = null
    var priority = 0
    var category: String? = null
    var visibility = 0
    var showWhen = true
    val actions = ArrayList<NotificationAction>()
    private var style: MediaNotificationStyle? = null

    companion object {
        const val MAX_LENGTH = 5 * 1024

        /**
         * Text longer than MAX_LENGTH is cut to its first 5120 characters, so 6000 characters
         * become 5120; null and shorter text come back unchanged.
         */
        fun limitLength(text: CharSequence?): CharSequence? =
            if (text != null && text.length > MAX_LENGTH) text.subSequence(0, MAX_LENGTH) else text
    }

    fun addFlag(flag: Int) {
        notification.flags = notification.flags or flag
    }

    fun setStyle(style: MediaNotificationStyle) {
        this.style = style
    }

    @Suppress("DEPRECATION")
    fun build(): Notification {
        // From API 26 the builder takes the channel id; older builders have no channel.
        val b = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(context, channelId) else Notification.Builder(context)
        b.setContentTitle(contentTitle).setContentText(contentText).setSubText(subText)
            .setSmallIcon(notification.icon).setContentIntent(contentIntent).setPriority(priority)
            .setCategory(category).setVisibility(visibility).setShowWhen(showWhen)
        // Only a bitmap-typed IconCompat becomes the large icon; an icon of any other type is
        // dropped without error.
        largeIcon?.let { if (it.mType == IconCompat.TYPE_BITMAP) b.setLargeIcon(it.mObj1 as Bitmap) }
        for (a in actions) {
            b.addAction(Notification.Action.Builder(Icon.createWithResource(context, a.icon), a.title, a.intent).build())
        }
        style?.let {
            // With no compact actions set, an empty array is used, so the compact view shows no
            // buttons.
            b.setStyle(Notification.MediaStyle().setShowActionsInCompactView(*(it.compactActions ?: IntArray(0)))
                .setMediaSession(it.sessionToken))
        }
        // The flags are ORed in after build(), so the flags the builder set itself stay and the
        // added ones, such as ongoing and only-alert-once, are not overwritten.
        return b.build().also { it.flags = it.flags or notification.flags }
    }
}
