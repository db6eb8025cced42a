/*
 * A Runnable that ends a service delay, but only when its id still equals service.delayId.
 */
package dictation

import com.dalvoro.checkai.CheckMicForegroundService

/**
 * Elapses the service's delay [id] when it is still the pending one: the delay is dropped (task, alarm,
 * wake lock) and the Dart side told, with the id. A stale one does nothing.
 */
class DelayElapsedTask(val service: CheckMicForegroundService, val id: Int, val kind: Int) : Runnable {
    override fun run() {
        // The receiver reads -1 when the intent has no delay_id, so such an intent never matches,
        // whatever delayId holds.
        if (id == -1 || service.delayId != id) return
        service.resetDictation()
        ControlBridge.send("delayElapsed", id)
    }
}
