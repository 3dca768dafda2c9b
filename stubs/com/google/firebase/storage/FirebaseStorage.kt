// Stand-in for Firebase Storage (not served here): serves the files under the folder that system property
// stubs.storage names; metadata and getFile fail when the file is not there.
package com.google.firebase.storage

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException

class StorageMetadata internal constructor(val updatedTimeMillis: Long)

class StorageReference internal constructor(private val path: String) {
    private val served get() = File(checkNotNull(System.getProperty("stubs.storage")) { "stubs.storage is not set" }, path)

    fun child(pathString: String) = StorageReference(if (path.isEmpty()) pathString else "$path/$pathString")

    val metadata: Task<StorageMetadata>
        get() = if (served.isFile) Tasks.forResult(StorageMetadata(served.lastModified()))
        else Tasks.forException(FileNotFoundException(path))

    /**
     * Copies at once and yields the file; Firebase Storage downloads in the background and yields
     * a task snapshot.
     */
    fun getFile(destination: File): Task<File> =
        if (served.isFile) Tasks.forResult(served.copyTo(destination, overwrite = true))
        else Tasks.forException(FileNotFoundException(path))
}

class FirebaseStorage private constructor() {
    val reference get() = StorageReference("")

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseStorage()
    }
}
