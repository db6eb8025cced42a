/*
 * A plain holder for one notification button: its icon resource id, its title and the
 * PendingIntent it fires.
 */
package notification

import android.app.PendingIntent

class NotificationAction(val icon: Int, val title: CharSequence, val intent: PendingIntent)
