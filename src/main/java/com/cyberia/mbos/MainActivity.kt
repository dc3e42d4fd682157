/*
 * Builds the main screen as one vertical column: an address field, a connect button, a status
 * label, and one large clickable row per function. Connecting opens a socket on a background
 * thread, then stores its output stream on the UI thread, which makes `connected` true. `sendLine`
 * queues newline-terminated text on a single worker thread. Feature dialogs run a callback when
 * they close.
 */
package com.cyberia.mbos

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.cyberia.mbos.ui.*
import java.io.OutputStream
import java.net.Socket
import java.util.concurrent.Executors
import kotlin.concurrent.thread

/** 主界面：连接板子，下面是功能行。 */
class MainActivity : Activity() {
    class FuncRow(val id: Int, val title: String)

    /**
     * A single thread writes lines in the order `sendLine` was called and keeps socket writes off
     * the UI thread.
     */
    private val sender = Executors.newSingleThreadExecutor()
    private var out: OutputStream? = null
    val connected get() = out != null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = M3Kit.dialogRoot(this)
        val etAddr = EditText(this).apply { hint = "host:port" }
        val tvConn = labelText(this, "未连接")
        val btn = Button(this).apply { text = "连接" }
        btn.setOnClickListener {
            val addr = etAddr.text.toString()
            thread {
                val stream = runCatching { Socket(addr.substringBeforeLast(':'), addr.substringAfterLast(':', "").toInt()).getOutputStream() }
                runOnUiThread {
                    // A failed attempt sets `out` back to null, so `connected` becomes false.
                    out = stream.getOrNull()
                    tvConn.text = stream.fold({ "已连接 $addr" }, { "连接失败：${it.message}" })
                }
            }
        }
        listOf(etAddr, btn, tvConn).forEach(root::addView)
        // The ids and titles here fix the child order. The first row is child 3 of `root`.
        listOf(FuncRow(0, "手电筒")).forEach { row ->
            root.addView(bigReadout(this, row.title).apply { setOnClickListener { FuncRowClick(this@MainActivity, row)() } })
        }
        setContentView(root)
    }

    fun onFuncClick(id: Int) {
        // Ids other than 0 do nothing.
        when (id) { 0 -> openTorch() }
    }

    fun sendLine(line: String) {
        // If not connected, the line is dropped. The queued task writes to the stream captured at
        // call time.
        val o = out ?: return
        sender.execute { o.write("$line\n".toByteArray()); o.flush() }
    }

    fun showFeatureDialog(root: View, title: String, afterClose: () -> Unit) {
        AlertDialog.Builder(this).setTitle(title).setView(root).setOnDismissListener { afterClose() }.show()
    }
}
