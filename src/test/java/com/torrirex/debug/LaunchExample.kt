/*
 * The host's part of a start: Robolectric launches the app from its manifest's launch intent, with
 * the browsers named in -Dbrowsers installed, and plays the Dart side: markUiBootstrapped, then
 * openInBrowser with -Durl. It prints the replies, the trace and the intent the activity started.
 */
package com.torrirex.debug

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.ryanheise.audioservice.AudioServicePlugin
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LaunchExample {
    @Test
    fun start() {
        ShadowLog.stream = System.out
        installBrowsers(*System.getProperty("browsers", "").split(',').filter { it.isNotBlank() }.toTypedArray())
        val activity = launch().get()
        println("markUiBootstrapped -> ${dart("education/ui_bootstrap", "markUiBootstrapped")}")
        val url = System.getProperty("url") ?: return
        println("openInBrowser $url -> ${dart("education/browser", "openInBrowser", mapOf("url" to url))}")
        println("started: ${shadowOf(activity).nextStartedActivity}")
    }
}

@Suppress("UNCHECKED_CAST")
fun launch(change: Intent.() -> Unit = {}): ActivityController<Activity> {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).checkActivities(true)
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(change)
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
}

fun installBrowsers(vararg packages: String) {
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    fun install(component: ComponentName, filter: IntentFilter) {
        pm.addActivityIfNotPresent(component)
        filter.addCategory(Intent.CATEGORY_DEFAULT)
        pm.addIntentFilterForActivity(component, filter)
    }
    for (pkg in packages) {
        install(ComponentName(pkg, "$pkg.Browser"), IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("https")
        })
    }
    // The system chooser, which here starts only while some app handles the url.
    if (packages.isNotEmpty()) {
        install(ComponentName("com.android.intentresolver", "com.android.intentresolver.ChooserActivity"), IntentFilter(Intent.ACTION_CHOOSER))
    }
}

fun cachedEngine() = FlutterEngineCache.getInstance().get(AudioServicePlugin.getFlutterEngineId())

/** Delivers a call from the Dart side to the cached engine's channel and returns the reply. */
fun dart(channel: String, method: String, arguments: Map<String, Any?>? = null): Any? {
    var reply: Any? = "no reply"
    cachedEngine().dartExecutor.binaryMessenger.deliver(channel, MethodCall(method, arguments), object : MethodChannel.Result {
        override fun success(result: Any?) { reply = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode" }
        override fun notImplemented() { reply = "notImplemented" }
    })
    return reply
}
