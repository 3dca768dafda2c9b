// Stand-in for Firebase Remote Config (not served here): defaults from an XML resource; fetchAndActivate
// reads the "server" values from the JSON file that system property stubs.remoteconfig names.
package com.google.firebase.remoteconfig

import android.content.Context
import android.content.res.XmlResourceParser
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import org.json.JSONObject
import java.io.File

val Firebase.remoteConfig: FirebaseRemoteConfig get() = FirebaseRemoteConfig.getInstance()

class FirebaseRemoteConfigSettings(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds = 43200L
        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}

class FirebaseRemoteConfig internal constructor(private val context: Context) {
    private val defaults = HashMap<String, String>()
    private val active = HashMap<String, String>()

    /**
     * The settings are ignored, so no fetch interval applies.
     */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

    fun setDefaultsAsync(resourceId: Int): Task<Void?> {
        val parser = context.resources.getXml(resourceId)
        var key: String? = null
        var tag: String? = null
        while (parser.next() != XmlResourceParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlResourceParser.START_TAG -> tag = parser.name
                XmlResourceParser.TEXT -> if (tag == "key") key = parser.text.trim() else if (tag == "value") defaults[key!!] = parser.text.trim()
                XmlResourceParser.END_TAG -> tag = null
            }
        }
        return Tasks.forResult(null)
    }

    /**
     * Always reports true; Firebase reports false when the fetched values were already active.
     */
    fun fetchAndActivate(): Task<Boolean> {
        val file = File(System.getProperty("stubs.remoteconfig") ?: return Tasks.forException(IllegalStateException("no server")))
        if (!file.exists()) return Tasks.forException(java.io.FileNotFoundException(file.path))
        val json = JSONObject(file.readText())
        json.keys().forEach { active[it] = json.get(it).toString() }
        return Tasks.forResult(true)
    }

    private fun value(key: String) = active[key] ?: defaults[key]

    /**
     * Only "true" in any case counts; Firebase also takes values such as "1", "yes" and "on".
     */
    fun getBoolean(key: String) = value(key)?.toBoolean() ?: false

    fun getLong(key: String) = value(key)?.toLongOrNull() ?: 0L

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseApp.instance.remoteConfig
    }
}
