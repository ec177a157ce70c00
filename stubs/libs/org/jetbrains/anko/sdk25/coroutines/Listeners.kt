// Stand-in for Anko sdk25 listeners (org.jetbrains.anko.sdk25.coroutines), written for this project:
// onItemSelectedListener { onItemSelected { parent, view, position, id -> } }, called plainly on the main thread.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View
import android.widget.AdapterView

fun AdapterView<*>.onItemSelectedListener(init: ItemSelectedListener.() -> Unit) {
    onItemSelectedListener = ItemSelectedListener().apply(init)
}

class ItemSelectedListener : AdapterView.OnItemSelectedListener {
    private var selected: ((AdapterView<*>?, View?, Int, Long) -> Unit)? = null

    fun onItemSelected(listener: (AdapterView<*>?, View?, Int, Long) -> Unit) {
        selected = listener
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        selected?.invoke(parent, view, position, id)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
