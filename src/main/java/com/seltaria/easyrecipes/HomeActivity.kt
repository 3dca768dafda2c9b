/*
 * Runs the main recipe screen and ties together its tab content, side drawer, ads, billing and the
 * various settings and prompt dialogs. onCreate reads the recipe and the required listRandom
 * extras into the home fragment, then starts consent, ad setup and billing, builds one of three
 * drawer layouts and schedules the delayed prompts; onCreateOptionsMenu later installs the bottom
 * bar listener and the shareShopping item that the tab handlers need. Ad removal is shared state:
 * the billing callbacks and the rewarded-ad path both set ArrayStore.noAds, write
 * SharedPreferences, tear down whichever banner exists and drop the bottom bar margin. Firebase
 * sign-in mirrors the user's favorites keys into local preferences between onStart and onStop.
 */
package com.seltaria.easyrecipes

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.content.res.ResourcesCompat
import androidx.core.net.toUri
import androidx.core.os.LocaleListCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.applovin.sdk.AppLovinSdkUtils
import com.seltaria.easyrecipes.data.local.RecipeDatabase
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.remoteconfig.remoteConfig
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.iconRes
import com.mikepenz.materialdrawer.model.interfaces.nameRes
import com.mikepenz.materialdrawer.model.interfaces.selectedColorInt
import com.safedk.android.utils.Logger
import databinding.ActivityHomeBinding
import databinding.DialogFontScaleBinding
import databinding.DialogNotificationBinding
import databinding.DialogPayBinding
import databinding.DialogPremiumBinding
import databinding.DialogRadioBinding
import databinding.ViewFooterBinding
import model.Recipe
import ui.AccountFragment
import ui.FavoritesFragment
import ui.R
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeActivity : AppCompatActivity(), MaxRewardedAdListener {

    /**
     * AdMob banner currently in the layout; null when no banner was created, after a failed load,
     * or after loadGoogleBanner cleared it.
     */
    private var adView : AdView? = null

    private lateinit var binding: ActivityHomeBinding
    /**
     * Created in onCreate and kept for the activity's life, so every switch back to home shows the
     * same instance with the arguments set from the intent extras.
     */
    private var homeFragment: DayRecipeFragment? = null

    /**
     * Bottom bar item id restored from the saved state, or -1 when there is none;
     * onCreateOptionsMenu reads it once and then resets it to -1.
     */
    private var selectedNavItem = -1
    private var selectedRecipe: Recipe? = null

    /**
     * Filled in onCreate from a required intent extra; the `!!` there throws when the extra is
     * absent, so callers must always pass it.
     */
    private lateinit var listRandom: List<Recipe>
    /**
     * Pixel height of the last banner that loaded, from AdMob's AdSize or from the MAX adaptive
     * height.
     */
    private var bannerHeight = 0
    /**
     * Status-bar recoloring listener added when the favorites tab opens; it is removed at the
     * start of every bottom bar selection, so at most one is attached to appBar.
     */
    private var favoritesOffsetListener: AppBarLayout.OnOffsetChangedListener? = null


    private lateinit var mAuthListener: FirebaseAuth.AuthStateListener
    private var currentUser : FirebaseUser? = null
    private lateinit var mAuth: FirebaseAuth
    /**
     * Keeps the database reference together with the listener that was added to it, so onStop can
     * detach exactly that listener.
     */
    private var favoritesSync: Pair<DatabaseReference, ValueEventListener>? = null
    /**
     * True when the launch action picked the favorites or shopping tab, which tells
     * onCreateOptionsMenu to re-select the tab once its listener exists.
     */
    private var fromShortcut = false
    private var googleRewardedAd: RewardedAd? = null
    /**
     * Time of the last back press on the home tab, in epoch milliseconds; a second press within
     * 2000 ms of it closes the activity.
     */
    private var lastBackTime: Long = 0
    private lateinit var consentInformation: ConsentInformation
    private lateinit var consentForm: ConsentForm
    private lateinit var purchasesList: List<Purchase>
    /**
     * Product details keyed by product id, filled by queryProductDetails; launchPurchase does
     * nothing for an id that has no entry here.
     */
    private val productDetailsMap = HashMap<String, ProductDetails>()
    /**
     * Set by the product details query; hides the purchase choice in the premium dialog and blocks
     * the pay prompt while false.
     */
    private var productsLoaded = false
    private var maxBannerAd: MaxAdView? = null
    private lateinit var rewardedAd: MaxRewardedAd
    /**
     * Count that sets the exponent of the MAX rewarded retry delay; it is reset to 0 when an ad
     * loads.
     */
    private var retryCount = 0.0
    /**
     * The single in-app product id, used both to query details and to recognize the ad-removal
     * purchase in owned purchases.
     */
    private val productId = "no_ads_app"
    /**
     * Registered while the activity is being constructed, as the Activity Result API requires
     * registration before the activity reaches STARTED; the grant result is ignored.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { _ -> }
    /**
     * Assigned in setupBilling during onCreate; queryPurchases and onDestroy both use it, so they
     * rely on onCreate having reached setupBilling.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Posts the back press 500 ms later on the main thread, so it runs through the callback
     * registered in onCreate with the same drawer, tab and double-press rules as a real back
     * press.
     */
    fun dispatchBackPressedDelayed() {
        Handler(Looper.getMainLooper()).postDelayed({
            onBackPressedDispatcher.onBackPressed()
        }, 500)
    }



    /**
     * Connects to Play Billing. purchaseListener is a property whose initializer runs when the
     * activity is constructed, so it is already set when onCreate calls this method.
     */
    private fun setupBilling() {
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(purchaseListener)
            .build()

        // The connection is asynchronous; product details and owned purchases are requested only
        // after setup reports OK.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Соединение с Billing успешно установлено.
                queryProductDetails()
                queryPurchases()
                }
            }

            // Nothing is done on disconnect.
            override fun onBillingServiceDisconnected() {
                // Соединение с Billing потеряно.
            }
        })
    }

    /**
     * Acknowledges only completed purchases that are not yet acknowledged, so pending purchases
     * and repeated deliveries of the same purchase are passed over; the result of the call is
     * ignored.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
            billingClient.acknowledgePurchase(acknowledgePurchaseParams.build()) { _ ->
            }
        }
    }

    /**
     * Requests details for the one in-app product. An OK reply sets productsLoaded even when the
     * returned list is empty, and in that case productDetailsMap gets no entry, so launchPurchase
     * still does nothing.
     */
    fun queryProductDetails() {
        val products = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        )
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(products)
            .build()

        // The callback may arrive off the main thread; it only writes the map and the flag, which
        // the dialogs read later.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                productsLoaded = true
                for (productDetails in productDetailsList) {
                    productDetailsMap[productDetails.productId] = productDetails
                }
            } else {
                productsLoaded = false
            }
        }
    }

    /**
     * Checks whether the user already owns the ad-removal product. For each owned in-app purchase
     * only its first product id is compared with productId; a match grants premium, and when
     * nothing matches the premium preference is cleared to an empty string.
     */
    private fun queryPurchases() {
        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()

        // It is called both after billing setup succeeds and from initAds, so the grant can run
        // twice; onPremiumGranted gives the same result when repeated.
        billingClient.queryPurchasesAsync(queryPurchasesParams) { billingResult, purchaseList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                var isRemoveAds = false
                for (purchase in purchaseList) {
                    if (TextUtils.equals(
                            productId,
                            purchase.products[0]
                        )
                    ) {
                        isRemoveAds = true
                        onPremiumGranted()
                    }
                }
                if (!isRemoveAds) {
                    getSharedPreferences("premium", MODE_PRIVATE).edit {
                        putString("numbers", "")
                    }
                }
            }
        }
    }


    /**
     * Grants ad removal. It stores "1" under "numbers" in the "premium" preferences, sets the
     * shared noAds flag that loadGoogleBanner, shouldAskPay and showPremiumDialog read, destroys
     * whichever banner exists, and clears the bottom bar margins.
     */
    private fun onPremiumGranted() {
        getSharedPreferences(
            "premium",
            Context.MODE_PRIVATE
        ).edit { putString("numbers", "1") }
        ArrayStore.noAds = true
        maxBannerAd?.apply {
            visibility = View.GONE
            destroy()
        }
        adView?.apply {
            visibility = View.GONE
            destroy()
        }

        // The bottom bar's margins are set to zero here, as they are in callShowReward, so the bar
        // drops into the space the banner used.
        val params = binding.bottomNavigation.layoutParams as ConstraintLayout.LayoutParams
        params.setMargins(0, 0, 0, 0)
        binding.bottomNavigation.layoutParams = params

    }


    /**
     * Asks the User Messaging Platform for the current consent state, with the under-age tag off.
     * A form is loaded only when one is available, and update errors are ignored.
     */
    private fun requestConsentInfo() {
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

            consentInformation = UserMessagingPlatform.getConsentInformation(this)
            consentInformation.requestConsentInfoUpdate(
                this,
                params,
                {
                    if (consentInformation.isConsentFormAvailable) {
                        requestConsentForm()
                    }
                },
                {
                }
            )
        }


    /**
     * Loads the consent form and shows it only while consent is REQUIRED. The dismissal callback
     * loads the form again, which shows once more only if the status is still REQUIRED, so the
     * loop stops once the user has answered.
     */
    private fun requestConsentForm() {
        UserMessagingPlatform.loadConsentForm(
            this,
            {
                this.consentForm = it
                if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                    consentForm.show(this) {
                        requestConsentForm()
                    }
                }
            },
            {
            }
        )
    }

    /**
     * Throttles the notification prompt. It returns true only when the stored starts count is at
     * least 3 and at least 5 days have passed since the stored time; on true it stores the current
     * time and resets starts to 0, and otherwise it writes starts back unchanged. This method only
     * reads, resets or rewrites starts; it never raises it.
     */
    private fun shouldAskNotification(): Boolean {
        val prefs = getSharedPreferences("isAskNotification", MODE_PRIVATE)
        // With no stored value starts reads as 1, and a missing or one-character "days" string
        // counts as 5 days elapsed; so on a first call starts is 1, the method returns false and
        // stores 1.
        val starts = if (prefs.contains("starts")) prefs.getInt("starts", 0) else 1
        val elapsed = if (prefs.contains("days")) {
            // "days" holds epoch milliseconds as a string; toLong throws NumberFormatException if
            // the stored text is not numeric.
            val days = prefs.getString("days", "")!!
            if (days.length > 1) {
                System.currentTimeMillis() - days.toLong()
            } else {
                TimeUnit.DAYS.toMillis(5)
            }
        } else {
            TimeUnit.DAYS.toMillis(5)
        }
        val editor = prefs.edit()
        var ask = true
        var newStarts = 0
        if (starts >= 3 && elapsed >= TimeUnit.DAYS.toMillis(5)) {
            editor.putString("days", System.currentTimeMillis().toString())
            editor.apply()
        } else {
            ask = false
            newStarts = starts
        }
        editor.putInt("starts", newStarts)
        editor.apply()
        return ask
    }

    /**
     * Decides whether to show the purchase prompt: at least 5 starts, at least 6 days since the
     * stored time, and ads not already removed. On true it stores the current time and resets
     * starts to 0; on false nothing is written.
     */
    private fun shouldAskPay(): Boolean {
        val prefs = getSharedPreferences("isAskPay", MODE_PRIVATE)
        val starts = if (prefs.contains("starts")) prefs.getInt("starts", 0) else 0
        // With no stored time, elapsed is 0, so the method returns false until a time has been
        // stored. Example: starts 5, a time stored 7 days ago and noAds false give true.
        val elapsed = if (prefs.contains("days")) {
            val days = prefs.getString("days", "")!!
            if (days.length > 1) {
                System.currentTimeMillis() - days.toLong()
            } else {
                TimeUnit.DAYS.toMillis(0)
            }
        } else {
            TimeUnit.DAYS.toMillis(0)
        }
        val editor = prefs.edit()
        if (starts >= 5 && elapsed >= TimeUnit.DAYS.toMillis(6) && !ArrayStore.noAds) {
            editor.putString("days", System.currentTimeMillis().toString())
            editor.apply()
            editor.putInt("starts", 0)
            editor.apply()
            return true
        }
        return false
    }

    /**
     * Decides whether to ask for a rating. Unlike shouldAskPay, either condition is enough: 3 or
     * more starts, or 3 or more days since the stored time. Example: starts 0 with a time stored 4
     * days ago gives true, and both values are then reset.
     */
    private fun shouldAskRate(): Boolean {
        val prefs = getSharedPreferences("isAskRate", MODE_PRIVATE)
        val starts = if (prefs.contains("starts")) prefs.getInt("starts", 0) else 0
        val elapsed = if (prefs.contains("days")) {
            val days = prefs.getString("days", "")!!
            if (days.length > 1) {
                System.currentTimeMillis() - days.toLong()
            } else {
                TimeUnit.DAYS.toMillis(0)
            }
        } else {
            TimeUnit.DAYS.toMillis(0)
        }
        val editor = prefs.edit()
        if (starts >= 3 || elapsed >= TimeUnit.DAYS.toMillis(3)) {
            editor.putString("days", System.currentTimeMillis().toString())
            editor.apply()
            editor.putInt("starts", 0)
            editor.apply()
            return true
        }
        return false
    }

    /**
     * Shows the app's own dialog that explains the notification request before the system prompt.
     * OK starts the POST_NOTIFICATIONS request, which exists only from API 33.
     */
    private fun showNotificationDialog() {
        val builder = MaterialAlertDialogBuilder(this)
        val binding = DialogNotificationBinding.inflate(layoutInflater)
        val view = binding.root
        builder.setView(view)
        builder.setCancelable(true)
        val dialog = builder.create()

        binding.cancelButton.setOnClickListener {
            dialog.dismiss()
        }

        binding.okButton.setOnClickListener {
            dialog.dismiss()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // The dialog is built in any case, but it is shown and logged only while the activity is
        // neither finishing nor destroyed, because showing a dialog on a finished activity fails
        // with a window error.
        if (isActivityUsable(this)) {
            dialog.show()
            Analytics.log(
                "openNotificationDialog",
                "openNotificationDialog",
                "openNotificationDialog"
            )
        }
        }


    /**
     * Shows the explanatory dialog on API 33 and later when permission is missing and the system
     * gives no rationale. The rationale flag is false both before the first request and after a
     * permanent denial, and shouldAskNotification throttles how often the dialog can appear.
     */
    private fun checkNotificationPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if ((ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED)
            ) {
                if(!ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.POST_NOTIFICATIONS)) {
                    if (shouldAskNotification()) {
                        showNotificationDialog()
                    }
                }
        }
    }
    }

    /**
     * Variant chosen by remote config in onCreate: it skips the explanatory dialog and the
     * rationale check and launches the system request whenever the permission is missing and the
     * throttle allows it.
     */
    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if ((ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED)
            ) {
                if (shouldAskNotification()){
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
    }
    }

    /**
     * Null gives false, an Activity that is finishing or destroyed gives false, and any other
     * non-null context gives true.
     */
    private fun isActivityUsable(context: Context?): Boolean {
        if (context == null) return false
        if (context is Activity) {
            val isDestroyedOrFinishing = context.isDestroyed || context.isFinishing
            if (isDestroyedOrFinishing) return false
        }
        return true
    }

    /**
     * Shown only from showPendingDialog, which requires productsLoaded, so OK normally finds
     * product details and starts the purchase flow; the outcome arrives in purchaseListener.
     */
    private fun showPayDialog() {
        val builder = MaterialAlertDialogBuilder(this)
        val binding = DialogPayBinding.inflate(layoutInflater)
        val view = binding.root
        builder.setView(view)
        builder.setCancelable(true)
        val dialog = builder.create()
        binding.messageText.text = getString(R.string.do_you_enjoy_app)

        binding.cancelButton.setOnClickListener { v ->
            dialog.dismiss()
        }

        binding.okButton.setOnClickListener { v ->
            dialog.dismiss()
            launchPurchase(productId)
        }

        if (isActivityUsable(this)) {
            dialog.show()
            Analytics.log("openPayDialog", "openPayDialog", "openPayDialog")
        }
    }

    /**
     * Shares the app's store page link built from packageName, as plain text and as an HTML extra,
     * through a chooser with a subject line.
     */
    private fun shareApp() {

        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        val description = getText(R.string.share_description).toString() + "\n\n"
        sendIntent.putExtra(
            Intent.EXTRA_TEXT,
            "${description}http://play.google.com/store/apps/details?id=$packageName"
        )
        sendIntent.putExtra(
            Intent.EXTRA_HTML_TEXT,
            Html.fromHtml("<p><b>$description</b></p><a> http://play.google.com/store/apps/details?id=$packageName</a>")
        )
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.recommend))
        // startActivitySafely calls startActivity directly, so an ActivityNotFoundException
        // reaches this catch and becomes a snackbar.
        try {
            Analytics.log("share_app", "app", "share_app")
            startActivitySafely(this, Intent.createChooser(sendIntent, getText(R.string.post_to)))
        } catch (anfe: ActivityNotFoundException) {
            showSnackbar(getString(R.string.activity_is_not_found))
        }
    }

    /**
     * Starts the Play purchase screen for a product whose details were already cached, and does
     * nothing when they were not. The result of launchBillingFlow is ignored; success or
     * cancellation arrives in purchaseListener.
     */
    private fun launchPurchase(product: String) {
        if (productDetailsMap[product] != null) {
            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetailsMap[product]!!)
                    .build()
            )
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()
            billingClient.launchBillingFlow(this, billingFlowParams)
        }
    }


    /**
     * Grants temporary ad removal after a rewarded ad. The grant stores the current time in the
     * "reward" preferences, sets noAds, removes the banners, clears the bottom bar margins and
     * shows a snackbar.
     */
    private fun callShowReward() {
        val prefs = getSharedPreferences("reward", MODE_PRIVATE)
        // Проверяем, есть ли рекламный объект
        if (googleRewardedAd != null) {
            googleRewardedAd?.show(this) { rewardItem ->
                // Обработка вознаграждения
                if (rewardItem.type == "coins" || rewardItem.type == "reward") {
                    val now = System.currentTimeMillis()
                    prefs.edit {
                        putString("numbers", now.toString())
                    }
                    ArrayStore.noAds = true
                    maxBannerAd?.apply {
                        visibility = View.GONE
                        destroy()
                    }

                    adView?.apply {
                        visibility = View.GONE
                        destroy()
                    }
                    val params = binding.bottomNavigation.layoutParams as ConstraintLayout.LayoutParams
                    params.setMargins(0, 0, 0, 0)
                    binding.bottomNavigation.layoutParams = params
                    showSnackbar((getString(R.string.ads_disabled)))
                }
            }
        } else {
            // Reached when googleRewardedAd is null, as after a failed AdMob load when the MAX
            // rewarded ad reports a reward through onUserRewarded; the grant is applied at once
            // without showing another ad. Here the MAX banner is only hidden, not destroyed.
            val now = System.currentTimeMillis()
            prefs.edit {
                putString("numbers", now.toString())
            }
            ArrayStore.noAds = true
            maxBannerAd?.apply {
                visibility = View.GONE
            }
            adView?.apply {
                visibility = View.GONE
                destroy()
            }
            val params = binding.bottomNavigation.layoutParams as ConstraintLayout.LayoutParams
            params.setMargins(0, 0, 0, 0)
            binding.bottomNavigation.layoutParams = params
            showSnackbar((getString(R.string.ads_disabled)))
        }
    }

    /**
     * Lets the user pick a font scale in steps of 0.1, with seek bar progress p standing for scale
     * (p - 1) / 10 + 1. Example: 1.0 maps to 1, 1.2 maps to 3, and progress 0 stands for 0.9.
     */
    private fun showFontScaleDialog() {
        val builder = MaterialAlertDialogBuilder(this)
        val binding = DialogFontScaleBinding.inflate(layoutInflater)
        val view = binding.root
        builder.setView(view)
        builder.setCancelable(true)
        val dialog = builder.create()

        // Scales of 1.0 and above map to (scale - 1) * 10 + 1, rounded; a scale of 0 or below,
        // which means unset, shows as 1.0; anything between 0 and 1 shows as progress 0.
        if (ArrayStore.fontScale >= 1.0f){
            binding.seekBar.progress = ((ArrayStore.fontScale - 1) * 10 + 1).roundToInt()
        }else if (ArrayStore.fontScale <= 0.0f){
            binding.seekBar.progress = 1
        }else
            binding.seekBar.progress = 0

        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Logs an analytics event on every progress change, including changes made in
                // code, not only on opening.
                Analytics.log("openFontDialog", "openFontDialog", "openFontDialog")
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}

        })
        binding.cancelButton.setOnClickListener { v ->
            dialog.dismiss()
        }

        binding.okButton.setOnClickListener { v ->
            val progress = binding.seekBar.progress
            // Example: progress 4 gives (4 - 1) / 10 + 1 = 1.3; the float division keeps the
            // tenth.
            val scale = (progress - 1) / 10f + 1f
            val prefs = getSharedPreferences("AppPreferences", MODE_PRIVATE)
            prefs.edit {
                putFloat("fontScale", scale)
            }
            ArrayStore.fontScale = scale
            dialog.dismiss()
            // Recreating the activity runs attachBaseContext again, which applies the new
            // ArrayStore.fontScale to the configuration.
            recreate()
        }

        dialog.show()
    }

    /**
     * Anchored to the content layout, so it appears within the main screen area.
     */
    private fun showSnackbar(text: String) {
        Snackbar.make(binding.contentLayout, text, Snackbar.LENGTH_SHORT)
            .show()
    }

    /**
     * Shows a loaded banner and re-anchors the bottom bar's bottom edge to the banner's top, so
     * the bar sits directly above the ad.
     */
    private fun placeBannerView(view: View, height: Int) {
        view.visibility = View.VISIBLE
        val set = ConstraintSet()
        set.clone(binding.contentLayout)
        set.connect(binding.bottomNavigation.id, ConstraintSet.BOTTOM, view.id, ConstraintSet.TOP, 0)
        set.applyTo(binding.contentLayout)
        if (view.visibility == View.INVISIBLE && fromShortcut) {
            fromShortcut = false
            view.visibility = View.VISIBLE
            val set1 = ConstraintSet()
            set1.clone(binding.contentLayout)
            set1.connect(binding.bottomNavigation.id, ConstraintSet.BOTTOM, view.id, ConstraintSet.TOP, 0)
            set1.applyTo(binding.contentLayout)
        }
    }


  /**
   * Builds the phone drawer without the menu entry. The click handler uses the zero-based list
   * position, dividers included, not the identifier: dividers take positions 7 and 10, so
   * inserting or removing an item shifts every later case in onBasicDrawerItemSelected.
   */
  private fun setupBasicDrawerItems() {
    val typeface = ResourcesCompat.getFont(this, R.font.main_font)
    val iconColors = ColorStateList.valueOf(getColor(R.color.drawer_icon))

    binding.slider.setBackgroundColor(ContextCompat.getColor(this, R.color.drawer_background))
    binding.slider.isVerticalScrollBarEnabled = false

    binding.slider.tintStatusBar = false
    binding.slider.tintNavigationBar = false
    val itemAdapter = binding.slider.itemAdapter

    itemAdapter.add(
        drawerItem(R.string.send_recipe, 1, R.drawable.ic_drawer_send, iconColors, typeface),
        drawerItem(R.string.all_recipes, 2, R.drawable.ic_drawer_categories, iconColors, typeface),
        drawerItem(R.string.text_to_remove, 4, R.drawable.ic_drawerp, iconColors, typeface),
        drawerItem(R.string.theme, 5, R.drawable.ic_drawer_theme, iconColors, typeface),
        drawerItem(R.string.which_language, 6, R.drawable.ic_drawerlanguage, iconColors, typeface),
        drawerItem(R.string.font_size, 7, R.drawable.ic_drawer_font, iconColors, typeface),
        drawerItem(R.string.notifications, 8, R.drawable.ic_drawer_notifications, iconColors, typeface),
        DividerDrawerItem(),
        drawerItem(R.string.invite, 9, R.drawable.ic_drawerinvite, iconColors, typeface),
        drawerItem(R.string.rate, 10, R.drawable.ic_drawerr, iconColors, typeface),
        DividerDrawerItem(),
        drawerItem(R.string.our_apps, 11, R.drawable.ic_drawer_apps, iconColors, typeface),
        drawerItem(R.string.contact_us, 12, R.drawable.ic_drawer_contact, iconColors, typeface),
    )
    // The social footer is added only for this set of language codes, the same set that
    // showLanguageDialog maps to its second option.
    if (ArrayStore.languageCode == "ru" || ArrayStore.languageCode== "kk" || ArrayStore.languageCode== "az" || ArrayStore.languageCode== "be" || ArrayStore.languageCode== "ka" || ArrayStore.languageCode == "ky" || ArrayStore.languageCode == "hy") {
        val footerBinding = ViewFooterBinding.inflate(layoutInflater)
        val footerView = footerBinding.root
        footerBinding.telegramButton.setOnClickListener {
            // setPackage sends the link only to that app; when it is not installed, startActivity
            // throws ActivityNotFoundException and the catch opens the same link without a
            // package.
            val telegramIntent = Intent(Intent.ACTION_VIEW, "https://t.me/samplechannel".toUri()).setPackage("org.telegram.messenger")

            try {
                startActivitySafely(this, telegramIntent)
            } catch (ex: ActivityNotFoundException) {
                // Telegram not installed, open in browser instead
                val browserIntent = Intent(Intent.ACTION_VIEW, "https://t.me/samplechannel".toUri())
                startActivitySafely(this, browserIntent)
            }
        }

        footerBinding.whatsappButton.setOnClickListener {
            val whatsappIntent = Intent(Intent.ACTION_VIEW, "https://whatsapp.com/channel/EXAMPLECHANNELID".toUri()).setPackage("com.whatsapp")

            try {
                startActivitySafely(this, whatsappIntent)
            } catch (ex: ActivityNotFoundException) {
                // WhatsApp not installed, open in browser instead
                val browserIntent = Intent(Intent.ACTION_VIEW, "https://whatsapp.com/channel/EXAMPLECHANNELID".toUri())
                startActivitySafely(this, browserIntent)
            }
        }

        // Set the footer view
        binding.slider.footerView = footerView
    }

        // The handler returns false, which leaves the drawer's default click handling in place.
        binding.slider.onDrawerItemClickListener = { view, item, position ->
            onBasicDrawerItemSelected(view, item, position)
        }

    // Clears any selection; the items are built non-selectable by drawerItem anyway.
    binding.slider.setSelection(-1L)
    }

    /**
     * Handles taps in the basic drawer by position, following the order in setupBasicDrawerItems.
     * Entries that need the network show a no-connection snackbar when AppUtils.isOnline is false.
     */
    private fun onBasicDrawerItemSelected(
        view: View?,
        item: IDrawerItem<*>,
        position: Int
    ): Boolean {
        when (position) {
            0 -> if (AppUtils.isOnline(this)) {
                // A signed-out user is sent to the account tab instead, so they can sign in before
                // submitting a recipe.
                if (currentUser != null) {
                    sendNewRecipe()
                } else {
                    binding.bottomNavigation.selectedItemId = R.id.nav_account
                }
            } else showSnackbar(getString(R.string.no_inter))

            1 -> {
                val category = Intent(this, CategoryActivity::class.java)
                category.putExtra("num", 9999)
                startActivitySafely(this, category)
                // appBar is set in onCreate before the drawer can be tapped; the bar is collapsed
                // without animation.
                appBar!!.setExpanded(false, false)
            }

            2 -> if (AppUtils.isOnline(this)) {
                showPremiumDialog()
            } else showSnackbar(getString(R.string.no_inter))

            3 -> showThemeDialog()

            4 -> showLanguageDialog()

            5 -> showFontScaleDialog()

            6 -> openNotificationSettings()

            8 -> if (AppUtils.isOnline(this)) {
                shareApp()
            } else showSnackbar(getString(R.string.no_inter))

            // Tries the store app's market link first and falls back to the web store page when no
            // app handles it.
            9 -> if (AppUtils.isOnline(this)) {
                try {
                    startActivitySafely(this, Intent(
                        Intent.ACTION_VIEW,
                        "market://details?id=$packageName".toUri()
                    ))
                } catch (anfe: ActivityNotFoundException) {
                    startActivitySafely(this, Intent(
                        Intent.ACTION_VIEW,
                        "http://play.google.com/store/apps/details?id=$packageName".toUri()
                    ))
                }
            } else showSnackbar(getString(R.string.no_inter))

            11 -> if (AppUtils.isOnline(this)) {
                try {
                    startActivitySafely(this, Intent(
                        Intent.ACTION_VIEW,
                        "https://play.google.com/store/apps/dev?id=1234567890123456789".toUri()
                    ))
                } catch (anfe: ActivityNotFoundException) {
                    startActivitySafely(this, Intent(
                        Intent.ACTION_VIEW,
                        "https://play.google.com/store/apps/dev?id=1234567890123456789".toUri()
                    ))
                }
                Analytics.log("all_our_apps", "app", "all_our_apps")
            } else showSnackbar(getString(R.string.no_inter))

            12 -> if (AppUtils.isOnline(this)) {
                contactUs()
            } else showSnackbar(getString(R.string.no_inter))

            else -> {}
        }
        return false
    }

    /**
     * Public so that other code can use it as well; it repeats the sign-in check because callers
     * other than the drawer may call it without one.
     */
    fun sendNewRecipe() {
        if (currentUser != null) {
            Analytics.log("send_new_recipe", "share", "send_new_recipe")
            startActivitySafely(this, Intent(this, SendRecipeActivity::class.java))

        } else {
            showSnackbar(getString(R.string.send_recipe_authorised_is_true))
        }
    }

    /**
     * Passes the intent's recipe and random list to the home fragment. When a tab id was restored,
     * only the bottom bar's selection is set here and no fragment is shown until
     * onCreateOptionsMenu selects it again.
     */
    private fun showFragmentWithArgs() {
        val bundle = Bundle()
        bundle.putParcelable("recipe", selectedRecipe)
        bundle.putParcelableArrayList("listRandom", ArrayList(listRandom))
        homeFragment!!.arguments = bundle
        if (selectedNavItem != -1) {
            binding.bottomNavigation.selectedItemId = selectedNavItem
        } else {
            showFragment(homeFragment!!)
        }
    }


    /**
     * Order matters here: edge-to-edge is enabled before super.onCreate, the toolbar becomes the
     * action bar before the menu is inflated, and consent, ads and billing start only after the
     * home fragment has been queued. appBar is assigned after setupBilling, before any handler
     * that uses it can run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        val root = binding.root
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(root)
        setSupportActionBar(binding.toolbar)
        // A remote config flag chooses between the explanatory dialog and the direct system
        // request; both are throttled by shouldAskNotification.
        if (Firebase.remoteConfig.getBoolean("isShowNotificationDialog")) {
            checkNotificationPermission()
        } else {
            requestNotificationPermission()
        }
        // May be null; listRandom on the next line may not be.
        selectedRecipe = intent.getParcelableExtra("recipe")
        listRandom = intent.getParcelableArrayListExtra<Recipe>("listRandom")!!
        homeFragment = DayRecipeFragment()
        if (savedInstanceState != null) {
            selectedNavItem = savedInstanceState.getInt("selected")
        }
        showFragmentWithArgs()
        requestConsentInfo()
        initAds()
        setupBilling()
        appBar = binding.appBarLayout
        // Because the window draws behind the system bars, the toolbar is padded by the status bar
        // height, the content is padded by the keyboard height, and the bottom bar consumes its
        // insets with zero padding so it does not grow by the navigation bar height.
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbarLayout) { v, insets ->
            val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            v.setPadding(0, statusBarInsets.top, 0, 0)
            insets
        }

        ViewCompat.setOnApplyWindowInsetsListener(binding.contentLayout) { v, insets ->
            val navImeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            val bottom = navImeInsets.bottom
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottom)
            insets
        }
        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomNavigation) { v, _ ->
            v.setPadding(0, 0, 0, 0)
            WindowInsetsCompat.CONSUMED
        }

        // Only below API 31 (S): the status bar turns transparent once the app bar is fully
        // collapsed and uses the status_bar color otherwise, with light-status-bar appearance set
        // only while expanded. Example: scroll range 168 and offset -168 count as collapsed.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            binding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                // Тулбар считается свернутым, когда смещение достигло полной высоты
                val collapsed = abs(verticalOffset) >= appBarLayout.totalScrollRange
                val color = if (collapsed) 0 else ContextCompat.getColor(this@HomeActivity, R.color.status_bar)
                if (window.statusBarColor != color) {
                    window.statusBarColor = color
                    val windowInsetsController = WindowInsetsControllerCompat(
                        window,
                        window.decorView
                    )
                    windowInsetsController.isAppearanceLightStatusBars = !collapsed
                }
            })
        }

        setupAuth()


        // Tablets get a drawer that replaces the bottom bar; phones get the extended or the basic
        // drawer, as ArrayStore.isExtendedMenu decides.
        if(resources.getBoolean(R.bool.is_tablet)){
            setupDrawer()
        }else
            if(ArrayStore.isExtendedMenu())
                setupExtendedDrawerItems()
            else setupBasicDrawerItems()


        binding.toolbar.setNavigationOnClickListener {
            binding.slider.drawerLayout?.openDrawer(binding.slider)
        }
        binding.toolbar.setTitleTextAppearance(this, R.style.ToolbarTitle)


        // Launcher shortcuts pick a tab by intent action; the bottom bar listener does not exist
        // yet, so onCreateOptionsMenu selects the tab again.
        if ("favorites" == intent.action) {
            fromShortcut = true
            binding.bottomNavigation.selectedItemId = R.id.nav_favorites
        } else if ("shoppingCart" == intent.action) {
            fromShortcut = true
            binding.bottomNavigation.selectedItemId = R.id.nav_shopping
        }


        handleOpenRecipeIntent(intent)

        // Offers a flexible in-app update only when one is available, flexible updates are
        // allowed, and the update has been known for at least 3 days; a null staleness counts as
        // -1 and is skipped. Request code 0 is used, and no result is handled in this activity.
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        val requestCode = 0
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            // Проверяем, есть ли доступное обновление
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
            ) {
                if ((appUpdateInfo.clientVersionStalenessDays() ?: -1) >= 3) {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, requestCode)
                }
            }
        }

        // Waits 2000 ms before the pay or rate prompt; by then the billing query started in
        // setupBilling may have set productsLoaded, which the pay prompt requires.
        Handler(Looper.getMainLooper()).postDelayed({ showPendingDialog() }, 2000)

        // Back press order: an open drawer is closed first, then any other tab returns to home,
        // and on home two presses within 2000 ms close the activity. Example: a press at t shows
        // the quit prompt, a press at t + 1500 finishes, and a press at t + 2500 prompts again.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (binding.slider != null) {

                        if (binding.slider.drawerLayout?.isOpen!!) {
                            binding.slider.drawerLayout?.closeDrawer(binding.slider)
                            return // Выходим, чтобы не закрыть активити
                        }
                }

                if (binding.bottomNavigation.selectedItemId != R.id.nav_home) {
                    binding.bottomNavigation.selectedItemId = R.id.nav_home
                } else {
                    if (lastBackTime + 2000 > System.currentTimeMillis()) {
                        supportFragmentManager.popBackStack()
                        finish()
                    } else {
                        showSnackbar(getString(R.string.quit_prompt))
                    }
                    lastBackTime = System.currentTimeMillis()
                }
            }
        })
    }

    /**
     * Receives results of purchase flows started by launchPurchase. Only an OK result with a
     * non-null list is handled: details are queried again, each purchase is acknowledged, and the
     * ad-removal product is granted or, when absent, the premium preference is cleared and noAds
     * reset. Canceled or failed results change nothing.
     */
    private val purchaseListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                queryProductDetails()
                for (purchase in purchases) {
                    acknowledgePurchase(purchase)
                }
                purchasesList = purchases

                var isRemoveAds = false

                // As in queryPurchases, only each purchase's first product id is compared with
                // productId.
                for (i in purchases.indices) {
                    if (TextUtils.equals(
                            productId,
                            purchasesList[i].products[0].toString()
                        )
                    ) {
                        onPremiumGranted()
                        isRemoveAds = true
                    }
                }
                if (!isRemoveAds) {
                    getSharedPreferences("premium", MODE_PRIVATE).edit {
                        putString("numbers", "")
                    }
                    ArrayStore.noAds = false
                }
            }
        }


    /**
     * Builds one drawer entry with the shared font, tint and selected color. The identifier is
     * set, but the click handlers in this class choose their action by list position, not by
     * identifier.
     */
    private fun drawerItem(name: Int, identifier: Long, icon: Int, iconColors: ColorStateList, typeface: Typeface?): PrimaryDrawerItem {
        return PrimaryDrawerItem().apply {
            nameRes = name
            this.identifier = identifier
            iconRes = icon
            isIconTinted = true
            iconColor = iconColors
            selectedColorInt = ContextCompat.getColor(this@HomeActivity, R.color.drawer_selected)
            isSelectable = false
            this.typeface = typeface
        }
    }

    /**
     * Popping the back stack is skipped once state is saved, because FragmentManager throws
     * IllegalStateException for that call after onSaveInstanceState. setDefaultNightMode then
     * applies the mode, and the value is stored so showThemeDialog can preselect it.
     */
    private fun setDarkTheme(mode: Int) {
        if (!supportFragmentManager.isStateSaved)
            supportFragmentManager.popBackStack(0, 0)
        AppCompatDelegate.setDefaultNightMode(mode)
        val prefs = getSharedPreferences("dark_theme", MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putInt("mode", mode)
        editor.apply()
    }

    /**
     * The flag is written before the locale change, which will restart activities. The splash
     * screen is then started with NEW_TASK and CLEAR_TOP and this activity finishes, so the app
     * starts again under the new locale.
     */
    private fun changeLanguage(language: String) {
        val editor = getSharedPreferences("settings", MODE_PRIVATE).edit()
        editor.putBoolean("needsToReloarDatabese", true)
        editor.apply()
        val locales = LocaleListCompat.forLanguageTags(language)
        AppCompatDelegate.setApplicationLocales(locales)
        ArrayStore.languageCode = language
        val intent = Intent(this, SplashScreenActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivitySafely(this, intent)
        finish()
    }

    /**
     * Public entry used to open a category list by number.
     */
    fun openCategory(category: Int) {
        val intent = Intent(this, CategoryActivity::class.java)
        intent.putExtra("num", category)
        startActivitySafely(this, intent)

    }

    /**
     * Public entry for opening the account screen.
     */
    fun openAccount() {
        val intent = Intent(this, AccountActivity::class.java)
        startActivitySafely(this, intent)

    }

    /**
     * Reuses the three-option radio layout for English, Russian and Ukrainian. The preselected
     * option comes from ArrayStore.languageCode, with several codes sharing the second option.
     */
    private fun showLanguageDialog() {
        val builder = MaterialAlertDialogBuilder(this)
        val binding = DialogRadioBinding.inflate(layoutInflater)
        val view = binding.root

        builder.setView(view)
        builder.setCancelable(true)
        val dialog = builder.create()

        binding.titleText.text=getString(R.string.which_language)
        binding.firstOption.text = getString(R.string.english)
        binding.secondOption.text = getString(R.string.russian)
        binding.thirdOption.text = getString(R.string.ukrainian)
        when (ArrayStore.languageCode) {
            "uk" -> binding.thirdOption.isChecked = true
            "ru", "kk", "az", "be", "ka", "ky", "hy" -> binding.secondOption.isChecked = true
            else -> binding.firstOption.isChecked = true
        }

        binding.cancelButton.setOnClickListener { v ->
            dialog.dismiss()
        }

        // Records the preselected button so OK with no change only closes the dialog. Example:
        // with code "kk" the second option is preselected, and pressing OK without changing it
        // keeps "kk" rather than switching to "ru".
        val checked = binding.radioGroup.checkedRadioButtonId
        binding.okButton.setOnClickListener { v ->
            // Проверка, выбрана ли радиокнопка
            if (binding.radioGroup.checkedRadioButtonId == checked) {
                dialog.dismiss()
            } else {
                // Если выбрана радиокнопка, обработайте выбор
                if (binding.thirdOption.isChecked) {
                    dialog.dismiss()
                    changeLanguage("uk")
                } else if (binding.secondOption.isChecked) {
                    dialog.dismiss()
                    changeLanguage("ru")
                } else if (binding.firstOption.isChecked) {
                    dialog.dismiss()
                    changeLanguage("en")
                }
            }
        }

        dialog.show()
    }

    /**
     * Maps the three radio options to light, dark and follow-system, preselecting the stored mode
     * or follow-system when none is stored; a stored value outside these three leaves every option
     * unchecked.
     */
    private fun showThemeDialog() {
        val builder = MaterialAlertDialogBuilder(this)
        val binding = DialogRadioBinding.inflate(layoutInflater)
        val view = binding.root

        builder.setView(view)
        builder.setCancelable(true)
        val dialog = builder.create()

        val prefs = getSharedPreferences("dark_theme", MODE_PRIVATE)
        val mode = if (prefs.contains("mode")) {
            prefs.getInt("mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        } else {
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM // Возвращаем значение по умолчанию
        }

        when (mode) {
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> binding.thirdOption.isChecked = true
            AppCompatDelegate.MODE_NIGHT_NO -> binding.firstOption.isChecked = true
            AppCompatDelegate.MODE_NIGHT_YES -> binding.secondOption.isChecked = true
        }

        binding.cancelButton.setOnClickListener { v ->
            dialog.dismiss()
        }

        binding.okButton.setOnClickListener { v ->
                if (binding.thirdOption.isChecked) {
                    dialog.dismiss()
                    setDarkTheme(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                } else if (binding.secondOption.isChecked) {
                    dialog.dismiss()
                    setDarkTheme(AppCompatDelegate.MODE_NIGHT_YES)
                } else if (binding.firstOption.isChecked) {
                    dialog.dismiss()
                    setDarkTheme(AppCompatDelegate.MODE_NIGHT_NO)
                }

        }

        dialog.show()
    }

    /**
     * Creates the MAX rewarded instance first, with this activity as its listener, and then tries
     * AdMob. An AdMob load shows at once through callShowReward; on failure, googleRewardedAd is
     * cleared and MAX loads, and onAdLoaded in this class shows that ad.
     */
    private fun loadRewardedAd() {
        rewardedAd = MaxRewardedAd.getInstance(getString(R.string.max_rewarded_id), this)
        rewardedAd.setListener(this)
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, getString(R.string.admob_rewarded_id), adRequest, object : RewardedAdLoadCallback() {
            // The parameter shadows the MAX rewardedAd field only inside this callback;
            // onAdFailedToLoad below uses the MAX field.
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                googleRewardedAd = rewardedAd
                callShowReward()
            }

            override fun onAdFailedToLoad(loadError: LoadAdError) {
                googleRewardedAd = null
                rewardedAd.loadAd()
            }
        })
    }

    /**
     * Tablet layout: the bottom bar is hidden and the drawer carries the tab entries as well.
     * Positions, dividers included, run from home at 0 to rate at 12, with dividers at 5 and 10;
     * the fragments are created once here and reused on every tap.
     */
    private fun setupDrawer() {

        val bundle = Bundle()
        bundle.putParcelable("recipe", selectedRecipe)
        bundle.putParcelableArrayList("listRandom", ArrayList(listRandom))
        // Sets the same arguments as showFragmentWithArgs, so the home fragment has them when a
        // tap shows it again.
        homeFragment!!.setArguments(bundle)

        val favoritesFragment = FavoritesFragment()
        val browseFragment = BrowseFragment()
        val shoppingFragment = ShoppingFragment()
        val accountFragment = AccountFragment()

        val typeface = ResourcesCompat.getFont(this, R.font.main_font)
        val iconColors = ColorStateList.valueOf(getColor(R.color.drawer_icon))

        binding.slider.setBackgroundColor(ContextCompat.getColor(this, R.color.drawer_background))
        binding.bottomNavigation.visibility = View.GONE

        val itemAdapter = binding.slider.itemAdapter


        itemAdapter.add(
            drawerItem(R.string.home, 1, R.drawable.ic_drawer_home, iconColors, typeface),
            drawerItem(R.string.favorites, 2, R.drawable.ic_drawer_favorites, iconColors, typeface),
            drawerItem(R.string.browse_menu, 3, R.drawable.ic_drawer_browse, iconColors, typeface),
            drawerItem(R.string.shopping_list, 4, R.drawable.ic_drawer_shopping, iconColors, typeface),
            drawerItem(R.string.profile, 5, R.drawable.ic_drawer_account, iconColors, typeface),
            DividerDrawerItem(),
            drawerItem(R.string.all_recipes, 6, R.drawable.ic_drawer_categories, iconColors, typeface),
            drawerItem(R.string.text_to_remove, 7, R.drawable.ic_drawerp, iconColors, typeface),
            drawerItem(R.string.theme, 8, R.drawable.ic_drawer_theme, iconColors, typeface),
            drawerItem(R.string.which_language, 9, R.drawable.ic_drawerlanguage, iconColors, typeface),
            DividerDrawerItem(),
            drawerItem(R.string.invite, 10, R.drawable.ic_drawerinvite, iconColors, typeface),
            drawerItem(R.string.rate, 11, R.drawable.ic_drawerr, iconColors, typeface),
        )

        binding.slider.onDrawerItemClickListener = { view, item, position ->
            when (position) {
                0 -> {
                    showFragment(homeFragment!!)
                    binding.toolbar.title = getString(R.string.home)
                    // shareShopping is assigned in onCreateOptionsMenu, so these handlers rely on
                    // the menu existing before the first drawer tap.
                    shareShopping.isVisible = false
                }

                1 -> {
                    showFragment(favoritesFragment)
                    appBar!!.setExpanded(true, false)
                    binding.toolbar.title = getString(R.string.favorites)
                    shareShopping.isVisible = false
                }

                2 -> {
                    showFragment(browseFragment)
                    appBar!!.setExpanded(true, false)
                    binding.toolbar.title = getString(R.string.browse)
                    shareShopping.isVisible = false
                }

                3 -> {
                    showFragment(shoppingFragment)
                    appBar!!.setExpanded(true, false)
                    binding.toolbar.title = getString(R.string.shopping_list)
                    shareShopping.isVisible = true
                }

                4 -> {
                    showFragment(accountFragment)
                    appBar!!.setExpanded(true, false)
                    // The title depends on the sign-in state at the moment of the tap.
                    if (mAuth.currentUser == null) {
                        binding.toolbar.title = getString(R.string.sign_in)
                    } else
                        binding.toolbar.title = getString(R.string.profile)
                    shareShopping.isVisible = false
                }

                6 -> {
                    val category = Intent(this, CategoryActivity::class.java)
                    category.putExtra("num", 9999)
                    startActivitySafely(this, category)
                    appBar!!.setExpanded(false, false)
                }

                7 -> if (AppUtils.isOnline(this)) {
                    showPremiumDialog()
                } else showSnackbar(getString(R.string.no_inter))

                8 -> showThemeDialog()

                9 -> showLanguageDialog()

                11 -> if (AppUtils.isOnline(this)) {
                    shareApp()
                } else showSnackbar(getString(R.string.no_inter))

                12 -> if (AppUtils.isOnline(this)) {
                    try {
                        startActivitySafely(this, Intent(
                            Intent.ACTION_VIEW,
                            "market://details?id=$packageName".toUri()
                        ))
                    } catch (anfe: ActivityNotFoundException) {
                        startActivitySafely(this, Intent(
                            Intent.ACTION_VIEW,
                            "http://play.google.com/store/apps/details?id=$packageName".toUri()
                        ))
                    }
                } else showSnackbar(getString(R.string.no_inter))

                else -> {}
            }
            false
        }

        binding.slider.setSelection(-1L)
    }

    /**
     * Replaces the container content without adding to the back stack, so back navigation between
     * tabs is handled by the back callback in onCreate. commit() throws if it runs after the state
     * has been saved.
     */
    private fun showFragment(fragment: Fragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(binding.fragmentContainer.id, fragment).commit()
    }

    /**
     * Extended drawer handler; positions follow setupExtendedDrawerItems, where the menu entry at
     * position 2 moves every later case up by one compared with the basic drawer, with dividers at
     * 8 and 11.
     */
    private fun onExtendedDrawerItemSelected(
        view: View?, item: IDrawerItem<*>,
        pos: Int
    ): Boolean {
        when (pos) {
            0 -> if (AppUtils.isOnline(this)) {
                if (currentUser != null) {
                    sendNewRecipe()
                } else {
                    binding.bottomNavigation.selectedItemId = R.id.nav_account
                }
            } else showSnackbar(getString(R.string.no_inter))

            1 -> {
                val category = Intent(this, CategoryActivity::class.java)
                category.putExtra("num", 9999)
                startActivitySafely(this, category)
                appBar!!.setExpanded(false, false)
            }

            2 -> startActivitySafely(this, Intent(this, MenuActivity::class.java))

            3 -> if(AppUtils.isOnline(this)) {
                showPremiumDialog()
            } else showSnackbar(getString(R.string.no_inter))

            4 -> showThemeDialog()

            5 -> showLanguageDialog()

            6 -> showFontScaleDialog()

            7 -> openNotificationSettings()

            9 -> if(AppUtils.isOnline(this)){shareApp()}else showSnackbar(getString(R.string.no_inter))

            10 -> if(AppUtils.isOnline(this)){
                try {
                    startActivitySafely(this, Intent(
                        Intent.ACTION_VIEW,
                        "market://details?id=$packageName".toUri()
                    ))
                } catch (anfe: ActivityNotFoundException) {
                    startActivitySafely(this, Intent(
                        Intent.ACTION_VIEW,
                        "http://play.google.com/store/apps/details?id=$packageName".toUri()
                    ))
                }
            }else showSnackbar(getString(R.string.no_inter))

            12 -> if (AppUtils.isOnline(this)) {
                try {
                    startActivitySafely(this, Intent(
                        Intent.ACTION_VIEW,
                        "https://play.google.com/store/apps/dev?id=1234567890123456789".toUri()
                    ))
                } catch (anfe: ActivityNotFoundException) {
                    startActivitySafely(this, Intent(
                        Intent.ACTION_VIEW,
                        "https://play.google.com/store/apps/dev?id=1234567890123456789".toUri()
                    ))
                }
                Analytics.log("all_our_apps", "app", "all_our_apps")
            } else showSnackbar(getString(R.string.no_inter))

            13 -> if (AppUtils.isOnline(this)) {
                contactUs()
            } else showSnackbar(getString(R.string.no_inter))

            else -> {}
        }
        return false
    }

    /**
     * Same as setupBasicDrawerItems with a menu entry added at position 2; a change to either list
     * needs the matching position change in its own handler.
     */
    private fun setupExtendedDrawerItems() {
        val typeface = ResourcesCompat.getFont(this, R.font.main_font)

        val iconColors = ColorStateList.valueOf(getColor(R.color.drawer_icon))
        binding.slider.setBackgroundColor(ContextCompat.getColor(this, R.color.drawer_background))
        binding.slider.isVerticalScrollBarEnabled = false
        binding.slider.tintStatusBar = false
        binding.slider.tintNavigationBar = false

        val itemAdapter = binding.slider.itemAdapter


            itemAdapter.add(
                drawerItem(R.string.send_recipe, 1, R.drawable.ic_drawer_send, iconColors, typeface),
                drawerItem(R.string.all_recipes, 2, R.drawable.ic_drawer_categories, iconColors, typeface),
                drawerItem(R.string.menu, 3, R.drawable.ic_drawer_menu, iconColors, typeface),
                drawerItem(R.string.text_to_remove, 4, R.drawable.ic_drawerp, iconColors, typeface),
                drawerItem(R.string.theme, 5, R.drawable.ic_drawer_theme, iconColors, typeface),
                drawerItem(R.string.which_language, 6, R.drawable.ic_drawerlanguage, iconColors, typeface),
                drawerItem(R.string.font_size, 7, R.drawable.ic_drawer_font, iconColors, typeface),
                drawerItem(R.string.notifications, 8, R.drawable.ic_drawer_notifications, iconColors, typeface),
                DividerDrawerItem(),
                drawerItem(R.string.invite, 9, R.drawable.ic_drawerinvite, iconColors, typeface),
                drawerItem(R.string.rate, 10, R.drawable.ic_drawerr, iconColors, typeface),
                DividerDrawerItem(),
                drawerItem(R.string.our_apps, 11, R.drawable.ic_drawer_apps, iconColors, typeface),
                drawerItem(R.string.contact_us, 12, R.drawable.ic_drawer_contact, iconColors, typeface),
            )
            if (ArrayStore.languageCode == "ru" || ArrayStore.languageCode == "kk" || ArrayStore.languageCode == "az" || ArrayStore.languageCode== "be" || ArrayStore.languageCode== "ka" || ArrayStore.languageCode== "ky" || ArrayStore.languageCode == "hy") {
                val footerBinding = ViewFooterBinding.inflate(layoutInflater)
                val footerView = footerBinding.root
                footerBinding.telegramButton.setOnClickListener {
                    val telegramIntent = Intent(Intent.ACTION_VIEW, "https://t.me/samplechannel".toUri()).setPackage("org.telegram.messenger")
                    try {
                        startActivitySafely(this, telegramIntent)
                    } catch (ex: ActivityNotFoundException) {
                        // Telegram not installed, open in browser instead
                        val browserIntent = Intent(Intent.ACTION_VIEW, "https://t.me/samplechannel".toUri())
                        startActivitySafely(this, browserIntent)
                    }
                }

                footerBinding.whatsappButton.setOnClickListener {
                    val whatsappIntent = Intent(Intent.ACTION_VIEW, "https://whatsapp.com/channel/EXAMPLECHANNELID".toUri()).setPackage("com.whatsapp")
                    try {
                        startActivitySafely(this, whatsappIntent)
                    } catch (ex: ActivityNotFoundException) {
                        // WhatsApp not installed, open in browser instead
                        val browserIntent = Intent(Intent.ACTION_VIEW, "https://whatsapp.com/channel/EXAMPLECHANNELID".toUri())
                        startActivitySafely(this, browserIntent)
                    }
                }

                // Set the footer view
                binding.slider.footerView = footerView
            }

        binding.slider.onDrawerItemClickListener = { view, item, position ->
                onExtendedDrawerItemSelected(view, item, position)
        }

        binding.slider.setSelection(-1L)

}

    /**
     * The action and extra strings equal the values of Settings.ACTION_APP_NOTIFICATION_SETTINGS
     * and Settings.EXTRA_APP_PACKAGE, used from API 26 (O); older versions open the app details
     * screen through a package: URI.
     */
    private fun openNotificationSettings() {
        val intent: Intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
        } else {
            intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.data = Uri.parse("package:$packageName")
        }
        startActivitySafely(this, intent)
    }

    /**
     * The subject is put both in the encoded mailto URI and as EXTRA_SUBJECT, so mail apps that
     * read only one of them still get it.
     */
    private fun contactUs() {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:support@mail.example?subject=" + Uri.encode(getText(R.string.feedback_subject).toString()))
        intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.feedback_subject))
        try {
            startActivitySafely(this, Intent.createChooser(intent, getText(R.string.send_email)))
        } catch (ex: ActivityNotFoundException) {
            showSnackbar("There are no email clients installed.")
        }
    }

    /**
     * Only prepares auth; onStart adds mAuthListener and onStop removes it, so onCreate must call
     * this before onStart runs. For a signed-in user the Favorites entry under their uid is kept
     * synced, and every change rewrites the local list of keys.
     */
    private fun setupAuth() {
        mAuth = FirebaseAuth.getInstance()
        val preferences = getSharedPreferences("myfavoritesnew", MODE_PRIVATE)
        val reference = FirebaseDatabase.getInstance().reference
        mAuthListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            currentUser = firebaseAuth.currentUser
            if (currentUser != null) {
                val favoritesRef = reference.child("Favorites").child(currentUser!!.uid)
                favoritesRef.keepSynced(true)
                val listener: ValueEventListener = object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // Only the child keys are used. Example: children "12" and "40" are stored
                        // as "12 40", in HashSet order, which is unspecified.
                        val favoriteKeys = HashSet<String>()
                        for (s in dataSnapshot.children) {
                            favoriteKeys.add(s.key!!)
                        }
                        val edt = preferences.edit()
                        edt.putString("numbers", favoriteKeys.joinToString(" "))
                        edt.apply()
                    }

                    // Cancellation is ignored and leaves the last stored list in place.
                    override fun onCancelled(databaseError: DatabaseError) {}
                }
                // The pair is replaced on each signed-in callback; onStop detaches only the most
                // recent listener.
                favoritesSync = favoritesRef to favoritesRef.addValueEventListener(listener)
            }
        }
    }

     /**
      * Public entry that opens a recipe screen, passing the Recipe object under the "numRecipe"
      * key.
      */
     fun openRecipe(recipe: Recipe) {
        val intent = Intent(this, RecipeActivity::class.java)
        intent.putExtra("numRecipe", recipe)
        startActivitySafely(this, intent)
    }

    /**
     * Public entry that opens search, with the query passed under the "numCategory" key.
     */
    fun openSearch(query: String) {
        val intent = Intent(this, SearchActivity::class.java)
        intent.putExtra("numCategory", query)
        startActivitySafely(this, intent)
    }

    /**
     * Installs the bottom bar listener; it is called from onCreateOptionsMenu, so it exists only
     * after the menu has been inflated. The four non-home fragments are created once here and
     * reused on every tab switch.
     */
    private fun setupBottomNav() {

        // Подготавливаем фрагменты
        val favoritesFragment = FavoritesFragment()
        val browseFragment = BrowseFragment()
        val shoppingFragment = ShoppingFragment()
        val accountFragment = AccountFragment()

        // Removing the previous favorites listener first keeps at most one attached, whichever tab
        // is chosen.
        binding.bottomNavigation.setOnItemSelectedListener { menuItem ->
            appBar?.removeOnOffsetChangedListener(favoritesOffsetListener)
            when (menuItem.itemId) {
                R.id.nav_home -> {
                    val params = binding.toolbarLayout.layoutParams as AppBarLayout.LayoutParams
                    params.scrollFlags =
                        AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                    binding.toolbarLayout.layoutParams = params
                    showFragment(homeFragment!!)
                    binding.toolbar.title = getString(R.string.home)
                    shareShopping.isVisible = false
                }
                R.id.nav_favorites -> {
                    showFragment(favoritesFragment)
                    if (appBar == null) {
                        appBar = binding.appBarLayout
                    }
                    // Below 33 (TIRAMISU) a fully collapsed bar gets the background color, from 33
                    // the bar is transparent, and the light-icons flag is changed only below 31
                    // (S). Example: range 200 and offset -195 reach the 190 threshold at a ratio
                    // of 0.975, giving the status_bar color; offset -200 gives a ratio of 1.0.
                    appBar!!.addOnOffsetChangedListener(@SuppressLint("RestrictedApi") object : AppBarLayout.OnOffsetChangedListener {
                        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                            // Получаем общую высоту AppBarLayout и высоту Toolbar
                            val totalScrollRange = appBarLayout.totalScrollRange
                            val collapsedThreshold = 10 // Порог для определения, свернут ли Toolbar

                            if (abs(verticalOffset) >= totalScrollRange - collapsedThreshold) {
                                // AppBarLayout свернут
                                val color =
                                    if (abs(verticalOffset) / totalScrollRange.toFloat() < 0.999) {
                                        ContextCompat.getColor(this@HomeActivity, R.color.status_bar)
                                    } else {
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                                            ContextCompat.getColor(this@HomeActivity, R.color.background)
                                        } else
                                            0
                                    }
                                if (window.statusBarColor != color) {
                                    window.statusBarColor = color
                                    val windowInsetsController = WindowInsetsControllerCompat(
                                        window,
                                        window.decorView
                                    )
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                        windowInsetsController.isAppearanceLightStatusBars =
                                            false
                                    }
                                }
                            } else {
                                // AppBarLayout развернут
                                val color =
                                    ContextCompat.getColor(this@HomeActivity, R.color.status_bar)
                                if (window.statusBarColor != color) {
                                    window.statusBarColor = color
                                    val windowInsetsController = WindowInsetsControllerCompat(
                                        window,
                                        window.decorView
                                    )
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                        windowInsetsController.isAppearanceLightStatusBars =
                                            true
                                    }
                                }
                            }
                        }
                    }.also { favoritesOffsetListener = it })
                    appBar!!.setExpanded(true, false)
                    binding.toolbar.title = getString(R.string.favorites)
                    shareShopping.isVisible = false
                }
                R.id.nav_browse -> {
                    showFragment(browseFragment)
                    if (appBar == null) {
                        appBar = binding.appBarLayout
                    }
                    appBar!!.setExpanded(true, false)
                    val params = binding.toolbarLayout.layoutParams as AppBarLayout.LayoutParams
                    params.scrollFlags =
                        AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                    binding.toolbarLayout.layoutParams = params
                    binding.toolbar.title = getString(R.string.browse)
                    shareShopping.isVisible = false
                }
                R.id.nav_shopping -> {
                    showFragment(shoppingFragment)
                    if (appBar == null) {
                        appBar = binding.appBarLayout
                    }
                    appBar!!.setExpanded(true, false)
                    val params = binding.toolbarLayout.layoutParams as AppBarLayout.LayoutParams
                    params.scrollFlags =
                        AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                    binding.toolbarLayout.layoutParams = params
                binding.toolbar.title = getString(R.string.shopping_list)
                shareShopping.isVisible = true
                }
                R.id.nav_account -> {
                    if (appBar == null) {
                        appBar = binding.appBarLayout
                    }
                    appBar!!.setExpanded(true, false)
                    val params = binding.toolbarLayout.layoutParams as AppBarLayout.LayoutParams
                    params.scrollFlags =
                        AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                    binding.toolbarLayout.layoutParams = params
                    // A fresh FirebaseAuth instance is read, and the title depends on whether a
                    // user is signed in at the moment of the tap.
                    mAuth = FirebaseAuth.getInstance()
                    showFragment(accountFragment)
                    if (mAuth.currentUser == null) {
                        binding.toolbar.title = getString(R.string.sign_in)
                    } else
                        binding.toolbar.title = getString(R.string.profile)
                    shareShopping.isVisible = false
                }
                else -> return@setOnItemSelectedListener false
            }
            // Returning true marks the item as selected; unknown ids return false and leave the
            // selection unchanged.
            return@setOnItemSelectedListener true
        }
    }

    /**
     * Opens a recipe named by the "numOpenRecipe" string extra, from onCreate or onNewIntent; an
     * empty or absent id does nothing. The first character is replaced by language group. Example:
     * "312" becomes "012" for "ru" and "512" for "en".
     */
    private fun handleOpenRecipeIntent(intent: Intent) {
        var numRecipe = ""
        if (intent.getStringExtra("numOpenRecipe") != null) {
            numRecipe = intent.getStringExtra("numOpenRecipe")!!
        }

        if(numRecipe.isNotEmpty()){
            if(listOf("ru", "uk", "kk", "az", "be", "ka", "ky", "hy").contains(ArrayStore.languageCode)){
                numRecipe = numRecipe.replaceRange(0, 1, "0").toString()
            }else{
                numRecipe = numRecipe.replaceRange(0, 1, "5").toString()
            }

            // Stores one less than the remote config value. Example: 4 is stored as 3 under
            // "numbers" in the "openstointerstitial" preferences.
            var number = Firebase.remoteConfig.getLong("numbersOfRecipesToInterstitial").toInt()
            number--
            val edit = getSharedPreferences("openstointerstitial", MODE_PRIVATE).edit()
            edit.putInt("numbers", number)
            edit.apply()
            // OpenRecipeHelper is constructed in lifecycleScope with the adjusted id, so it
            // belongs to this activity's lifecycle.
            lifecycleScope.launch {
                OpenRecipeHelper(
                    context = this@HomeActivity,
                    recipeId = numRecipe
                )
            }
        }
    }


    /**
     * Lets a delivered intent open a recipe when this activity receives a new intent instead of
     * being created again.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleOpenRecipeIntent(intent)
    }

    /**
     * Removing both existing banners first keeps repeated calls from stacking views, and nothing
     * is added when ads are off. The new banner gets a generated id, which ConstraintSet needs, is
     * pinned to the parent's bottom, left and right, and stays GONE until placeBannerView shows
     * it.
     */
    private fun loadGoogleBanner() {
        binding.contentLayout.removeView(adView)
        binding.contentLayout.removeView(maxBannerAd)
        adView = null
        maxBannerAd = null
        if (ArrayStore.noAds) {
            return
        }
        val view = AdView(this)
        view.id = View.generateViewId()
        view.adUnitId = getString(R.string.admob_banner_id)
        view.visibility = View.GONE
        adView = view
        view.setAdSize(getAdSize())
        binding.contentLayout.addView(adView)
        val set = ConstraintSet()
        set.clone(binding.contentLayout)
        set.connect(adView!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
        set.connect(adView!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
        set.connect(adView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)
        set.applyTo(binding.contentLayout)
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
        adView!!.adListener = object : AdListener() {
            // A failed AdMob banner hands over to the MAX banner.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                adView = null
                loadMaxBanner()
            }

            override fun onAdLoaded() {
                // The height comes from the adaptive size chosen in getAdSize, in pixels for this
                // screen.
                bannerHeight = adView!!.adSize!!.getHeightInPixels(this@HomeActivity)
                placeBannerView(adView!!, bannerHeight)
            }
        }
    }

    /**
     * Fallback banner. Its adaptive height in dp is turned into pixels. Example: 50 dp at density
     * 3 gives 150 px; it is then laid out like the AdMob banner and shown only after it loads.
     */
    private fun loadMaxBanner() {
        val view = MaxAdView(getString(R.string.max_banner_id), this)
        view.id = View.generateViewId()
        view.setExtraParameter("adaptive_banner", "true")
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.background))
        view.visibility = View.GONE
        maxBannerAd = view
        val height = MaxAdFormat.BANNER.getAdaptiveSize(this).height
        val heightPx = AppLovinSdkUtils.dpToPx(this, height)
        maxBannerAd?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx)
        binding.contentLayout.addView(maxBannerAd)
        val set = ConstraintSet()
        set.clone(binding.contentLayout)
        set.connect(maxBannerAd!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
        set.connect(maxBannerAd!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
        set.connect(maxBannerAd!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)
        set.applyTo(binding.contentLayout)
        maxBannerAd!!.loadAd()
        maxBannerAd!!.setListener(object : MaxAdViewAdListener {

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                // A failed load retries at once, without the delay used for rewarded ads.
                maxBannerAd!!.loadAd()
            }

            override fun onAdLoaded(maxAd: MaxAd) {
                bannerHeight = heightPx
                placeBannerView(maxBannerAd!!, bannerHeight)
            }

            override fun onAdClicked(maxAd: MaxAd) {}

            override fun onAdCollapsed(maxAd: MaxAd) {}

            override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {}

            override fun onAdDisplayed(maxAd: MaxAd) {}

            override fun onAdExpanded(maxAd: MaxAd) {}

            override fun onAdHidden(maxAd: MaxAd) {}
        })
    }

    /**
     * Starts both ad SDKs on a background dispatcher with muted or low-volume ads, then returns to
     * the main thread for the banner and the purchase check. That main-thread step cannot run
     * before onCreate returns, so billingClient, set by setupBilling later in the same onCreate,
     * is ready for queryPurchases.
     */
    private fun initAds(){
        lifecycleScope.launch(Dispatchers.Default) {
            val initConfig = AppLovinSdkInitializationConfiguration.builder(
                getString(R.string.applovin_sdk_key),
                this@HomeActivity
            ).setMediationProvider("max").build()
            val sdk = AppLovinSdk.getInstance(this@HomeActivity)
            sdk.settings.setMuted(true)
            sdk.initialize(initConfig) { _ ->
                Log.d("HomeActivity", "AppLovin SDK initialized")
            }
            MobileAds.initialize(this@HomeActivity) {
                MobileAds.setAppVolume(0.1f)
            }
            withContext(Dispatchers.Main) {
                loadGoogleBanner()
                queryPurchases()
            }
        }
    }

    /**
     * Offers ad removal by purchase or by rewarded ad. Without loaded products only the reward
     * choice stays, preselected; the reward path is skipped with a snackbar when ads are already
     * off.
     */
    private fun showPremiumDialog() {
        val builder = MaterialAlertDialogBuilder(this)
        val binding = DialogPremiumBinding.inflate(layoutInflater)
        val view = binding.root
        builder.setView(view)
        builder.setCancelable(true)
        val dialog = builder.create()

        if(!productsLoaded){
            binding.purchaseOption.visibility = View.GONE
            binding.rewardOption.isChecked = true
        }

        binding.cancelButton.setOnClickListener { v ->
            dialog.dismiss()
        }

        binding.okButton.setOnClickListener { v ->
            if (binding.purchaseOption.isChecked) {
                launchPurchase(productId)
                dialog.dismiss()
            } else {
                if (!ArrayStore.noAds) {
                    loadRewardedAd()
                } else {
                    showSnackbar(getString(R.string.ads_already_disabled))
                }
                dialog.dismiss()
            }
        }

        dialog.show()
    }


    /**
     * AdMob expects the width in dp. Example: 1080 px at density 2.625 gives 411 dp. From API 30
     * (R) the current window width is used instead of the display width.
     */
    private fun getAdSize(): AdSize {
        val displayMetrics = resources.displayMetrics
        val widthPx = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            windowManager.currentWindowMetrics.bounds.width()
        } else {
            displayMetrics.widthPixels
        }
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (widthPx / displayMetrics.density).toInt())
    }

    /**
     * Pauses the AdMob banner and stops MAX auto refresh while the activity is not in front;
     * onResume below undoes both.
     */
    override fun onPause() {
        adView?.pause()
        maxBannerAd?.stopAutoRefresh()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
        maxBannerAd?.startAutoRefresh()
    }

    /**
     * endConnection uses the lateinit client, so it relies on onCreate having run setupBilling.
     */
    override fun onDestroy() {
        billingClient.endConnection()
        adView?.destroy()
        maxBannerAd?.destroy()
        super.onDestroy()
    }


    /**
     * shouldAskPay runs first and resets its own counter when it returns true, even if
     * productsLoaded then blocks the dialog; the rate prompt is considered only when the pay
     * prompt is not shown.
     */
    private fun showPendingDialog() {
        if (shouldAskPay() && productsLoaded) {
            showPayDialog()
        } else if (shouldAskRate()) {
            requestReview()
        }
    }

    private fun requestReview() {
        startInAppReview()
    }

    /**
     * Runs the Play in-app review flow. Its completion does not tell whether a review card was
     * shown, so the event is logged whenever the flow finishes.
     */
    private fun startInAppReview() {
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val flow = manager.launchReviewFlow(this, task.result)
                flow.addOnCompleteListener {
                    Analytics.log("rate_app", "app", "rate_app")
                }
            }
        }
    }


    /**
     * Assigned in onCreateOptionsMenu and visible only on the shopping tab; handlers that run
     * before the menu exists would throw on this lateinit property.
     */
    lateinit var shareShopping : MenuItem

    /**
     * Public and nullable; onCreate sets it, and the tab handlers set it again when they find it
     * null.
     */
    var appBar: AppBarLayout? = null

    companion object{

        /**
         * A null intent is ignored. Otherwise startActivity is called directly, so
         * ActivityNotFoundException reaches the caller, which is why callers wrap it in try/catch.
         */
        @JvmStatic
        fun startActivitySafely(context: Context, intent:Intent?){
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) return
            context.startActivity(intent)
        }
    }

    /**
     * The saved tab id becomes selectedNavItem in the next onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("selected", binding.bottomNavigation.selectedItemId)
    }

    /**
     * MAX rewarded load: the retry count is reset and the ad is shown at once, since it is loaded
     * only when the user asked for it.
     */
    override fun onAdLoaded(maxAd: MaxAd) {
        retryCount = 0.0
        rewardedAd.showAd()
    }

    /**
     * A display failure loads again, and the next load shows through onAdLoaded.
     */
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        rewardedAd.loadAd()
    }

    override fun onAdDisplayed(ad: MaxAd) {}

    override fun onAdClicked(ad: MaxAd) {}

    override fun onAdHidden(ad: MaxAd) {}

    /**
     * Exponential backoff: the nth failure waits 2^n seconds, capped at 2^6. Example: 2 s, 4 s, 8
     * s, and 64 s from the sixth failure on.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        retryCount += 1
        val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, retryCount)).toLong())
        Handler(Looper.getMainLooper()).postDelayed({ rewardedAd.loadAd() }, delayMillis)
    }


    /**
     * Firebase calls an auth listener once when it is added, with the current user, so the
     * favorites sync starts here for a user who is already signed in.
     */
    override fun onStart() {
        super.onStart()

        if (ArrayStore.database == null) {
            ArrayStore.database = RecipeDatabase.getInstance(this)
        }
        mAuth.addAuthStateListener(mAuthListener)

    }

    /**
     * Stops listening while the activity is hidden; the pair stays stored, and the next onStart
     * adds the listener again through the auth callback.
     */
    override fun onStop() {
        super.onStop()
        mAuth.removeAuthStateListener(mAuthListener)
        favoritesSync?.let { (ref, listener) -> ref.removeEventListener(listener) }
    }

    /**
     * Runs before onCreate, so a scale saved by showFontScaleDialog takes effect after recreate();
     * a scale of 0 or below keeps the base context unchanged.
     */
    override fun attachBaseContext(newBase: Context?) {
        if (ArrayStore.fontScale > 0){
        val configuration = newBase?.resources?.configuration
            if (configuration != null) {
                configuration.fontScale = ArrayStore.fontScale
                val modifiedContext = newBase!!.createConfigurationContext(configuration)
                super.attachBaseContext(modifiedContext)
            } else {
                super.attachBaseContext(newBase)
            }

    }else
        super.attachBaseContext(newBase)

    }

    /**
     * Also installs the bottom bar listener, so shareShopping is assigned before any tab handler
     * uses it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home_menu, menu)
        shareShopping = menu.findItem(R.id.action_share_shopping)
        shareShopping.isVisible = false
        setupBottomNav()
        // A launcher shortcut or a restored tab was selected in onCreate, before this listener existed: select it again to show it.
        if (fromShortcut || selectedNavItem != -1) {
            fromShortcut = false
            selectedNavItem = -1
            binding.bottomNavigation.selectedItemId = binding.bottomNavigation.selectedItemId
        }
        return true
    }


    /**
     * Grants through callShowReward; when googleRewardedAd is null, its else branch applies the
     * reward without showing another ad.
     */
    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        retryCount += 1
        callShowReward()
    }

}
