// Stand-in for Google's User Messaging Platform (consent; not served here): no consent form is needed,
// so none is available and the consent status is "not required".
package com.google.android.ump

import android.app.Activity
import android.content.Context

class FormError(val errorCode: Int, val message: String)

class ConsentRequestParameters private constructor() {
    class Builder {
        fun setTagForUnderAgeOfConsent(underAge: Boolean) = this
        fun build() = ConsentRequestParameters()
    }
}

interface ConsentForm {
    fun show(activity: Activity, listener: (FormError?) -> Unit)
}

class ConsentInformation internal constructor() {
    object ConsentStatus {
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
    }

    /**
     * These are fixed values; the User Messaging Platform sets both from the server's answer to
     * requestConsentInfoUpdate.
     */
    val consentStatus = ConsentStatus.NOT_REQUIRED
    val isConsentFormAvailable = false

    fun requestConsentInfoUpdate(activity: Activity, params: ConsentRequestParameters, onSuccess: () -> Unit, onFailure: (FormError) -> Unit) =
        onSuccess()
}

object UserMessagingPlatform {
    @JvmStatic
    fun getConsentInformation(context: Context) = ConsentInformation()

    @JvmStatic
    fun loadConsentForm(context: Context, onSuccess: (ConsentForm) -> Unit, onFailure: (FormError) -> Unit) =
        onFailure(FormError(0, "no consent form is needed"))
}
