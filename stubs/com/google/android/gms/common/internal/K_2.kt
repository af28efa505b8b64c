// Stand-in for Play services' precondition helper, under its shrunk name.
package com.google.android.gms.common.internal

/** Preconditions. */
object K_2 {
    fun a(message: String, condition: Boolean) {
        require(condition) { message }
    }
}
