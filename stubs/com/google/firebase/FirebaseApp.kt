// Stand-in for Firebase's FirebaseApp and its two `Firebase` entry objects (not served here):
// keeps the app context and the app's Firebase services, made anew by each initializeApp.
package com.google.firebase

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class FirebaseApp private constructor(val context: Context) {
    internal val remoteConfig by lazy { FirebaseRemoteConfig(context) }
    internal val database by lazy { FirebaseDatabase() }
    internal val auth by lazy { FirebaseAuth() }

    companion object {
        private var app: FirebaseApp? = null

        internal val instance: FirebaseApp
            get() = checkNotNull(app) { "FirebaseApp.initializeApp was not called" }

        /**
         * Each call makes a new app with fresh services; Firebase returns the app it already set
         * up.
         */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp =
            FirebaseApp(context.applicationContext).also { app = it }
    }
}

object Firebase
