// Stand-in for the Flutter engine, the host: no Dart runs. Its dartExecutor carries the method channels;
// the Dart side is whoever calls a channel by name through it and listens to what Android invokes.
package io.flutter.embedding.engine

import io.flutter.plugin.platform.j_2
import t2.n_2

class FlutterEngine {
    val dartExecutor = DartExecutor()
}

class DartExecutor {
    val handlers = HashMap<String, n_2>()
    /** The Dart side's listener: channel, method, arguments. */
    var listener: ((String, String, Any?) -> Unit)? = null

    /** The Dart side calls an Android channel. */
    fun call(channel: String, call: j_2, result: V1.j_2) = handlers.getValue(channel).k(call, result)
}
