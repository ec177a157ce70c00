package com.quavatro.goldassistant.util

import com.quavatro.goldassistant.model.CustomerListItem

/**
 * Local search over the grouped customer list.
 */
object LocalGroupSearch {

    /**
     * The items whose name or initial contains [key], each letter header shown again on the first
     * item of its group in the result. An empty key keeps them all.
     */
    fun searchGroup(key: CharSequence, list: List<CustomerListItem>): List<CustomerListItem> {
        val found = list.filter {
            it.customer.customerName?.contains(key, true) == true || it.customer.firstWord.contains(key, true)
        }
        return found.mapIndexed { index, item ->
            item.copy(showFirstLetter = index == 0 || item.firstLetter != found[index - 1].firstLetter)
        }
    }
}
