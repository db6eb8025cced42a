// Stand-in for androidx.core's ContextCompat: start a foreground service, check a permission.
package androidx.core.content

import android.content.Context
import android.content.Intent

object ContextCompat {
    /**
     * Unlike ContextCompat, never falls back to startService below API 26.
     */
    fun startForegroundService(context: Context, intent: Intent) = context.startForegroundService(intent)
    fun checkSelfPermission(context: Context, permission: String) = context.checkSelfPermission(permission)
}
