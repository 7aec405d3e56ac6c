// Test helper: starts the stand-in for the app's backend server (stubs/server, package backend) once
// per JVM (sandbox) on a free port, points the app at it through the JVM proxy properties, resets its state,
// and idles Robolectric's (paused) main looper until the app's reply has arrived.
package com.valtavia.wxl.zhuomicang

import backend.Backend
import backend.State
import com.valtavia.wxl.zhuomicang.base.Share
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.time.Instant

object TestServer {

    val backend: Backend by lazy { Backend.start(0).also { pointProxy(it) } }

    /** the stand-in's state, for assertions */
    val state: State get() = backend.state()

    /** starts the stand-in if needed, points the proxy properties at it and reloads its state from the seed file */
    fun reset() {
        pointProxy(backend)
        backend.reset()
    }

    /** logs the user with this mobile in as the login screen leaves it: a token the stand-in knows, saved with the uid by Share */
    fun login(mobile: String = "13800000000"): State.User {
        val user = state.userByMobile(mobile)
        val token = "test-token-" + user.uid
        state.tokens[token] = user.uid
        Share.saveToken(RuntimeEnvironment.getApplication(), token)
        Share.saveUid(RuntimeEnvironment.getApplication(), user.uid)
        return user
    }

    private fun pointProxy(b: Backend) {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", b.port().toString())
    }

    /**
     * runs the main looper, with short sleeps, until [condition] holds or [timeoutMs] of wall-clock
     * time pass (java.time: Robolectric's fake clock stands still); true if it held
     */
    fun idle(timeoutMs: Long = 5000, condition: () -> Boolean = { false }): Boolean {
        val end = Instant.now().plusMillis(timeoutMs)
        while (true) {
            ShadowLooper.idleMainLooper()
            if (condition()) return true
            if (Instant.now().isAfter(end)) return false
            Thread.sleep(20)
        }
    }

    /** after a test: lets the replies still on their way reach the main looper, so that none lands while the next test starts */
    fun settle() {
        var quiet = 0
        val end = Instant.now().plusMillis(3000)
        while (quiet < 10 && Instant.now().isBefore(end)) {
            Thread.sleep(20)
            if (ShadowLooper.shadowMainLooper().isIdle) quiet++ else { ShadowLooper.idleMainLooper(); quiet = 0 }
        }
    }

    /** like [idle], but fails the test when [condition] does not hold within [timeoutMs] */
    fun awaitReply(timeoutMs: Long = 5000, condition: () -> Boolean) {
        if (!idle(timeoutMs, condition)) throw AssertionError("no reply from the backend stand-in within $timeoutMs ms")
    }
}
