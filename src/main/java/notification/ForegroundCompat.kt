/*
 * Both methods reach Service.startForeground(id, notification, type), the API 29 overload, with
 * the service's NOTIFICATION_ID; startForeground29 only delegates, so the caller's type is passed
 * through unchanged.
 */
package notification

import android.app.Notification
import android.app.Service
import com.dalvoro.checkai.CheckMicForegroundService

/** startForeground with a service type: the types given on 34+, -1 (the manifest's types) on 29 to 33. */
object ForegroundCompat {
    fun startForeground34(service: Service, notification: Notification, type: Int) =
        service.startForeground(CheckMicForegroundService.NOTIFICATION_ID, notification, type)

    fun startForeground29(service: Service, notification: Notification, type: Int) =
        startForeground34(service, notification, type)
}
