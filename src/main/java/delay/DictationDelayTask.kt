/*
 * A Runnable for MainActivity's handler that fires only while it is still the activity's pending
 * delayTask.
 */
package delay

import com.dalvoro.checkai.MainActivity
import dictation.ControlBridge

/** A delay on the activity's handler, used without the service: tells the Dart side it elapsed, once. */
class DictationDelayTask(val activity: MainActivity, val id: Int, val kind: Int) : Runnable {
    override fun run() {
        // This identity check means a delay that was replaced or cancelled does nothing when its
        // post comes due; for example, delay 8 is replaced by delay 9.
        if (activity.delayTask !== this) return
        activity.delayTask = null
        ControlBridge.send("delayElapsed", id)
    }
}
