// Stand-in, under the app's build's name, for androidx.core's ContextCompat.startForegroundService.
package E

import android.content.Context
import android.content.Intent

object l_2 {
    fun s(context: Context, intent: Intent) = context.startForegroundService(intent)
}
