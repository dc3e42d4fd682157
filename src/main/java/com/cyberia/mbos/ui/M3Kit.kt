/*
 * Holds small view builders used by the screens, plus a connection guard. `dp` converts
 * density-independent units to pixels, and `dialogRoot` gives a padded vertical column. The text
 * helpers set fixed sizes. `requireConnected` returns the activity's connection state and shows a
 * toast when it is false.
 */
package com.cyberia.mbos.ui

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.cyberia.mbos.MainActivity

object M3Kit {
    /**
     * For example, at density 2.75, 20 dp gives 55 px; fractions are truncated.
     */
    fun dp(context: Context, n: Int) = (n * context.resources.displayMetrics.density).toInt()

    fun dialogRoot(context: Context) = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        dp(context, 20).let { setPadding(it, it, it, it) }
    }
}

fun bigReadout(context: Context, text: String) = TextView(context).apply { this.text = text; textSize = 32f }

fun labelText(context: Context, text: String) = TextView(context).apply { this.text = text }

fun hintText(context: Context, text: String) = TextView(context).apply { this.text = text; textSize = 12f; setTextColor(Color.GRAY) }

fun requireConnected(activity: MainActivity) =
    activity.connected.also { if (!it) Toast.makeText(activity, "请先连接板子", Toast.LENGTH_SHORT).show() }
