// Stand-in for SafeDK's Logger (not served here): writes to the log.
package com.safedk.android.utils

import android.util.Log

object Logger {
    @JvmStatic
    fun d(message: String) = Log.d("SafeDK", message)
}
