/*
 * A BroadcastReceiver that turns the alarm's intent into a DelayElapsedTask and runs it at once on
 * the receiving thread.
 */
package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dalvoro.checkai.CheckMicForegroundService
import dictation.DelayElapsedTask

/** The backup alarm's broadcast: elapses the delay it carries in "delay_id", if that is still pending. */
class DelayElapsedReceiver(val service: CheckMicForegroundService, val kind: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra reads as -1, which DelayElapsedTask rejects, so such a broadcast does
        // nothing.
        DelayElapsedTask(service, intent.getIntExtra("delay_id", -1), kind).run()
    }
}
