/*
 * Builds the command strings sent to the board. `show` writes each row as 0/1 digits joined by
 * ':'.
 */
package com.cyberia.mbos.ui

object Protocol {
    fun brightness(level: Int) = "BRIGHT $level"
    fun show(frame: Array<BooleanArray>) = "SHOW " + frame.joinToString(":") { row -> row.joinToString("") { if (it) "1" else "0" } }
    fun clear() = "CLEAR"
}

fun fullOn() = Array(5) { BooleanArray(5) { true } }
