/*
 * Holds the Android-to-Dart channel; send does nothing while the channel is unset.
 */
package dictation

import io.flutter.plugin.common.MethodChannel

/** Sends control commands to the Dart side; before MainActivity hands over a channel nothing is sent. */
object ControlBridge {
    /**
     * Volatile, so a channel set on the main thread is seen by callers on other threads.
     */
    @Volatile
    var channel: MethodChannel? = null

    fun send(method: String, argument: Any? = null) {
        channel?.invokeMethod(method, argument)
    }
}
