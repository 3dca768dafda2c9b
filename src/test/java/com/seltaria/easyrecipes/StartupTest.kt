/*
 * Tests what the splash does before it hands over to HomeActivity: fetching and caching the
 * recipes, choosing and remembering the day recipe per language, scheduling notifications,
 * accepting a recipe by its marks, and routing links and notification taps to a recipe. Tests
 * drive `splash` or `home` from AppTest and inspect the `dayrecipe` prefs, the local
 * `recipes_en.json`, the alarms and the started intents.
 */
package com.seltaria.easyrecipes

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import model.Recipe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Calendar

class StartupTest : AppTest() {
    private val dayPrefs get() = app.getSharedPreferences("dayrecipe", Context.MODE_PRIVATE)
    private val localFile get() = File(app.filesDir, "recipes_en.json")
    /**
     * The day stamp is year × 1000 + day of year, so day 45 of year Y gives Y045. It is compared
     * with the saved `time_en`.
     */
    private val today get() = Calendar.getInstance().let { it.get(Calendar.YEAR) * 1000 + it.get(Calendar.DAY_OF_YEAR) }

    /**
     * Hides the top-level `Intent.recipe`. This one reads the `recipe` extra that the splash puts
     * on the home intent, and throws if that extra is absent.
     */
    @Suppress("DEPRECATION")
    private fun Intent.recipe() = getParcelableExtra<Recipe>("recipe")!!

    @Test
    fun firstStartDownloadsSyncsPicksTheDayRecipeAndSchedulesFiveNotifications() {
        val home = splash()
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertTrue(localFile.exists())
        // The shipped data holds 10 recipes.
        assertEquals(10, ArrayStore.recipeCount)
        assertEquals(today, dayPrefs.getInt("time_en", 0))
        assertTrue(dayPrefs.getInt("recipe_en", -1) in 0..300)
        for (counter in listOf("isAskRate", "isAskPay", "isAskNotification"))
            assertTrue(counter, app.getSharedPreferences(counter, Context.MODE_PRIVATE).contains("starts"))
        @Suppress("DEPRECATION")
        val news = home.getParcelableArrayListExtra<Recipe>("listRandom")!!
        // Five distinct new recipes, each with an id from 2 to 9.
        assertEquals(5, news.map { it.id }.toSet().size)
        assertTrue(news.all { it.id in 2..9 })
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        // One alarm for each of the five notifications.
        assertEquals(5, alarms.size)
        assertEquals(Intent.ACTION_MAIN, home.action)
    }

    @Test
    fun sameDayReusesTheSavedRecipeWithoutDownloadingAndFallsBackForAnUnknownOne() {
        splash()
        val downloaded = localFile.lastModified()
        // On the same day the splash reuses saved index 3, which opens recipe 500003, and the
        // unchanged file time shows that nothing was downloaded.
        dayPrefs.edit().putInt("recipe_en", 3).apply()
        assertEquals(500003, splash().recipe().index)
        assertEquals(downloaded, localFile.lastModified())
        // 250 names no recipe among the 10, so the splash falls back to 500000.
        dayPrefs.edit().putInt("recipe_en", 250).apply()
        assertEquals(500000, splash().recipe().index)
    }

    @Test
    fun offlineLoadsFromTheLocalDatabase() {
        splash()
        val downloaded = localFile.lastModified()
        // A zero `time_en` makes the day stale, so with no network the splash must load from the
        // local file without rewriting it.
        dayPrefs.edit().putInt("time_en", 0).apply()
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(500000, splash().recipe().index)
        assertEquals(downloaded, localFile.lastModified())
    }

    @Test
    fun marksAcceptTheRecipeOnlyWhenEnoughAndHighEnough() {
        // Today's stamp and recipe 1 let this splash finish without picking a new recipe, leaving
        // an activity for the listener below.
        dayPrefs.edit().putInt("time_en", today).putInt("recipe_en", 1).apply()
        val activity = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(app, SplashScreenActivity::class.java)).setup().get()
        settle { activity.isFinishing }
        val snapshots = HashMap<String, DataSnapshot>()
        // Writes three sets of marks to a `test` node and keeps the latest snapshot of each.
        val marks = FirebaseDatabase.getInstance().reference.child("test")
        marks.setValue(mapOf("few" to mapOf("a" to 5), "low" to mapOf("a" to 4, "b" to 4), "good" to mapOf("a" to 5, "b" to 4)))
        for (name in listOf("few", "low", "good")) marks.child(name).addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { snapshots[name] = snapshot }
            override fun onCancelled(error: DatabaseError) {}
        })
        settle(2)
        // Cleared so that the presence of `time_en` afterwards shows whether the listener accepted
        // a set.
        dayPrefs.edit().clear().commit()
        // Needs at least 2 marks averaging 4.5 or more. `few` has 1 mark, `low` averages 4.0, and
        // `good` averages (5 + 4) / 2 = 4.5, so it is the only set accepted.
        val listener = activity.recipeMarksListener(2, 4.5, activity)
        listener.onDataChange(snapshots["few"]!!)
        listener.onDataChange(snapshots["low"]!!)
        assertFalse(dayPrefs.contains("time_en"))
        listener.onDataChange(snapshots["good"]!!)
        assertTrue(dayPrefs.contains("time_en"))
    }

    @Test
    fun linksAndNotificationTapsOpenTheirRecipe() {
        // Two link forms and an `r` extra each open the recipe whose key ends the link or is the
        // extra. A link without such a key opens no recipe.
        val opened = mapOf(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://easyrecipes.example/recipe/abcdef500003")) to 500003,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://easyrecipes.example/?link=https%3A%2F%2Feasyrecipes.example%2Frecipe%2Fxyzabc500004")) to 500004,
            Intent(Intent.ACTION_MAIN).putExtra("r", "500005") to 500005,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://easyrecipes.example/recipe/short")) to null,
        )
        for ((link, index) in opened) {
            @Suppress("DEPRECATION")
            val recipe = home(link).started()?.getParcelableExtra<Recipe>("numRecipe")
            // The message names the launch intent that failed.
            assertEquals(link.toString(), index, recipe?.index)
        }
    }

    @Test
    fun aScheduledNotificationPostsTheRecipeAndItsTapCarriesTheKey() {
        splash()
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.first()
        // Fires the first alarm's PendingIntent directly instead of waiting for its time.
        alarm.operation!!.send()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        settle { notifications.allNotifications.isNotEmpty() }
        val notification = notifications.allNotifications.single()
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashScreenActivity::class.java.name, tap.component!!.className)
        val key = tap.getStringExtra("r")!!
        // The notified recipe is one whose key lies between 500002 and 500009.
        assertTrue(key.matches(Regex("50000[2-9]")))
        assertNotNull(shadowOf(notification).contentText)
        @Suppress("DEPRECATION")
        assertEquals(key, home(tap).started()!!.getParcelableExtra<Recipe>("numRecipe")!!.key)
    }
}
