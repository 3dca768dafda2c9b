// Stand-in for Firebase Authentication (a sign-in service, not rebuilt): any non-empty e-mail and
// password sign in; the uid derives from the e-mail; the user is kept in memory.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseUser internal constructor(val uid: String, val email: String?)

class FirebaseAuth internal constructor() {
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val listeners = mutableListOf<AuthStateListener>()

    var currentUser: FirebaseUser? = null
        private set(value) {
            field = value
            listeners.toList().forEach { it.onAuthStateChanged(this) }
        }

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners -= listener
    }

    /**
     * Any non-empty password succeeds at once; Firebase Authentication checks credentials on its
     * server and completes later.
     */
    fun signInWithEmailAndPassword(email: String, password: String): Task<FirebaseUser> {
        if (email.isEmpty() || password.isEmpty()) return Tasks.forException(IllegalArgumentException("empty e-mail or password"))
        val uid = UUID.nameUUIDFromBytes(email.lowercase().toByteArray()).toString().replace("-", "").take(28)
        return Tasks.forResult(FirebaseUser(uid, email).also { currentUser = it })
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseApp.instance.auth
    }
}
