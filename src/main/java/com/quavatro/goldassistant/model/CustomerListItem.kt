/*
 * Pairs a Customer with its first letter and a flag, true by default, for showing that letter.
 */
package com.quavatro.goldassistant.model

data class CustomerListItem(
        var customer: Customer,
        var firstLetter: Char,
        var showFirstLetter: Boolean = true
)
