package com.cyberia.mbos

/** 功能行点击：把该行的 id 交给 MainActivity 处理。 */
class FuncRowClick(private val activity: MainActivity, private val row: MainActivity.FuncRow) : () -> Unit {
    /**
     * Fixed at construction, so every click reports this row's id.
     */
    override fun invoke() {
        activity.onFuncClick(row.id)
    }
}
