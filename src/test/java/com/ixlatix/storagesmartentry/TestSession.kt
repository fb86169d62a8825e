package com.ixlatix.storagesmartentry

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.widget.EditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.common.GoogleApiAvailability
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.AppDatabase
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.helpers.Environment
import com.ixlatix.storagesmartentry.helpers.LoginMethod
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.server.StandInServer
import com.ixlatix.storagesmartentry.ui.login.LoginActivity
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager

/**
 * The tests' shared helper (a JUnit rule): a fresh stand-in server loaded from its seed, the app
 * pointed at it with a clean database, a login through the login screen as one of the seeded
 * users, and a wait for the app's background work.
 */
class TestSession : ExternalResource() {

    lateinit var server: StandInServer
    private val screens = mutableListOf<org.robolectric.android.controller.ActivityController<out Activity>>()
    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs: SharedPreferencesHelper get() = SharedPreferencesHelper(app)

    override fun before() {
        TestAndroidKeyStore.install()
        // Play services read the manifest's services version once per process and keep what they
        // read, a failed read too. Reading it here, while the app is set up, keeps a previous test's
        // background work (a location client still connecting) from making that first read while
        // Robolectric swaps the application, which left the tag "missing" for every later test.
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app)
        // No biometric hardware: the login screen's offer to keep the password for it stays away
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        AppDatabase.destroyInstance()
        NokeDeviceController.getInstance(app).clearDevices()
        server = StandInServer()
        val port = server.start()
        prefs.setEnvironment(Environment.Custom)
        prefs.setCustomEnvironmentString("127.0.0.1:$port")
    }

    override fun after() {
        // The screens end with the test, so that their receivers hear none of its late broadcasts
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        server.stop()
        AppDatabase.destroyInstance()
    }

    /**
     * Logs in on the login screen with a seeded user's e-mail and returns the screen that opens next,
     * as a returning user: the intro, the server's tutorials and the one-touch offer already seen.
     */
    fun login(email: String, password: String, tutorialsSeen: Boolean = true): Activity {
        prefs.loginMethod = LoginMethod.Email
        prefs.seenTutorial = true
        prefs.hasSeenOneTouchDialog = true
        if (tutorialsSeen) {
            val seen = com.google.gson.JsonArray().apply { server.objects("tutorials").forEach { add(it.get("tutorialUUID")) } }
            server.find("users", "email", email)?.add("seenTutorials", seen)
        }
        val login = Robolectric.buildActivity(LoginActivity::class.java).also { screens.add(it) }.setup().get()
        login.findViewById<EditText>(R.id.email_edit_text).setText(email)
        login.findViewById<EditText>(R.id.password_edit_text).setText(password)
        login.findViewById<android.view.View>(R.id.login_button).performClick()
        val next = await { shadowOf(login).nextStartedActivity }
        // As on a quick network: the user's locks are in, which several screens read once when they open
        runCatching { await(3_000) { result<List<String>?> { DatabaseHelper(app).allDeviceUUIDs(it) }?.takeIf { it.isNotEmpty() } } }
        val screen = start(next)
        // ... and so are the syncs that screen starts, so that none of them empties the units and
        // locks while a test reads them
        settle()
        return screen
    }

    /** Waits for the app's syncs to land: the server has had no request for 300 ms, and the database has written what it was given. */
    fun settle() {
        var requests = -1
        var since = 0L
        await {
            val now = synchronized(server) { server.requests.size }
            if (now != requests) { requests = now; since = System.currentTimeMillis() }
            (System.currentTimeMillis() - since > 300).takeIf { it }
        }
        result<List<String>?> { DatabaseHelper(app).allDeviceUUIDs(it) }
    }

    /**
     * Logs the seeded installer in (two-step sign-in switched off on the server) and returns the main
     * screen, opened from the site selection that the login shows first, with the installer's current
     * site (Harbor) kept.
     */
    fun loginInstaller(): com.ixlatix.storagesmartentry.ui.MainActivity {
        server.find("users", "email", "installer@example.com")!!.addProperty("requireTwoStep", false)
        val sites = login("installer@example.com", "9999")
        return start(Intent(sites, com.ixlatix.storagesmartentry.ui.MainActivity::class.java)) as com.ixlatix.storagesmartentry.ui.MainActivity
    }

    /**
     * As on a slow network: once the stand-in server has answered [path], it answers nothing more
     * until the returned call releases it (or 10 s have passed).
     */
    fun holdAnswersAfter(path: String): () -> Unit {
        val release = java.util.concurrent.CountDownLatch(1)
        kotlin.concurrent.thread(isDaemon = true) {
            while (release.count > 0) {
                synchronized(server) {
                    if (server.requests.any { it.get("path").asString == path }) release.await(10, java.util.concurrent.TimeUnit.SECONDS)
                }
                Thread.sleep(1)
            }
        }
        return { release.countDown() }
    }

    /** Pulls [swipe] down as a user's gesture would: its refresh listener runs. */
    fun pullToRefresh(swipe: SwipeRefreshLayout) =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /** Recreates [activity] as a configuration change (a turned device) does, and returns the new one. */
    fun recreate(activity: Activity): Activity = screens.first { it.get() === activity }.recreate().get()

    /** Starts the activity an intent names, as the system would. */
    fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()
    }

    /** Runs the main looper until [value] gives non-null (background work and its posts done). */
    fun <T> await(timeoutMs: Long = 10_000, value: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(10)
        }
    }

    /** Runs a callback-style call and waits for the value it calls back with. */
    fun <T> result(call: ((T) -> Unit) -> Unit): T {
        var box: Array<Any?>? = null
        call { box = arrayOf(it) }
        @Suppress("UNCHECKED_CAST")
        return await { box }[0] as T
    }
}
