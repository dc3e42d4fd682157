/*
 * Robolectric tests drive `MainActivity` against a local `ServerSocket` acting as the board. Each
 * test types an address, clicks connect, opens the torch row, and presses dialog children. It then
 * checks the lines the app writes in order. `until` idles the main looper while polling, so posted
 * UI updates run.
 */
package com.cyberia.mbos

import android.os.Looper.getMainLooper
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.setupActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import java.net.ServerSocket

/**
 * This is the `show` output for `fullOn`: five rows of five lit cells.
 */
private const val SHOW = "SHOW 11111:11111:11111:11111:11111"

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Port 0 lets the system pick a free port.
     */
    private val board = ServerSocket(0)
    /**
     * Being lazy, it accepts at the first read, after the app has connected. The 3 s timeout
     * bounds a missing line.
     */
    private val reader by lazy { board.accept().apply { soTimeout = 3000 }.getInputStream().bufferedReader() }
    private val main = shadowOf(setupActivity(MainActivity::class.java)).contentView as ViewGroup

    private fun text(v: ViewGroup, i: Int) = (v.getChildAt(i) as TextView).text

    private fun until(done: () -> Boolean) {
        // It tries at most 300 times, about 3 s in all. On timeout it returns silently, so the
        // next assertion reports the failure.
        repeat(300) { if (done()) return; shadowOf(getMainLooper()).idle(); Thread.sleep(10) }
    }

    /**
     * It waits for `ready` so the looper keeps idling while the sender thread writes.
     */
    private fun nextLine(): String { until { reader.ready() }; return reader.readLine() }

    /**
     * Child indices follow `onCreate`: 0 is the field, 1 the button, 2 the status, and 3 the torch
     * row. It returns the dialog content, or null if no dialog opened.
     */
    private fun connectAndOpenTorch(addr: String = "127.0.0.1:${board.localPort}"): ViewGroup? {
        (main.getChildAt(0) as TextView).text = addr
        main.getChildAt(1).performClick()
        until { text(main, 2) != "未连接" }
        main.getChildAt(3).performClick()
        return getLatestAlertDialog()?.let { shadowOf(it).view as ViewGroup }
    }

    /**
     * Child 3 of the dialog turns the light on, sending `BRIGHT 9` then the full frame.
     */
    private fun lightOn() = connectAndOpenTorch()!!.apply {
        getChildAt(3).performClick()
        assertEquals(listOf("BRIGHT 9", SHOW), listOf(nextLine(), nextLine()))
    }

    @Test fun torchOnAndOff() {
        val dialog = lightOn()
        assertEquals("点亮中" to "关灯", text(dialog, 1) to text(dialog, 3))
        dialog.getChildAt(3).performClick()
        assertEquals("CLEAR", nextLine())
        assertEquals("已关闭" to "开灯", text(dialog, 1) to text(dialog, 3))
    }

    @Test fun badAddressFailsAndRowIsRefused() {
        // With no port the connection fails, so no dialog opens and the row shows the connect
        // toast.
        assertNull(connectAndOpenTorch("127.0.0.1"))
        assertTrue(text(main, 2).startsWith("连接失败"))
        assertEquals("请先连接板子", getTextOfLatestToast())
    }

    @Test fun modeChangeWhileLitStrobesAtOnce() {
        (lightOn().getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        // It expects four pairs, each a brightness line followed by a frame that alternates
        // between lit and cleared.
        assertEquals(listOf(SHOW, "CLEAR", SHOW, "CLEAR").map { "BRIGHT 9" to it }, List(4) { nextLine() to nextLine() })
    }

    @Test fun closingDialogClearsMatrix() {
        lightOn()
        // Dismissing the dialog must clear the matrix.
        getLatestAlertDialog().dismiss()
        assertEquals("CLEAR", nextLine())
    }
}
