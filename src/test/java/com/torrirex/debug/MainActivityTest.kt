/*
 * Tests MainActivity under Robolectric with the launch, installBrowsers, cachedEngine and dart
 * helpers from LaunchExample. Each test starts the app from its launch intent and then acts as the
 * Dart side, sending method calls to the two channels. It checks the replies, the engine cached
 * under AudioServicePlugin's id, the intents the activity starts and the NOTIF_TRACE log. The
 * engine cache and MainActivity.uiBootstrapCompleted are static, so their state can carry from one
 * test to the next.
 */
package com.torrirex.debug

import android.content.Intent
import android.net.Uri
import android.view.WindowManager
import com.ryanheise.audioservice.AudioServicePlugin
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val bootstrap = "education/ui_bootstrap"
    private val browser = "education/browser"

    @Test
    fun launchSecuresWindowAndAnswersBothChannels() {
        val activity = launch().get()
        assertTrue(activity is MainActivity)
        // flags is a bitmask, so a nonzero result after masking means the window is marked secure.
        assertNotEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
        // An unknown method name on either channel must reply notImplemented.
        assertEquals("notImplemented", dart(bootstrap, "other"))
        assertEquals("notImplemented", dart(browser, "other"))
    }

    // The only test that relies on the flag starting false: nothing resets it.
    @Test
    fun headlessEngineIsDiscardedUntilUiBootstrappedThenReused() {
        assertFalse(MainActivity.uiBootstrapCompleted)
        // Caches an engine that is already running Dart under the plugin's id before any UI has
        // bootstrapped.
        val headless = FlutterEngine(RuntimeEnvironment.getApplication())
        headless.dartExecutor.executeDartEntrypoint()
        FlutterEngineCache.getInstance().put(AudioServicePlugin.getFlutterEngineId(), headless)
        launch()
        val fresh = cachedEngine()
        // Before bootstrap, launching must replace that engine: the old one stops executing Dart
        // and a new, running one takes its place in the cache.
        assertNotSame(headless, fresh)
        assertFalse(headless.dartExecutor.isExecutingDart)
        assertTrue(fresh.dartExecutor.isExecutingDart)
        // markUiBootstrapped succeeds with a null reply, and a repeated call must give the same
        // reply.
        assertNull(dart(bootstrap, "markUiBootstrapped"))
        assertNull(dart(bootstrap, "markUiBootstrapped"))
        assertTrue(MainActivity.uiBootstrapCompleted)
        // Once the flag is set, a relaunch must reuse the cached engine instead of replacing it.
        launch()
        assertSame(fresh, cachedEngine())
    }

    @Test
    fun openInBrowserTriesListedBrowsersInOrderThenChooser() {
        val activity = shadowOf(launch().get())
        val url = mapOf("url" to "https://example.org/a")
        // A blank url is rejected, and dart turns the error code into "error bad_url".
        assertEquals("error bad_url", dart(browser, "openInBrowser", mapOf("url" to " ")))
        // With no browser installed nothing handles the url, so the call answers false.
        assertEquals(false, dart(browser, "openInBrowser", url))
        installBrowsers("com.example.browser")
        assertEquals(true, dart(browser, "openInBrowser", url))
        // com.example.browser is not in the expected list, so the url goes to the system chooser,
        // which wraps the VIEW intent in EXTRA_INTENT. launch enables checkActivities, so a start
        // with no matching activity would fail.
        val chooser = activity.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Uri.parse(url["url"]), chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.data)
        installBrowsers("com.opera.browser", "org.mozilla.firefox")
        assertEquals(true, dart(browser, "openInBrowser", url))
        val view = activity.nextStartedActivity
        // firefox must be chosen even though opera was installed at the same time, so the expected
        // order puts firefox ahead of opera.
        assertEquals("org.mozilla.firefox", view.`package`)
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse(url["url"]), view.data)
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertNotEquals(0, view.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun engineOutlivesDestroyedActivity() {
        val controller = launch()
        val engine = cachedEngine()
        // The stub FlutterActivity destroys its engine on destroy whenever
        // shouldDestroyEngineWithHost is true, which is its default, so this test passes only if
        // MainActivity answers false.
        controller.pause().stop().destroy()
        assertSame(engine, cachedEngine())
        assertTrue(engine.dartExecutor.isExecutingDart)
    }

    @Test
    fun newIntentReplacesActivityIntent() {
        val controller = launch()
        val next = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/next"))
        controller.newIntent(next)
        // The activity must adopt the new intent, so that getIntent returns that same object.
        assertSame(next, controller.get().intent)
    }

    @Test
    fun traceShowsIntentMetadataButNoExtraValue() {
        // Adds https data and a secret extra to the launch intent before the activity starts.
        launch {
            data = Uri.parse("https://example.org/path")
            putExtra("token", "s3cret")
        }
        val logs = ShadowLog.getLogsForTag("NOTIF_TRACE").map { it.msg }
        // The trace must name the action and the url's scheme and host, and report only that
        // extras exist.
        assertTrue(logs.any { "action=android.intent.action.MAIN dataScheme=https dataHost=example.org" in it && "hasExtras=true" in it })
        assertTrue(logs.none { "s3cret" in it })
        // Each message carries a sequence number between its first '#' and the next space, and the
        // numbers must run consecutively. For example, a first number of 4 with three messages
        // must give 4, 5, 6.
        val seq = logs.map { it.substringAfter('#').substringBefore(' ').toInt() }
        assertEquals((seq[0] until seq[0] + seq.size).toList(), seq)
    }
}
