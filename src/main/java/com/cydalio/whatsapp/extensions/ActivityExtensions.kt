/*
 * Lets Kotlin code close any activity by calling closeActivity on it.
 */
package com.cydalio.whatsapp.extensions

import android.app.Activity

fun Activity.closeActivity() {
    finish()
}
