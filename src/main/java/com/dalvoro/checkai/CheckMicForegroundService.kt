/*
 * Keeps a foreground service running during a spot-check session, pairing an ongoing notification
 * with a MediaSession so that play, pause, next and stop from notification buttons, headset keys
 * or system media controls reach the app. onCreate makes sure the notification channel is
 * high-importance, then builds the session, publishes its metadata and playback state, activates
 * it and registers the delay-elapsed receiver. Each onStartCommand forwards media-button key
 * events and ACTION_MEDIA_* intents (the latter to ControlBridge), refreshes the session from the
 * companion's title, subtitle and playing fields, and re-enters the foreground with a freshly
 * built notification. onDestroy undoes this: it stops keep-alive, cancels delay timers, releases
 * the wake lock, unregisters the receiver and releases the session.
 */
package com.dalvoro.checkai

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioTrack
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import android.os.PowerManager
import android.os.RemoteException
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log
import android.view.KeyEvent
import androidx.core.graphics.drawable.IconCompat
import compat.ChannelCompat
import dictation.ControlBridge
import dictation.DelayElapsedTask
import dictation.DictationMediaCallback
import dictation.PlatformHelper
import metadata.MetadataBuilder
import notification.ForegroundCompat
import notification.NotificationAction
import notification.NotificationBuilder
import receiver.DelayElapsedReceiver
import style.MediaNotificationStyle

/**
 * 麦克风抽查前台服务
 * 抽查期间以前台通知和媒体会话保持运行。
 */
class CheckMicForegroundService : Service() {

    /**
     * Null until onCreate finishes and again after onDestroy; while it is null, buildNotification
     * leaves out the media style.
     */
    var session: MediaSessionCompat? = null

    /**
     * Released and cleared only through releaseWakeLock, which resetDictation calls.
     */
    var wakeLock: PowerManager.WakeLock? = null
    /**
     * Stopped by stopKeepAlive; a failure in stop() is ignored.
     */
    var audioTrack: AudioTrack? = null
    /**
     * Interrupted and dropped by stopKeepAlive.
     */
    var keepAliveThread: Thread? = null

    /**
     * Guards stopKeepAlive so its teardown runs only while keep-alive is active. Volatile so a
     * change made on one thread is visible on others.
     */
    @Volatile
    var keepAlive: Boolean = false

    /**
     * Runs at construction, before onCreate, so instance points at this object as soon as it
     * exists; onDestroy sets it back to null.
     */
    init {
        instance = this
    }

