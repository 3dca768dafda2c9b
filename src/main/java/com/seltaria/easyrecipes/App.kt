/*
 * Restores saved settings once per process, before any screen opens. Firebase is set up first,
 * then the stored font scale and night mode are applied, and last the language code is set, which
 * later picks each recipe key's first digit.
 */
package com.seltaria.easyrecipes

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.ConfigurationCompat
import com.google.firebase.FirebaseApp

/** Restores at start what the app saves: font scale, night mode and language. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        ArrayStore.fontScale = getSharedPreferences("AppPreferences", MODE_PRIVATE).getFloat("fontScale", 0f)
        AppCompatDelegate.setDefaultNightMode(
            getSharedPreferences("dark_theme", MODE_PRIVATE).getInt("mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        )
        // An empty app-level locale list gives null here, so the system's first locale is used
        // instead; if that is null too, the "en" default in ArrayStore stays.
        val locale = AppCompatDelegate.getApplicationLocales()[0] ?: ConfigurationCompat.getLocales(resources.configuration)[0]
        ArrayStore.languageCode = locale?.language ?: ArrayStore.languageCode
    }
}
