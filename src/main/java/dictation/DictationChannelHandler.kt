/*
 * Routes Flutter method-channel calls to one of three handlers, chosen by the kind fixed at
 * construction: service start and stop, the dictation keep-alive and delay timer, or now-playing
 * text. The handlers share state through the static CheckMicForegroundService.instance and
 * companion fields, and through the activity's handler and delayTask. When no service instance
 * exists, delay calls fall back to the activity. A scheduled delay arms three mechanisms carrying
 * the same id: a timed wake lock, a backup alarm broadcast and a handler callback.
 */
package dictation

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dalvoro.checkai.CheckMicForegroundService
import com.dalvoro.checkai.MainActivity
import delay.DictationDelayTask
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import keepalive.KeepAliveTask

/**
 * One instance serves exactly one channel; any kind other than CHANNEL_SERVICE or CHANNEL_DELAY,
 * for example 2, falls through to handleNowPlaying.
 */
class DictationChannelHandler(val activity: MainActivity, val kind: Int) : MethodChannel.MethodCallHandler {
    companion object {
        const val CHANNEL_SERVICE = 0
        const val CHANNEL_DELAY = 1
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            CHANNEL_SERVICE -> handleService(call, result)
            CHANNEL_DELAY -> handleDelay(call, result)
            else -> handleNowPlaying(call, result)
        }
    }

    private fun handleService(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "start" -> {
                // requestPermissions is asynchronous, so the service is started in this same call
                // without waiting for the user's answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 9901)
                    }
                }
                val intent = Intent(activity, CheckMicForegroundService::class.java)
                // From Android O on, startForegroundService is used so the service may be started
                // while the app is in the background; older versions use a plain startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(activity, intent)
                } else {
                    activity.startService(intent)
                }
                result.success(null)
            }

            "stop" -> {
                val intent = Intent(activity, CheckMicForegroundService::class.java)
                // Stopping a service that is not running does nothing, so "stop" always replies
                // success.
                activity.stopService(intent)
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }

    private fun handleDelay(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "start" -> {
                val svc = CheckMicForegroundService.instance
                // keepAlive stops a repeated start from spawning a second thread; without a
                // service instance nothing starts, yet the call still succeeds.
                if (svc != null && !svc.keepAlive) {
                    Log.d("CheckMicFGS", "startDictationKeepAlive")
                    svc.keepAlive = true
                    val thread = Thread(KeepAliveTask(svc, 3), "dictation-keepalive")
                    // As a daemon, this thread does not keep the JVM alive on its own. The thread
                    // is stored on the service so it can be reached later.
                    thread.isDaemon = true
                    thread.start()
                    svc.keepAliveThread = thread
                }
                result.success(null)
            }
            "stop" -> {
                val svc = CheckMicForegroundService.instance
                if (svc != null) {
                    svc.stopKeepAlive()
                }
                result.success(null)
            }
            "cancelDelay" -> {
                // With a service, the service clears its own dictation state. Otherwise the
                // pending activity callback is removed and the reference dropped, so a later
                // schedule has nothing stale to remove.
                val svc = CheckMicForegroundService.instance
                if (svc != null) {
                    svc.resetDictation()
                } else {
                    activity.delayTask?.let { activity.handler.removeCallbacks(it) }
                    activity.delayTask = null
                }
                result.success(null)
            }
            "scheduleDelay" -> {
                // Values are read as Number, so Dart ints arriving as Int or Long are both
                // accepted; 1500 becomes 1500L. If either key is missing or not a number, an error
                // is returned and nothing is scheduled.
                val args = call.arguments as? Map<*, *>
                val millis = (args?.get("millis") as? Number)?.toLong()
                val id = (args?.get("id") as? Number)?.toInt()
                if (millis == null || id == null) {
                    result.error("bad_args", "scheduleDelay requires millis and id", null)
                    return
                }
                val svc = CheckMicForegroundService.instance
                if (svc != null) {
                    // Earlier dictation state is cleared before the new id is recorded, so the new
                    // delay starts from a reset service.
                    svc.resetDictation()
                    svc.delayId = id
                    Log.d("CheckMicFGS", "scheduleDictationDelay millis=$millis id=$id")
                    // Any earlier wake lock is released before wakeLock is overwritten.
                    svc.releaseWakeLock()
                    // Keep the CPU awake a little longer than the delay itself
                    try {
                        val lock = (svc.getSystemService(Context.POWER_SERVICE) as PowerManager)
                            .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "checkai:dictation_delay")
                        // A millis of 5000 gives an 8000 ms timeout. The lock then releases itself
                        // even if nothing else releases it.
                        lock.acquire(3000L + millis)
                        svc.wakeLock = lock
                    } catch (e: Exception) {
                        Log.w("CheckMicFGS", "acquireTimerWakeLock failed: $e")
                    }
                    // Backup alarm in case the handler callback does not run in time
                    try {
                        val manager = svc.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                        // Below Android S, exact alarms need no check. From S on, if exact alarms
                        // are not allowed, the inexact call is used and the broadcast may arrive
                        // later than millis.
                        val exact = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) manager.canScheduleExactAlarms() else true
                        val intent = Intent(CheckMicForegroundService.ACTION_DICTATION_DELAY_ELAPSED)
                        // setPackage keeps the broadcast inside this app, and delay_id carries the
                        // same id that the handler task receives.
                        intent.setPackage(svc.packageName)
                        intent.putExtra("delay_id", id)
                        // The fixed request code, together with FLAG_UPDATE_CURRENT, makes every
                        // schedule reuse one PendingIntent. A new alarm therefore replaces the
                        // previous one and its delay_id instead of adding a second.
                        val broadcast = PendingIntent.getBroadcast(
                            svc,
                            9902,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                        if (exact) {
                            // RTC_WAKEUP is based on wall-clock time, so changing the device clock
                            // shifts this alarm. The handler callback below counts uptime instead.
                            manager.setExactAndAllowWhileIdle(
                                AlarmManager.RTC_WAKEUP,
                                System.currentTimeMillis() + millis,
                                broadcast
                            )
                        } else {
                            manager.setAndAllowWhileIdle(
                                AlarmManager.RTC_WAKEUP,
                                System.currentTimeMillis() + millis,
                                broadcast
                            )
                        }
                    } catch (e: Exception) {
                        Log.w("CheckMicFGS", "AlarmManager scheduling failed: $e")
                    }
                    // The task is kept on the service as well as posted on its handler, so a later
                    // reset can reach it.
                    val task = DelayElapsedTask(svc, id, 0)
                    svc.delayedTask = task
                    svc.handler.postDelayed(task, millis)
                } else {
                    // Without a service, only one activity callback is pending at a time: the old
                    // one is removed before the new one is posted.
                    activity.delayTask?.let { activity.handler.removeCallbacks(it) }
                    activity.delayTask = DictationDelayTask(activity, id, 8)
                    activity.handler.postDelayed(activity.delayTask!!, millis)
                }
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    private fun handleNowPlaying(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "update" -> {
                val args = call.arguments as? Map<*, *>
                // A missing or non-String title falls back to the default. Blank values are
                // replaced again below, so "  " also ends up as the default title or subtitle.
                val title = (args?.get("title") as? String) ?: "小明抽查"
                val subtitle = (args?.get("subtitle") as? String) ?: ""
                val playing = (args?.get("playing") as? Boolean) ?: false
                CheckMicForegroundService.title = if (title.isBlank()) "小明抽查" else title
                CheckMicForegroundService.subtitle = if (subtitle.isBlank()) "抽查进行中" else subtitle
                // The values live in companion fields. Starting the service again delivers a new
                // start command to a running instance, which lets it pick them up.
                CheckMicForegroundService.playing = playing
                val intent = Intent(activity, CheckMicForegroundService::class.java)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(activity, intent)
                } else {
                    activity.startService(intent)
                }
                result.success(null)
            }
            "clear" -> {
                // "clear" replies success without changing any state.
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }
}