    companion object {
        /**
         * Passed to NotificationBuilder, and so it must match the channel that onCreate checks and
         * recreates.
         */
        const val CHANNEL_ID = "check_mic_foreground"
        const val NOTIFICATION_ID = 88401

        // 通知与媒体元数据的标题和正文
        @Volatile
        @JvmField
        var title: String = "贝贝抽查"
        /**
         * The notification passes title and subtitle through NotificationBuilder.limitLength,
         * while updateMetadata writes the full strings.
         */
        @Volatile
        @JvmField
        var subtitle: String = "抽查进行中（语音播报与录音）"
        // 播放状态
        @Volatile
        @JvmField
        var playing: Boolean = false

        // 当前服务实例
        @Volatile
        @JvmField
        var instance: CheckMicForegroundService? = null

        // 延迟计时到期广播
        const val ACTION_DICTATION_DELAY_ELAPSED =
            "com.dalvoro.checkai.action.DICTATION_DELAY_ELAPSED"
        // 通知按钮/媒体控制动作
        const val ACTION_MEDIA_PLAY = "com.dalvoro.checkai.action.MEDIA_PLAY"
        /**
         * onStartCommand maps each action to one ControlBridge command: PLAY to "play", PAUSE to
         * "pause", NEXT to "next", STOP to "stop".
         */
        const val ACTION_MEDIA_PAUSE = "com.dalvoro.checkai.action.MEDIA_PAUSE"
        const val ACTION_MEDIA_NEXT = "com.dalvoro.checkai.action.MEDIA_NEXT"
        const val ACTION_MEDIA_STOP = "com.dalvoro.checkai.action.MEDIA_STOP"

        /**
         * Builds a new state from the shared playing flag and pushes it both to compat-side
         * controller callbacks and to the framework session. Example: playing = true gives
         * STATE_PLAYING at speed 1; playing = false gives STATE_PAUSED at speed 0. The position
         * stays at 0 in both cases.
         */
        @JvmStatic
        fun updatePlaybackState(session: MediaSessionCompat) {
            val state = if (playing) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
            val speed = if (playing) 1f else 0f
            // The system media UI offers only the transport controls named in this mask, so
            // removing a bit hides that control.
            val actions = (PlaybackStateCompat.ACTION_PLAY
                or PlaybackStateCompat.ACTION_PAUSE
                or PlaybackStateCompat.ACTION_PLAY_PAUSE
                or PlaybackStateCompat.ACTION_STOP
                or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            )
            // 不显示进度条：位置与缓冲位置均为 0
            // Arguments in order: state, position 0, buffered position 0, speed, actions, error
            // code 0, no error message, update time, custom actions, active queue item -1, no
            // extras.
            val playbackState = PlaybackStateCompat(
                state, 0L, 0L, speed, actions, 0, null,
                SystemClock.elapsedRealtime(), ArrayList(), -1L, null
            )
            // The state is written straight into the session's compat fields, so getters on the
            // compat side return it without a framework round trip.
            val impl = session.mImpl
            impl.mPlaybackState = playbackState
            // 通知已注册的控制器回调
            synchronized(impl.mLock) {
                // beginBroadcast returns the callback count, so the loop walks indexes count-1
                // down to 0. A RemoteException from a controller whose process has died is
                // swallowed, so the rest are still notified. finishBroadcast must pair with
                // beginBroadcast, and both run under impl.mLock.
                for (index in impl.mExtraControllerCallbacks.beginBroadcast() - 1 downTo 0) {
                    val callback = impl.mExtraControllerCallbacks.getBroadcastItem(index)
                    try {
                        callback.onPlaybackStateChanged(playbackState)
                    } catch (_: RemoteException) {}
                }
                impl.mExtraControllerCallbacks.finishBroadcast()
            }
            // 首次使用时生成框架层 PlaybackState
            if (playbackState.mStateFwk == null) {
                // setPlaybackState below takes a framework PlaybackState, so the compat fields are
                // copied into one and cached in mStateFwk.
                val stateBuilder = PlaybackStateCompat.Api21.createBuilder()
                PlaybackStateCompat.Api21.setState(
                    stateBuilder, playbackState.mState, playbackState.mPosition, playbackState.mSpeed, playbackState.mUpdateTime
                )
                PlaybackStateCompat.Api21.setBufferedPosition(stateBuilder, playbackState.mBufferedPosition)
                PlaybackStateCompat.Api21.setActions(stateBuilder, playbackState.mActions)
                PlaybackStateCompat.Api21.setErrorMessage(stateBuilder, playbackState.mErrorMessage)
                // The custom-action list passed in above is an empty ArrayList, so this loop adds
                // nothing.
                for (action in playbackState.mCustomActions) {
                    val actionBuilder = PlaybackStateCompat.Api21.createCustomActionBuilder(action.mAction, action.mName, action.mIcon)
                    PlaybackStateCompat.Api21.setExtras(actionBuilder, action.mExtras)
                    PlaybackStateCompat.Api21.addCustomAction(stateBuilder, PlaybackStateCompat.Api21.build(actionBuilder))
                }
                PlaybackStateCompat.Api21.setActiveQueueItemId(stateBuilder, playbackState.mActiveItemId)
                PlaybackStateCompat.Api22.setExtras(stateBuilder, playbackState.mExtras)
                playbackState.mStateFwk = PlaybackStateCompat.Api21.build(stateBuilder)
            }
            // Reaches the system and media-notification controllers; the compat-side callbacks
            // were already notified above.
            impl.mSessionFwk.setPlaybackState(playbackState.mStateFwk)
        }
    }

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // 先尝试从系统读取既有通道
            val existing = ChannelCompat.getChannel(nm)
            // Apps cannot raise the importance of an existing channel, so a missing channel, or
            // one below IMPORTANCE_HIGH (for example IMPORTANCE_DEFAULT), is deleted and created
            // again.
            val needRecreate = (existing == null || existing.importance < NotificationManager.IMPORTANCE_HIGH)
            if (needRecreate) {
                // 若存在旧通道，先删除
                if (existing != null) {
                    ChannelCompat.deleteChannel(nm)
                }
                // 重新创建通道
                PlatformHelper.prepareChannel()
                val ch = PlatformHelper.createChannel()
                ChannelCompat.setupChannel(ch)
                ChannelCompat.setupChannelAlerts(ch)
                PlatformHelper.finishChannelSetup(ch)
                // Registers the channel configured by the helper calls above; a channel that
                // already exists at high importance is kept as it is.
                nm.createNotificationChannel(ch)
            }
        }

        // 创建 MediaSession
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        // getLaunchIntentForPackage can return null; the session then has no session activity.
        val sessionActivityPendingIntent = launchIntent?.let {
            // CLEAR_TOP with SINGLE_TOP brings an existing task activity forward instead of
            // stacking a new one.
            it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
        val s = MediaSessionCompat(this)
        val impl = s.mImpl
        // Without these flags, the framework session would not deliver media buttons and transport
        // controls to the callback set below.
        impl.mSessionFwk.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS or MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS)
        if (sessionActivityPendingIntent != null) {
            impl.mSessionFwk.setSessionActivity(sessionActivityPendingIntent)
        }
        // 媒体按钮回调
        impl.setCallback(DictationMediaCallback(this), Handler())
        // 设置 metadata
        updateMetadata(s)

        // Metadata and state are set before setActive(true), so the session already carries them
        // when it becomes active.
        updatePlaybackState(s)
        impl.mSessionFwk.setActive(true)
        // 会话不支持活动状态监听器
        if (s.mActiveListeners.iterator().hasNext()) {
            // Construction is aborted with this exception whenever an active-state listener is
            // registered.
            throw ClassCastException()
        }
        // Stored only after every step above succeeds, so a throw leaves session null.
        session = s

        // 注册延迟到期广播接收器
        if (!receiverRegistered) {
            // receiverRegistered stops a second registration and lets onDestroy unregister exactly
            // once. API 33 and later go through PlatformHelper.registerReceiverCompat; earlier
            // versions use registerReceiver directly.
            val filter = IntentFilter(ACTION_DICTATION_DELAY_ELAPSED)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) PlatformHelper.registerReceiverCompat(this, receiver, filter) else registerReceiver(receiver, filter)
            receiverRegistered = true
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Can run many times for one service instance; each call reapplies the shared title, subtitle
     * and playing state and re-posts the foreground notification.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // 将进入服务的媒体按键事件分发给会话控制器
        session?.let { s ->
            if (intent != null && Intent.ACTION_MEDIA_BUTTON == intent.action && intent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
                // A media-button intent is passed through the session's controller, so
                // DictationMediaCallback handles it like a hardware key. A missing KeyEvent throws
                // IllegalArgumentException.
                val ke = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
                val controller = s.mController
                if (ke == null) {
                    throw IllegalArgumentException("KeyEvent may not be null")
                }
                controller.impl.mControllerFwk.dispatchMediaButtonEvent(ke)
            }
        }

        // A null intent, or an action not listed here, sends no command but still refreshes the
        // session and the notification.
        when (intent?.action) {
            ACTION_MEDIA_PLAY -> { ControlBridge.send("play") }
            ACTION_MEDIA_PAUSE -> { ControlBridge.send("pause") }
            ACTION_MEDIA_NEXT -> { ControlBridge.send("next") }
            ACTION_MEDIA_STOP -> { ControlBridge.send("stop") }
        }
        // Runs after the command, so any changes the command made to title, subtitle or playing
        // show up in the session.
        session?.let { s ->
            updateMetadata(s)
            updatePlaybackState(s)
        }
        // 前台通知
        val notification = buildNotification()
        // Example: API 34 and later declares MEDIA_PLAYBACK together with MICROPHONE; API 29 to 33
        // passes FOREGROUND_SERVICE_TYPE_MANIFEST, meaning the types declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val fgsType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
            } else {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    ForegroundCompat.startForeground34(this, notification, fgsType)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ForegroundCompat.startForeground29(this, notification, fgsType)
                } else {
                    startForeground(NOTIFICATION_ID, notification)
                }
            } catch (se: SecurityException) {
                // 服务类型被拒绝时：Android 14+ 改用仅媒体播放类型重试，其余版本停止服务。
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            // Retries with media playback alone, dropping the microphone type,
                            // using the same notification.
                            ForegroundCompat.startForeground34(this, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ForegroundCompat.startForeground29(this, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
                        } else {
                            startForeground(NOTIFICATION_ID, notification)
                        }
                    } catch (ex: Exception) {
                        // 回退失败时关闭服务
                        stopSelf()
                    }
                } else {
                    // Below API 34, a refused foreground start ends the service.
                    stopSelf()
                }
            }
        } else {
            // Before API 29, startForeground takes no service type.
            startForeground(NOTIFICATION_ID, notification)
        }
        // If the process is killed, the system does not recreate the service; it runs again only
        // on the next explicit start.
        return START_NOT_STICKY
    }

    /**
     * Each teardown step that can throw is wrapped on its own, so one failure does not skip the
     * later cleanup.
     */
    override fun onDestroy() {
        // 停止保活并释放锁
        stopKeepAlive()
        resetDictation()
        if (receiverRegistered) {
            try { unregisterReceiver(receiver) } catch (_: Exception) {}
            receiverRegistered = false
        }
        try {
            session?.let { s ->
                s.mImpl.mSessionFwk.setActive(false)
                // 会话不支持活动状态监听器
                if (s.mActiveListeners.iterator().hasNext()) {
                    throw ClassCastException()
                }
                s.release()
            }
        } catch (_: Exception) {}
        // Cleared even when deactivation or release threw.
        session = null
        // STOP_FOREGROUND_REMOVE also removes the ongoing notification.
        try { stopForeground(STOP_FOREGROUND_REMOVE) } catch (_: Exception) {}
        instance = null
        super.onDestroy()
    }

    // ===== 内部动作：点击/通知动作将直接走服务 =====
    fun buildNotification(): Notification {
        // Read once, so the style decision below uses the same value throughout.
        val s = session

        // 通知按钮
        val actionPlayPause = if (playing) {
            // The first button toggles with playing: pause (request 11) while playing, play
            // (request 12) otherwise. Distinct request codes 11 to 14 keep each button's
            // PendingIntent separate under FLAG_UPDATE_CURRENT.
            NotificationAction(R.drawable.ic_media_pause, "暂停", createActionIntent(11, ACTION_MEDIA_PAUSE))
        } else {
            NotificationAction(R.drawable.ic_media_play, "继续", createActionIntent(12, ACTION_MEDIA_PLAY))
        }
        val actionNext = NotificationAction(R.drawable.ic_media_next, "下一题", createActionIntent(13, ACTION_MEDIA_NEXT))
        val actionStop = NotificationAction(R.drawable.ic_media_stop, "停止", createActionIntent(14, ACTION_MEDIA_STOP))

        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)?.apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val contentIntent = launchIntent?.let {
            PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        // decodeResource returns null when the resource is not a bitmap, for example an adaptive
        // icon. No large icon is set in that case.
        var largeBmp: Bitmap? = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)

        val builder = NotificationBuilder(this, CHANNEL_ID)
        builder.contentTitle = NotificationBuilder.limitLength(title)
        builder.contentText = NotificationBuilder.limitLength(subtitle)
        builder.subText = null
        builder.notification.icon = R.drawable.ic_stat_dictation
        var largeIcon: IconCompat? = null
        if (largeBmp != null) {
            // Android 8.1 以下按系统上限缩小大图标
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                val res = builder.context.resources
                val maxWidth = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width)
                val maxHeight = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height)
                // Scales to fit while keeping the aspect ratio. Example with a 64x64 limit: a
                // 192x96 bitmap gives scale = min(64/192, 64/96) = 0.333, so the result is
                // ceil(64) by ceil(32), that is 64x32. Math.max(1, ...) avoids dividing by zero
                // for an empty bitmap.
                if (largeBmp.width > maxWidth || largeBmp.height > maxHeight) {
                    val scale = Math.min(
                        maxWidth.toDouble() / Math.max(1, largeBmp.width),
                        maxHeight.toDouble() / Math.max(1, largeBmp.height)
                    )
                    largeBmp = Bitmap.createScaledBitmap(
                        largeBmp,
                        Math.ceil(largeBmp.width * scale).toInt(),
                        Math.ceil(largeBmp.height * scale).toInt(),
                        true
                    )
                }
            }
            // A TYPE_BITMAP icon keeps its bitmap in mObj1.
            largeIcon = IconCompat(IconCompat.TYPE_BITMAP)
            largeIcon.mObj1 = largeBmp
        }
        builder.largeIcon = largeIcon
        builder.contentIntent = contentIntent
        // Priority affects only versions before 8.0; from 8.0 on, the channel's importance
        // applies.
        builder.priority = Notification.PRIORITY_HIGH
        // An ongoing notification cannot be swiped away while the service is in the foreground.
        builder.addFlag(Notification.FLAG_ONGOING_EVENT)
        builder.category = Notification.CATEGORY_TRANSPORT
        builder.visibility = Notification.VISIBILITY_PUBLIC
        builder.showWhen = true
        // Each onStartCommand re-posts under the same ID, so this flag keeps the updates from
        // alerting again.
        builder.addFlag(Notification.FLAG_ONLY_ALERT_ONCE)
        // The order of adding sets the indexes: 0 is play/pause, 1 is next, 2 is stop.
        // compactActions below refers to these indexes.
        builder.actions.add(actionPlayPause)
        builder.actions.add(actionNext)
        builder.actions.add(actionStop)

        if (s != null) {
            val style = MediaNotificationStyle()
            style.compactActions = intArrayOf(0, 1, 2)
            // The token links the notification to the session, so system media controls reflect
            // the session's state and metadata.
            style.sessionToken = s.mImpl.mToken
            builder.setStyle(style)
        }

        return builder.build()
    }

    /**
     * Targets this service, so a button tap arrives in onStartCommand with the given action.
     */
    fun createActionIntent(req: Int, action: String): PendingIntent {
        val i = Intent(this, CheckMicForegroundService::class.java).setAction(action)
        return PendingIntent.getService(this, req, i, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
    /**
     * Builds a fresh compat metadata bundle, checks each typed key against MediaMetadataCompat's
     * key-type table, stores the result on the session, and hands the framework session a
     * converted copy.
     */
    fun updateMetadata(session: MediaSessionCompat) {
        // 专辑封面使用应用图标
        val albumArt = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        val mBuilder = MetadataBuilder(14)
        mBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
        mBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subtitle)
        mBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
        mBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subtitle)
        mBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "贝贝抽查")
        // 按 MediaMetadataCompat 的键类型表校验后写入
        val keyTypes = MediaMetadataCompat.METADATA_KEYS_TYPE
        // A key that the table lists with another type throws IllegalArgumentException before the
        // put, as the typed setters would.
        if (keyTypes.containsKey(MediaMetadataCompat.METADATA_KEY_DURATION)
            && keyTypes.get(MediaMetadataCompat.METADATA_KEY_DURATION) != MediaMetadataCompat.METADATA_TYPE_LONG
        ) {
            throw IllegalArgumentException("The android.media.metadata.DURATION key cannot be used to put a long")
        }
        mBuilder.bundle.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1L)
        if (keyTypes.containsKey(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)
            && keyTypes.get(MediaMetadataCompat.METADATA_KEY_ALBUM_ART) != MediaMetadataCompat.METADATA_TYPE_BITMAP
        ) {
            throw IllegalArgumentException(
                "The " + MediaMetadataCompat.METADATA_KEY_ALBUM_ART + " key cannot be used to put a Bitmap"
            )
        }
        mBuilder.bundle.putParcelable(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
        val metadata = MediaMetadataCompat(mBuilder.bundle)
        val impl = session.mImpl
        impl.mMetadata = metadata
        // 首次使用时生成框架层 MediaMetadata
        if (metadata.mMetadataFwk == null) {
            // Converts by parcel round trip. setDataPosition(0) rewinds the parcel so CREATOR
            // reads from the start, and recycle returns the parcel to the pool.
            val parcel = Parcel.obtain()
            metadata.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            metadata.mMetadataFwk = MediaMetadata.CREATOR.createFromParcel(parcel)
            parcel.recycle()
        }
        // The system UI reads the framework metadata, which includes the app-icon album art.
        impl.mSessionFwk.setMetadata(metadata.mMetadataFwk)
    }

    // ===== 保活 =====
    fun stopKeepAlive() {
        // Returns at once when keep-alive is not active, so later calls, such as the one in
        // onDestroy, do nothing.
        if (!keepAlive) return
        Log.d("CheckMicFGS", "stopDictationKeepAlive")
        keepAlive = false
        // stop() throws IllegalStateException on an uninitialized track; that is ignored so the
        // thread is still interrupted.
        try { audioTrack?.stop() } catch (_: Exception) {}
        keepAliveThread?.interrupt()
        keepAliveThread = null
    }

    /**
     * Bound to the main looper; resetDictation removes delayedTask from it.
     */
    val handler = Handler(Looper.getMainLooper())
    var delayedTask: DelayElapsedTask? = null

    /**
     * resetDictation puts it back to -1.
     */
    @Volatile
    var delayId: Int = -1
    var receiverRegistered: Boolean = false

    /**
     * A PendingIntent matches on action, package and request code 9902, so this cancels any alarm
     * set with an equal broadcast and code. pi.cancel() then invalidates the PendingIntent itself.
     * Failures are ignored.
     */
    fun cancelDelayAlarm() {
        try {
            // 取消待触发的延迟闹钟
            val am = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(ACTION_DICTATION_DELAY_ELAPSED).setPackage(packageName)
            val pi = PendingIntent.getBroadcast(
                this,
                9902,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            am.cancel(pi)
            pi.cancel()
        } catch (_: Exception) {}
    }

    /**
     * Clears both delay paths, the in-process handler task and the AlarmManager alarm, then
     * releases the wake lock.
     */
    fun resetDictation() {
        delayId = -1
        delayedTask?.let { handler.removeCallbacks(it) }
        delayedTask = null
        cancelDelayAlarm()
        releaseWakeLock()
    }

    /**
     * The isHeld check avoids calling release on a lock that is not held, which throws. The field
     * is cleared either way.
     */
    fun releaseWakeLock() {
        try {
            wakeLock?.let { if (it.isHeld) it.release() }
        } catch (_: Exception) {}
        wakeLock = null
    }

    /**
     * Created with this service; onCreate registers it for ACTION_DICTATION_DELAY_ELAPSED and
     * onDestroy unregisters it.
     */
    val receiver = DelayElapsedReceiver(this, 1)
}
