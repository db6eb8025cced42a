// Stand-in for Flutter's MethodChannel over the stand-in engine's DartExecutor, with its handler and result types.
package io.flutter.plugin.common

import io.flutter.embedding.engine.DartExecutor

class MethodChannel(val messenger: DartExecutor, val name: String) {
    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.handlers[name] = handler
    }

    /**
     * Calls the listener at once with no codec, where Flutter encodes and sends asynchronously.
     */
    fun invokeMethod(method: String, arguments: Any?) {
        messenger.listener?.invoke(name, method, arguments)
    }
}
