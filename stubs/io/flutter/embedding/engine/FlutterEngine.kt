// Stand-in for the Flutter engine, the host: no Dart runs. Its dartExecutor carries the method channels;
// the Dart side is whoever calls a channel by name through it and listens to what Android invokes.
package io.flutter.embedding.engine

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Takes no Context and runs no Dart, unlike Flutter's FlutterEngine.
 */
class FlutterEngine {
    val dartExecutor = DartExecutor()
}

class DartExecutor {
    val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
    /** The Dart side's listener: channel, method, arguments. */
    var listener: ((String, String, Any?) -> Unit)? = null

    /** The Dart side calls an Android channel. */
    fun call(channel: String, call: MethodCall, result: MethodChannel.Result) = handlers.getValue(channel).onMethodCall(call, result)
}
