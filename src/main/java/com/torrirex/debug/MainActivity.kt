/*
 * Hosts the Flutter UI in an audio-service activity and decides whether the engine the
 * audio_service plugin caches can be reused. A process-wide flag starts false and turns true only
 * when Dart calls markUiBootstrapped. Until then, provideFlutterEngine discards any cached engine
 * before asking the plugin for one, so the UI never attaches to an engine that started headless.
 * The engine outlives the activity, and a second channel lets Dart open URLs in an external
 * browser.
 */
package com.torrirex.debug

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import com.ryanheise.audioservice.AudioServiceActivity
import com.ryanheise.audioservice.AudioServicePlugin
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel

class MainActivity: AudioServiceActivity() {
    private val browserChannel = "education/browser"
    private val uiBootstrapChannel = "education/ui_bootstrap"

    private val traceTag = "NOTIF_TRACE"

    private fun notifTrace(stage: String, extra: String = "") { Log.i(traceTag, "#${++nativeSeq} $stage $extra") }

    /**
     * Reads only the action, the data scheme, host and path, whether extras exist, and the flags;
     * extra values are never read. A null intent yields "intent=null".
     */
    private fun safeIntentMeta(intent: Intent?): String {
        if (intent == null) return "intent=null"

        val action = intent.action ?: "null"
        val data = intent.data
        val dataInfo = if (data == null) {
            "data=null"
        } else {
            "dataScheme=${data.scheme} dataHost=${data.host} dataPath=${data.path}"
        }

        val extras = intent.extras
        val hasExtras = extras != null && !extras.isEmpty

        return "action=$action $dataInfo hasExtras=$hasExtras flags=${intent.flags}"
    }

    companion object {
        /**
         * It is volatile because the channel handler writes it and provideFlutterEngine reads it.
         * It is static, so it survives activity recreation in the same process. The private setter
         * makes markUiBootstrapCompleted the only writer, and nothing here resets it to false.
         */
        @Volatile
        @JvmStatic
        var uiBootstrapCompleted: Boolean = false
            private set

        @JvmStatic
        fun markUiBootstrapCompleted() {
            uiBootstrapCompleted = true
        }

        private var nativeSeq = 0
    }

    /**
     * UI henüz başlatılmadıysa cache'deki headless engine'i at; başlatıldıysa yeniden kullanılsın.
     */
    private fun discardHeadlessCachedEngineIfNeeded() {
        val engineId = AudioServicePlugin.getFlutterEngineId()
        val cache = FlutterEngineCache.getInstance()

        val cached = cache.get(engineId)
        if (cached == null) {
            notifTrace("engine.cache_empty", "id=$engineId uiBootstrapCompleted=$uiBootstrapCompleted")
            return
        }

        // Once Dart has bootstrapped the UI, the cached engine already runs UI code, so it is
        // kept.
        if (uiBootstrapCompleted) {
            notifTrace("engine.reuse_allowed", "id=$engineId uiBootstrapCompleted=true")
            return
        }

        notifTrace("engine.discard_headless_cache.begin", "id=$engineId uiBootstrapCompleted=false")

        // A failing dispose is caught so startup continues, and the cache check below still runs.
        try {
            AudioServicePlugin.disposeFlutterEngine()
        } catch (e: Exception) {
            notifTrace("engine.dispose_exception", "error=${e.javaClass.simpleName}")
        }

        // Plugin dispose bazı durumlarda cached engine'i silmeyebiliyor; kesinleştir.
        val still = cache.get(engineId)
        // Destroy errors are ignored because the entry is removed either way, so the next
        // getFlutterEngine call cannot return this engine.
        if (still != null) {
            try { still.destroy() } catch (_: Exception) {}
            cache.remove(engineId)
            notifTrace("engine.force_removed", "id=$engineId")
        } else {
            notifTrace("engine.discard_headless_cache.done", "id=$engineId")
        }
    }

    override fun provideFlutterEngine(context: Context): FlutterEngine? {
        // This must run before getFlutterEngine, or the plugin would hand back the headless cached
        // engine.
        discardHeadlessCachedEngineIfNeeded()

        val eng = AudioServicePlugin.getFlutterEngine(context)
        notifTrace(
            "engine.provided",
            "id=${AudioServicePlugin.getFlutterEngineId()} uiBootstrapCompleted=$uiBootstrapCompleted executingDart=${eng.dartExecutor.isExecutingDart}"
        )
        return eng
    }

    /**
     * Returning false keeps the engine alive after onDestroy, so the audio service keeps it and a
     * later activity may reuse it.
     */
    override fun shouldDestroyEngineWithHost(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        notifTrace(
            "onCreate",
            "savedInstance=${savedInstanceState != null} ${safeIntentMeta(intent)} uiBootstrapCompleted=$uiBootstrapCompleted"
        )
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        notifTrace("onCreate.after_super")
    }

    override fun onStart() {
        notifTrace("onStart")
        super.onStart()
    }

    override fun onResume() {
        notifTrace("onResume", safeIntentMeta(intent))
        super.onResume()
    }

    override fun onNewIntent(intent: Intent) {
        notifTrace("onNewIntent", safeIntentMeta(intent))
        super.onNewIntent(intent)
        // This replaces the stored intent so later reads, such as in onResume, see the newest
        // intent.
        setIntent(intent)
        notifTrace("onNewIntent.after_setIntent")
    }

    override fun onPause() {
        notifTrace("onPause")
        super.onPause()
    }

    override fun onStop() {
        notifTrace("onStop")
        super.onStop()
    }

    override fun onDestroy() {
        notifTrace("onDestroy", "uiBootstrapCompleted=$uiBootstrapCompleted")
        super.onDestroy()
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        // The handler replies bad_url when the url argument is missing, null or whitespace. It
        // replies false when no browser opened.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, browserChannel)
            .setMethodCallHandler { call, result ->
                if (call.method == "openInBrowser") {
                    val url = call.argument<String>("url")
                    if (url.isNullOrBlank()) {
                        result.error("bad_url", "url is required", null)
                    } else {
                        result.success(openInBrowser(url))
                    }
                } else {
                    result.notImplemented()
                }
            }

        // markUiBootstrapped is the only supported call; repeating it changes nothing further.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, uiBootstrapChannel)
            .setMethodCallHandler { call, result ->
                if (call.method == "markUiBootstrapped") {
                    markUiBootstrapCompleted()
                    notifTrace("engine.ui_bootstrap_marked")
                    result.success(null)
                    return@setMethodCallHandler
                }
                result.notImplemented()
            }
    }

    /**
     * Each listed package is tried in order, and the first that starts returns true. For example,
     * with only Firefox installed, four attempts throw ActivityNotFoundException and the fifth
     * succeeds.
     */
    private fun openInBrowser(url: String): Boolean {
        val uri = Uri.parse(url)
        val candidates = listOf(
            "com.android.chrome",
            "com.chrome.beta",
            "com.chrome.dev",
            "com.sec.android.app.sbrowser",
            "org.mozilla.firefox",
            "com.opera.browser",
            "com.opera.mini.native"
        )

        for (pkg in candidates) {
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                setPackage(pkg)
                addCategory(Intent.CATEGORY_BROWSABLE)
                // NEW_TASK opens the browser in its own task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                startActivity(intent)
                return true
            } catch (_: ActivityNotFoundException) {
            }
        }

        // With no listed browser present, this falls back to a chooser over every app that handles
        // the URI. Any exception, including having no handler, returns false to Dart.
        return try {
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(Intent.createChooser(intent, null))
            true
        } catch (_: Exception) {
            false
        }
    }
}
