/*
 * Connects the Flutter engine to the native side. Each of the three Dart-to-Android method
 * channels gets its own DictationChannelHandler, told apart by an integer kind. The
 * Android-to-Dart control channel is stored in ControlBridge, where delay tasks and the service
 * use it. The activity also owns a main-looper handler and the pending DictationDelayTask that are
 * used when no service is running.
 */
package com.dalvoro.checkai

import android.os.Handler
import android.os.Looper
import delay.DictationDelayTask
import dictation.ControlBridge
import dictation.DictationChannelHandler
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
    /**
     * Bound to the main looper, so every delay posted here runs on the main thread and is advanced
     * by idling that looper in the tests.
     */
    val handler = Handler(Looper.getMainLooper())
    // 无前台服务时由界面处理器承载的延迟任务
    var delayTask: DictationDelayTask? = null

    companion object {
        const val CHANNEL_SERVICE = "com.dalvoro.checkai/service"
        const val CHANNEL_DELAY = "com.dalvoro.checkai/delay"
        const val CHANNEL_NOW_PLAYING = "com.dalvoro.checkai/now_playing"
        // Android 调用 Dart 端的控制通道
        const val CHANNEL_CONTROL = "com.dalvoro.checkai/control"
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor
        MethodChannel(messenger, CHANNEL_SERVICE)
            .setMethodCallHandler(DictationChannelHandler(this, DictationChannelHandler.CHANNEL_SERVICE))
        MethodChannel(messenger, CHANNEL_DELAY)
            .setMethodCallHandler(DictationChannelHandler(this, DictationChannelHandler.CHANNEL_DELAY))
        // Any other kind is the now-playing channel.
        MethodChannel(messenger, CHANNEL_NOW_PLAYING).setMethodCallHandler(DictationChannelHandler(this, 2))
        // Until this line runs, ControlBridge.channel is null, so anything sent to the Dart side
        // before then is dropped rather than queued.
        ControlBridge.channel = MethodChannel(messenger, CHANNEL_CONTROL)
    }
}
