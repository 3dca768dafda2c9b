// Stand-in for Firebase Realtime Database (not served here): the tree is the JSON file that system property
// stubs.database names, read on first use and written back on every setValue. A value listener hears the
// node's current value when added and again whenever a write changes it, on the main thread; a single-event
// listener hears it once.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class DatabaseError(val message: String)

class DataSnapshot internal constructor(val key: String?, val value: Any?) {
    /**
     * Children come in stored order, where Firebase orders them by key.
     */
    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.map { DataSnapshot(it.key as String, it.value) }.orEmpty()
}

class DatabaseReference internal constructor(private val db: FirebaseDatabase, private val path: List<String>) {
    /**
     * Segments are taken as they are; Firebase rejects paths holding '.', '#', '$', '[' or ']'.
     */
    fun child(pathString: String) = DatabaseReference(db, path + pathString.split('/').filter { it.isNotEmpty() })

    fun keepSynced(keepSynced: Boolean) {}

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        db.listen(path, listener)
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = db.listen(path, object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) = db.unlisten(this).let { listener.onDataChange(snapshot) }
        override fun onCancelled(error: DatabaseError) = db.unlisten(this).let { listener.onCancelled(error) }
    })

    fun removeEventListener(listener: ValueEventListener) = db.unlisten(listener)

    /**
     * Completes at once; Firebase completes the task only when its server has stored the write.
     */
    fun setValue(value: Any?): Task<Void?> {
        db.write(path, value)
        return Tasks.forResult(null)
    }
}

class FirebaseDatabase internal constructor() {
    private class Registration(val path: List<String>, val listener: ValueEventListener, var last: Any?)

    private val file = File(checkNotNull(System.getProperty("stubs.database")) { "stubs.database is not set" })
    /**
     * org.json keeps small whole numbers read from the file as Integer, while Firebase hands them
     * out as Long.
     */
    private var root: Any? = if (file.exists()) plain(JSONObject(file.readText())) else null
    private val registrations = mutableListOf<Registration>()
    private val main = Handler(Looper.getMainLooper())

    val reference get() = DatabaseReference(this, emptyList())

    private fun valueAt(path: List<String>) = path.fold(root) { node, key -> (node as? Map<*, *>)?.get(key) }

    private fun fire(registration: Registration) {
        val value = valueAt(registration.path)
        registration.last = value
        main.post {
            if (registration in registrations)
                registration.listener.onDataChange(DataSnapshot(registration.path.lastOrNull(), value))
        }
    }

    internal fun listen(path: List<String>, listener: ValueEventListener) =
        fire(Registration(path, listener, null).also { registrations += it })

    internal fun unlisten(listener: ValueEventListener) = registrations.removeAll { it.listener == listener }

    internal fun write(path: List<String>, value: Any?) {
        root = put(root, path, plain(value))
        file.writeText(JSONObject((root as? Map<*, *>) ?: emptyMap<String, Any>()).toString(2))
        registrations.filter { valueAt(it.path) != it.last }.forEach(::fire)
    }

    private fun put(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val map = LinkedHashMap((node as? Map<*, *>).orEmpty())
        val child = put(map[path[0]], path.drop(1), value)
        if (child == null) map.remove(path[0]) else map[path[0]] = child
        return map.ifEmpty { null }
    }

    /** JSON objects and arrays become maps and lists, as the real client hands them out. */
    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        is Map<*, *> -> value.entries.associate { it.key.toString() to plain(it.value) }
        JSONObject.NULL -> null
        else -> value
    }

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseApp.instance.database
    }
}
