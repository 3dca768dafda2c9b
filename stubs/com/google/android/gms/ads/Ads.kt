// Stand-in for Google Mobile Ads (an ad service, not rebuilt): the banner is a plain placeholder view of
// the ad size that loads at once; see rewarded/RewardedAd.kt for the rewarded ad.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: Any?)
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: com.google.android.gms.ads.rewarded.RewardItem)
}

object MobileAds {
    var appVolume = 1f
        private set

    /**
     * Calls the listener at once with null, where Google Mobile Ads reports later with a status
     * object.
     */
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) = listener.onInitializationComplete(null)

    @JvmStatic
    fun setAppVolume(volume: Float) {
        appVolume = volume
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(val code: Int, val message: String)

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

class AdSize(val width: Int, val height: Int) {
    fun getHeightInPixels(context: Context) = (height * context.resources.displayMetrics.density).toInt()

    companion object {
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, if (width >= 728) 90 else 50)
    }
}

class AdView(context: Context) : TextView(context) {
    var adUnitId = ""
    var adListener: AdListener? = null
    val adSize get() = size
    private var size: AdSize? = null

    init {
        text = "Ad"
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.rgb(96, 125, 139))
    }

    fun setAdSize(adSize: AdSize) {
        size = adSize
        minHeight = adSize.getHeightInPixels(context)
        minWidth = (adSize.width * resources.displayMetrics.density).toInt()
    }

    /**
     * Always succeeds, ignoring the request and ad unit; Google Mobile Ads fetches an ad and can
     * fail.
     */
    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { adListener?.onAdLoaded() }
    }

    fun pause() {}
    fun resume() {}
    fun destroy() {}
}
