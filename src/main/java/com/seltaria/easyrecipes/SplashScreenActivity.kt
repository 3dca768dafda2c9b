/*
 * Shows a splash animation while it picks the recipe of the day, keeps a local recipe database
 * file current from Firebase Storage and then opens HomeActivity. Launch counters and times for
 * prompts are stored in SharedPreferences, and a recipe id can arrive from launch extras, a VIEW
 * intent or a dynamic link. On a new day, random recipe indexes are read from the Realtime
 * Database until one passes a marks test or the attempts run out. The chosen index and day stamp
 * are saved, the database file is checked against its remote copy, and every path ends in
 * loadRecipesAndNavigate. That method runs once per activity because of a flag, and a 10-second
 * timer also calls it if the other paths stall.
 */
package com.seltaria.easyrecipes

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.ktx.Firebase
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.ktx.storage
import com.seltaria.easyrecipes.data.local.RecipeDatabase
import core.Notifier
import core.RecipeSync
import model.Recipe
import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashScreenActivity : AppCompatActivity() {

    //Firebase references
    private val databaseRef: FirebaseDatabase by lazy { FirebaseDatabase.getInstance() }
    private val storageRef: FirebaseStorage by lazy { Firebase.storage }
    private val remoteConfig: FirebaseRemoteConfig by lazy { Firebase.remoteConfig }
    /**
     * Runs its posts on the main thread, so the fallback timer touches views and state on the same
     * thread as the lifecycle callbacks.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val prefsName = "dayrecipe"
    /**
     * Holds the last day stamp and recipe index under timeKey and recipeKey, so later launches on
     * the same day reuse the index.
     */
    private val prefs by lazy {
        getSharedPreferences(prefsName, MODE_PRIVATE)
    }

    private var recipeId = ""
    /**
     * Starts true, is replaced by the stored settings flag before any load, and is set true again
     * after a fresh database download.
     */
    private var needsToReloadDatabase  = true
    /**
     * Lets loadRecipesAndNavigate run once, though the timer, download callbacks and offline paths
     * may all call it.
     */
    private var loadStarted = false
    private var recipeIndex = 51
    /**
     * Counts marks reads in this launch; triggerStartupDecision stops reading once it reaches 30.
     */
    private var attemptCount = 0
    private var timeKey = "time"
    private var recipeKey = "recipe"

    /**
     * With a positive stored font scale, the context is rebuilt with that scale before the
     * activity uses it; otherwise the base context is passed on unchanged.
     */
    override fun attachBaseContext(newBase: Context?) {
        val fontScale = ArrayStore.fontScale
        if (fontScale > 0) {
            val configuration = newBase?.resources?.configuration
            if (configuration != null) {
                configuration.fontScale = fontScale
                val context = newBase!!.createConfigurationContext(configuration)
                super.attachBaseContext(context)
                return
            }
        }
        super.attachBaseContext(newBase)
    }

    //Lifecycle & Initialization
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // Draw content behind the system bars
        WindowCompat.setDecorFitsSystemWindows(window, false)

        setContentView(R.layout.splash_screen)

        val mainLayout = findViewById<ConstraintLayout>(R.id.container_layout)
        // The bottom step runs after the top step and reads view.paddingTop, so the status bar
        // padding set first is kept.
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout) { v, insets -> applyBottomInsets(v, applyTopInsets(v, insets))}

        // Extras are read before the VIEW intent is parsed, so a deep link's id replaces an "r"
        // extra.
        readIntentExtras()
        parseDeepLink(intent)
        startSplashSequence()

        // fallback to prevent hanging (in ms)
        handler.postDelayed({
            loadRecipesAndNavigate()
        }, 10000)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        parseDeepLink(intent)
    }

    /**
     * Sets the top padding and clears the other three sides, which is why it must run before
     * applyBottomInsets.
     */
    private fun applyTopInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
        // Apply top padding so content start below the status bar
        view.setPadding(0, statusInsets.top, 0, 0)
        return insets
    }

    private fun applyBottomInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        // Apply bottom padding so content ends above the navigation bar
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, navInsets.bottom)
        return insets
    }

    //Entry point for splash initialization
    private fun startSplashSequence() {

        lifecycleScope.launch {

            val animationView = findViewById<LottieAnimationView>(R.id.splash_animation)

            animationView.playAnimation()

            checkDynamicLink()

            setupRemoteConfig()

            triggerRatePrompt()

            triggerPayPrompt()

            triggerNotificationPrompt()

            // Needs to be read before any path reaches loadRecipesAndNavigate, which decides from
            // it whether to sync.
            needsToReloadDatabase = checkNeedDatabaseReload()

            // The keys must be replaced before triggerStartupDecision, as isNewDay and the saved
            // index read prefs through them.
            recipeKey = getString(R.string.pref_recipe_key)
            timeKey = getString(R.string.pref_time_key)

            withContext(Dispatchers.Main) {
                triggerStartupDecision()
            }
        }
    }

    private fun triggerPayPrompt() {

        var starts = 0
        var days = ""

        val payPref = getSharedPreferences("isAskPay", MODE_PRIVATE)
        if (payPref.contains("starts"))
            starts = payPref.getInt("starts", 0)

        if (payPref.contains("days"))
            days = payPref.getString("days", "")!!
        else {
            // Stores a time five days after the first launch, kept unchanged on later launches,
            // while starts rises by one on each launch.
            val timeTo = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(5)
            days = timeTo.toString()
        }

        starts++
        val editor = payPref.edit()
        editor.putString("days", days)
        editor.putInt("starts", starts)
        editor.apply()

    }

    private fun triggerNotificationPrompt() {
        // When nothing is stored, starts is 1 and 2 is saved, so the first launch stores 2, not 1
        // as the rate and pay counters do.
        var starts = 1
        val pref = getSharedPreferences("isAskNotification", MODE_PRIVATE)

        if (pref.contains("starts")) {
            starts = pref.getInt("starts", 0)
        }

        val editor = pref.edit()
        editor.putInt("starts", (starts + 1))
        editor.apply()
    }

    private fun checkNeedDatabaseReload(): Boolean {
        val pref = getSharedPreferences("settings", MODE_PRIVATE)
        // Defaults to true so the first launch syncs; loadRecipesAndNavigate writes false after a
        // sync.
        return pref.getBoolean("needsToReloarDatabese", true)
    }

    private fun triggerStartupDecision() {

        if (isNewDay()) {
            // A rejected recipe brings the listener back here, and the day stamp is only saved in
            // downloadDatabaseIfNeeded, so each retry still sees a new day; counts 1 to 29 read
            // marks and the 30th goes on to download, as does going offline.
            attemptCount++
            if (AppUtils.isOnline(this) && attemptCount < 30) {
                fetchRecipeMarks()
            } else {
                downloadDatabaseIfNeeded()
            }
        } else {
            // Reuses the index saved earlier today, or 50 if none was stored.
            recipeIndex = prefs.getInt(recipeKey, 50)
            downloadDatabaseIfNeeded()
        }
    }

    ///////////////////////////////
    //CALLED BY triggerStartupDecision
    private fun fetchRecipeMarks() {
        var upsThreshold = 2
        var dsThreshold = 4.5

        // For these language codes the pick comes from 0..700 and must have at least 15 marks
        // averaging 4.6; otherwise from 0..300 with 2 marks and 4.5.
        if ( ArrayStore.languageCode in listOf(
                "ru", "uk",
                "kk", "az",
                "be", "ka",
                "ky", "hy"
            )) {
            recipeIndex = (0..700).random()
            upsThreshold = 15
            dsThreshold = 4.6
        } else { recipeIndex = (0..300).random() }

        val marksRef = databaseRef.reference
            .child(getString(R.string.database_root_node))
            .child("marks")
            .child(AppUtils.format(recipeIndex.toString()))

        // The listener hears the node's marks once; a rejected recipe is followed by a read of another node.
        marksRef.keepSynced(true)
        marksRef.addListenerForSingleValueEvent(recipeMarksListener(
                upsThreshold, dsThreshold, this))
    }

    ///////////////////////////////
    //CALLED BY startSplashSequence
    private fun triggerRatePrompt() {

        var starts = 0
        var days = ""
        val pref = getSharedPreferences("isAskRate", MODE_PRIVATE)

        if (pref.contains("starts"))
            starts = pref.getInt(
                "starts", 0
            )

        if (pref.contains("days"))
            days = pref.getString("days", "")!!
        else {
            // Unlike the pay prompt, stores the time of the first launch itself.
            days = System.currentTimeMillis().toString()
        }

        starts++

        val editor = pref.edit()
        editor.putString("days", days)
        editor.putInt("starts", starts)
        editor.apply()

    }

    ///////////////////////////////
    //CALLED BY triggerStartupDecision
    private fun isNewDay(): Boolean {
        val savedDay = prefs.getInt(timeKey, 0)

        // The default 0 never matches a real day, so a first launch always counts as new.
        return dayStamp() != savedDay
    }

    // The day as year * 1000 + day of year, so the same date in another month or year is another day.
    private fun dayStamp() = Calendar.getInstance().let { it.get(Calendar.YEAR) * 1000 + it.get(Calendar.DAY_OF_YEAR) }

    ///////////////////////////////
    //CALLED BY triggerStartupDecision
    private fun downloadDatabaseIfNeeded() {
        val dbFile = File(filesDir, getString(R.string.database_file_name))
        val dbRef = storageRef.reference
            .child("${getString(R.string.storage_database_folder)}${getString(R.string.database_file_name)}")

        AppUtils.run {
            if (isOnline(this@SplashScreenActivity))
                checkFileAndDownload(dbFile, dbRef)
            else loadRecipesAndNavigate()
        }

        // Runs right after starting the metadata request, not after it ends, so the day and index
        // are saved even when the download later fails.
        prefs.edit {
            putInt(timeKey, dayStamp())
            putInt(recipeKey, recipeIndex)
        }
    }

    ///////////////////////////////
    //CALLED BY downloadDatabaseIfNeeded
    private fun checkFileAndDownload(file: File, dbRef: StorageReference) {
        dbRef.metadata
            .addOnSuccessListener { metadata ->
                val remoteUpdated = metadata.updatedTimeMillis
                // For a missing file lastModified gives 0; a fresh download gets the current time,
                // which is later than the remote update time, so the next launch skips it.
                val localUpdated = file.lastModified()
                if (!file.exists() || remoteUpdated > localUpdated) {
                    dbRef.getFile(file)
                        .addOnSuccessListener {
                            needsToReloadDatabase = true
                            loadRecipesAndNavigate()
                        }
                        .addOnFailureListener {
                            loadRecipesAndNavigate()
                        }
                } else {
                    loadRecipesAndNavigate()
                }
            }
            .addOnFailureListener {
                loadRecipesAndNavigate()
            }
    }

    ///////////////////////////////
    private fun loadRecipesAndNavigate() {

        if (loadStarted) return
        loadStarted = true

        // Drops the pending 10-second fallback so it cannot run after navigation has started.
        handler.removeCallbacksAndMessages(null)

        val animationView = findViewById<LottieAnimationView>(R.id.splash_animation)
        animationView.cancelAnimation()

        lifecycleScope.launch(Dispatchers.IO) {

            if (ArrayStore.database == null)
                // Opened on the IO dispatcher, and the database is kept in ArrayStore for later
                // screens.
                ArrayStore.database = RecipeDatabase.getInstance(this@SplashScreenActivity)

            // After a sync the stored flag becomes false, so later launches skip the sync until
            // the flag changes again.
            if (needsToReloadDatabase) {
                RecipeSync.syncRecipes(this@SplashScreenActivity, ArrayStore.database!!)
                this@SplashScreenActivity.getSharedPreferences(
                    "settings",
                    MODE_PRIVATE).edit()
                    .putBoolean("needsToReloarDatabese", false).apply()
            }

            val dao = ArrayStore.database!!.recipeDao()
            ArrayStore.recipeCount = dao.countRecipes()

            // The saved or random index is clamped at zero, formatted by AppUtils.format and
            // parsed back; text that is not a number falls back to 0.
            if (recipeIndex < 0) { recipeIndex = 0 }
            val key = AppUtils.format(recipeIndex.toString())

            var startRecipe = key.toIntOrNull() ?: 0

            if (ArrayStore.database == null)
                ArrayStore.database = RecipeDatabase.getInstance(this@SplashScreenActivity)

            var recipe = ArrayStore.database?.recipeDao()?.getRecipeByIndex(startRecipe)

            if (recipe == null) {
                // A missing index falls back to the formatted "0"; if that is missing too, error
                // throws inside this coroutine and no navigation happens.
                recipe = ArrayStore.database?.recipeDao()?.getRecipeByIndex((AppUtils.format("0")).toIntOrNull() ?: 0)
            }

            recipe ?: error("Recipe not found for both $key and fallback ${AppUtils.format("0")}" + "array size ${ArrayStore.recipeCount}")

            // Reads the image fields of the first id, 0, and the last id, recipeCount - 1.
            ArrayStore.hasFirstImage = dao.getRecipeById(0)!!.firstImage > 0

            ArrayStore.hasLastImage = dao.getRecipeById(ArrayStore.recipeCount - 1)!!.lastImage   > 0

            val list = mutableListOf<Recipe>()

            if (ArrayStore.hasRecipes) {

                // Takes the last eight ids; with 100 recipes the pool is 92..99.
                val notificationPool = ((ArrayStore.recipeCount - 8 ) until ArrayStore.recipeCount).toMutableList()

                // Each pick is removed from the pool, so the five notified recipes are distinct
                // ids.
                repeat(5) {
                    val recipeId = notificationPool.random()
                    notificationPool.remove(recipeId)
                    val recipe = dao.getRecipeById(recipeId)!!
                    Notifier.scheduleNotification(recipe.id.toString(), this@SplashScreenActivity)
                    list.add(recipe)
                }

            }

            withContext(Dispatchers.Main) {
                navigateWithRecipes(this@SplashScreenActivity, recipe, list)
            }

        }

    }

    //Firebase Configuration
    private fun setupRemoteConfig() {
        // Values are fetched at most once an hour, and the fetch is not awaited, so this launch
        // may still see defaults or older values.
        val configSettings = remoteConfigSettings { minimumFetchIntervalInSeconds = 3600 }
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(R.xml.defaults)
        remoteConfig.fetchAndActivate()
    }

    //Deep Link Handler
    private fun checkDynamicLink() {

        // Only intents with data are passed to the dynamic link lookup.
        if (intent.data == null) { return }

        try {

            val deep = FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
            deep.addOnSuccessListener(this) { pendingDynamicLinkData ->

                if (pendingDynamicLinkData != null) {

                    pendingDynamicLinkData.getUpdateAppIntent(this)
                    val deepLink = pendingDynamicLinkData.link

                    if (deepLink != null && deepLink.lastPathSegment != null &&
                        deepLink.lastPathSegment!!.length >= 12
                    ) {
                        // Keeps characters 6 to 11 of the last path segment, as parseDeepLink
                        // does; the length check guarantees twelve characters.
                        recipeId = try {deepLink.lastPathSegment!!.substring(6, 12)
                        } catch (e: NumberFormatException) { "" }
                    }
                }
            }.addOnFailureListener(this) {

            }
        } catch (e: NumberFormatException) {
            Log.i("getDynamicLink", e.message!!)
        }
    }

    //CALLED BY onCreate and onNewIntent
    private fun parseDeepLink(intent: Intent) {

        val action = intent.action
        val data = intent.data

        if (Intent.ACTION_VIEW == action) {
            // A segment such as "abcdef123456xyz" has 15 characters and yields "123456"; shorter
            // ones leave recipeId as it was.
            if (data!!.lastPathSegment != null && data.lastPathSegment!!.length >= 12 ) {
                recipeId = data.lastPathSegment!!
                recipeId = recipeId.substring(6, 12)
            }
        }
    }

    private fun readIntentExtras() {
        val bundle = intent.extras
        if (bundle != null) {
            // Key "r" sets the id from its string value, and "dayRecipe" sets it to "day" whatever
            // its value is.
            for (key in bundle.keySet()) {
                val value = bundle.getString(key)

                if(key == "r")
                    recipeId = value.toString()
                else if(key == "dayRecipe") recipeId = "day"

            }
        }
    }

    // Accepts the day's recipe when its marks (the node's children, 1..5) are at least ups many
    // with an average of at least ds; otherwise tries another one. A cancelled read goes on to the download.
    fun recipeMarksListener(ups: Int, ds: Double, activity: SplashScreenActivity) = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            // Children whose value is not a number are dropped before counting and averaging.
            val marks = snapshot.children.mapNotNull { (it.value as? Number)?.toDouble() }
            // With ups 2 and ds 4.5, marks 5, 4, 5 give three marks averaging 4.67, so the recipe
            // is kept; the size test runs first, so an empty list is never averaged.
            if (marks.size >= ups && marks.average() >= ds) activity.downloadDatabaseIfNeeded()
            else activity.triggerStartupDecision()
        }

        override fun onCancelled(error: DatabaseError) {
            activity.downloadDatabaseIfNeeded()
        }
    }

    // Hands the recipe of the day, the new recipes, the recipe to open and the launch action
    // (launcher shortcuts) on to HomeActivity.
    fun navigateWithRecipes(context: Context, recipe: Recipe, list: List<Recipe>) {
        // Uses this activity's intent action whatever context is passed.
        val home = Intent(context, HomeActivity::class.java)
            .setAction(intent.action)
            .putExtra("recipe", recipe)
            .putParcelableArrayListExtra("listRandom", ArrayList(list))
            .putExtra("numOpenRecipe", recipeId)
        startActivity(home)
        // Finishes the splash so going back from HomeActivity does not return to it.
        finish()
    }

}
