// Stand-in for Firebase Dynamic Links (not served here): a long dynamic link resolves to the deep link
// in its "link" query parameter; any other intent gives no data.
package com.google.firebase.dynamiclinks

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class PendingDynamicLinkData internal constructor(val link: Uri?) {
    /** The stand-in's links name no minimum app version, so no update is ever asked for. */
    fun getUpdateAppIntent(context: Context): Intent? = null
}

class FirebaseDynamicLinks private constructor() {
    /**
     * Nothing is fetched: the Firebase client resolves short links through its service, and here
     * they give null.
     */
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData?> {
        val link = intent.data?.takeIf { it.isHierarchical }?.getQueryParameter("link")
        return Tasks.forResult(link?.let { PendingDynamicLinkData(Uri.parse(it)) })
    }

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseDynamicLinks()
    }
}
