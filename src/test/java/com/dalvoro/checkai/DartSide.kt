/*
 * A test harness that plays the Dart side. It starts MainActivity under Robolectric and records
 * every call Android makes through the engine's executor. It dispatches method calls into the
 * activity's channels and turns their replies into strings. Because Robolectric only records
 * startService, it also delivers intents to CheckMicForegroundService by hand.
 */
package com.dalvoro.checkai

import android.content.Intent
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** Plays the Dart side: launches MainActivity, calls its channels by name and records what Android sends. */
class DartSide {
    /**
     * setup() takes the activity through its creation and resume lifecycle before any call is
     * made.
     */
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val received = ArrayList<String>()
    var service: ServiceController<CheckMicForegroundService>? = null

    init {
        // A null argument is recorded as the bare method name and any other as "method:arg",
        // giving entries such as "play" and "delayElapsed:7".
        activity.flutterEngine.dartExecutor.listener = { _, method, arg -> received += if (arg == null) method else "$method:$arg" }
    }

    /** The answer to [method] on [channel]: "success", "error:code" or "notImplemented". */
    fun call(channel: String, method: String, args: Any? = null): String {
        // answer is read as soon as call returns, so a handler that replies later leaves it as the
        // empty string.
        var answer = ""
        activity.flutterEngine.dartExecutor.call(channel, MethodCall(method, args), object : MethodChannel.Result {
            override fun success(result: Any?) { answer = "success" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error:$errorCode" }
            override fun notImplemented() { answer = "notImplemented" }
        })
        return answer
    }

    /** Delivers the intent that the last call started the service with, as the system would. */
    fun runService(intent: Intent = shadowOf(activity.application).nextStartedService): CheckMicForegroundService {
        // The controller is created once and then reused, so later intents reach the same instance
        // through onStartCommand; each use of the default parameter takes the next recorded
        // startService intent.
        val s = service ?: Robolectric.buildService(CheckMicForegroundService::class.java, intent).create().also { service = it }
        // Every delivery uses flags 0 and start id 1.
        return s.withIntent(intent).startCommand(0, 1).get()
    }

    /** Destroys the running service, as the system does once it is stopped. */
    fun stopService() {
        // Throws a NullPointerException when no service is running; clearing the field makes the
        // next runService create a new instance.
        service!!.destroy()
        service = null
    }
}
