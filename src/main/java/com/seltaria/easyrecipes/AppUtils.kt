/*
 * Small helpers: a connectivity check, a builder of recipe keys that depend on the language, and
 * an event logger that writes only to Logcat.
 */
package com.seltaria.easyrecipes

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log

/**
 * Example of format: with languageCode "ru", format("42") gives "000042", and with "en" it gives
 * "500042". An argument longer than 5 characters is not cut, so the key then grows past 6 digits.
 */
object AppUtils {
    /** Languages whose recipe keys start with "0"; every other language's start with "5". */
    private val zeroDigitLanguages = listOf("ru", "uk", "kk", "az", "be", "ka", "ky", "hy")

    /**
     * Returns false when there is no active network, and also when the active network does not
     * report itself connected.
     */
    fun isOnline(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** A recipe's 6-digit key: the language digit, then [i] zero-padded to 5 digits. */
    fun format(i: String): String =
        (if (ArrayStore.languageCode in zeroDigitLanguages) "0" else "5") + i.padStart(5, '0')
}

object Analytics {
    fun log(event: String, category: String, name: String) {
        Log.i("Analytics", "$event [$category] $name")
    }
}
