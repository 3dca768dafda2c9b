// Stand-in for Google Mobile Ads' rewarded ad (an ad service, not rebuilt): it loads at once and grants
// its reward, of type "reward", when shown.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener

class RewardItem(val type: String, val amount: Int)

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(rewardedAd: RewardedAd) {}
    open fun onAdFailedToLoad(loadError: LoadAdError) {}
}

class RewardedAd private constructor() {
    /**
     * Rewards at once, showing nothing; Google Mobile Ads shows a full-screen ad and rewards only
     * when it is earned.
     */
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) = listener.onUserEarnedReward(RewardItem("reward", 1))

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) {
            Handler(Looper.getMainLooper()).post { callback.onAdLoaded(RewardedAd()) }
        }
    }
}
