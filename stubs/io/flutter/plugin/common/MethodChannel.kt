// Stand-in for Flutter's MethodChannel over the stand-in engine's DartExecutor.
package io.flutter.plugin.common

import io.flutter.embedding.engine.DartExecutor
import t2.n_2

class MethodChannel(val messenger: DartExecutor, val name: String) {
    fun setMethodCallHandler(handler: n_2) {
        messenger.handlers[name] = handler
    }

    fun invokeMethod(method: String, arguments: Any?) {
        messenger.listener?.invoke(name, method, arguments)
    }
}
