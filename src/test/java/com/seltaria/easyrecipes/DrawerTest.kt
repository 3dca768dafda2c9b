/*
 * Tests the phone drawer rows of HomeActivity. Each test builds a settled home, taps a row by its
 * adapter position, and works the dialog that row opens through that dialog's radio buttons, seek
 * bar and OK button. Assertions check the effects on AppCompatDelegate, ArrayStore,
 * SharedPreferences and the intents HomeActivity starts. Rows are addressed by fixed numbers, so
 * any change in the drawer's order changes what each test taps.
 */
package com.seltaria.easyrecipes

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.gms.ads.AdView
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

class DrawerTest : AppTest() {
    /**
     * `getLatestDialog` returns the most recently shown dialog, so these helpers always act on the
     * dialog opened by the last `drawerClick`.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun option(id: Int) = dialog().findViewById<RadioButton>(id)
    private fun ok() {
        dialog().findViewById<Button>(R.id.ok_button).performClick()
        // Four rounds let the OK handler's posted work and any activity start run before the
        // asserts.
        settle(4)
    }
    /**
     * Finds an AdView that is a direct child of `content_layout`. `singleOrNull` gives null when
     * there is none, or more than one.
     */
    private fun HomeActivity.banner() = findViewById<ViewGroup>(R.id.content_layout).let { layout ->
        (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<AdView>().singleOrNull()
    }

    @Test
    fun themeShowsTheSavedChoiceAppliesTheNewOneAndKeepsItAfterARestart() {
        // `commit` writes synchronously, so the saved night mode is in place before `home()`
        // starts the app.
        app.getSharedPreferences("dark_theme", Context.MODE_PRIVATE).edit().putInt("mode", AppCompatDelegate.MODE_NIGHT_YES).commit()
        val home = home()
        home.drawerClick(3)
        // A saved MODE_NIGHT_YES shows as the second option, and choosing the first option maps to
        // MODE_NIGHT_NO.
        assertTrue(option(R.id.second_option).isChecked)
        option(R.id.first_option).isChecked = true
        ok()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // Resetting the delegate and rerunning `App.onCreate` shows that the choice is restored
        // from preferences, not kept in memory.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        (app as App).onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun languageChangeSetsTheLocaleReloadsTheDatabaseAndRestartsTheSplash() {
        val home = home()
        home.drawerClick(4)
        // The first option is the current language, so OK with no change only closes the dialog
        // and starts nothing.
        assertTrue(option(R.id.first_option).isChecked)
        ok()
        assertFalse(dialog().isShowing)
        assertNull(home.started())
        home.drawerClick(4)
        option(R.id.second_option).isChecked = true
        ok()
        // Choosing the second option sets the ru locale, stores it in ArrayStore, flags the
        // database for reload in the `settings` prefs, and restarts at the splash while finishing
        // home.
        assertEquals("ru", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        assertEquals("ru", ArrayStore.languageCode)
        assertTrue(app.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("needsToReloarDatabese", false))
        assertEquals(SplashScreenActivity::class.java.name, home.started()!!.component!!.className)
        assertTrue(home.isFinishing)
    }

    @Test
    @Config(qualifiers = "ru")
    fun aRussianDeviceGetsTheRussianRecipesTextsAndFooter() {
        val home = home()
        assertTrue(home.screen().list().labels()[0].startsWith("Рецепт дня: "))
        assertTrue(File(app.filesDir, "recipes_ru.json").exists())
        assertEquals("Главная", home.supportActionBar!!.title)
        val footer = home.findViewById<MaterialDrawerSliderView>(R.id.slider).footerView!!
        // The footer button starts an intent aimed at one app package, with a `t.me` link as its
        // data.
        footer.findViewById<Button>(R.id.telegram_button).performClick()
        val telegram = home.started()!!
        assertEquals("org.telegram.messenger", telegram.`package`)
        assertEquals("t.me", telegram.data!!.host)
    }

    @Test
    fun fontSizeShowsTheSavedScaleAndBothScreensApplyTheNewOne() {
        // The scale is saved before `App.onCreate` so the app applies it when it starts.
        app.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).edit().putFloat("fontScale", 1.2f).commit()
        (app as App).onCreate()
        val home = home()
        assertEquals(1.2f, home.resources.configuration.fontScale)
        home.drawerClick(5)
        val seekBar = dialog().findViewById<SeekBar>(R.id.seek_bar)
        // 1.2 shows as progress 3 and progress 5 saves 1.4, so the two values fit 0.1 per step.
        assertEquals(3, seekBar.progress)
        seekBar.progress = 5
        ok()
        assertEquals(1.4f, app.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).getFloat("fontScale", 0f))
        // `create()` alone is enough here, because a fresh splash already takes the saved scale
        // into its configuration.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent(app, SplashScreenActivity::class.java)).create().get()
        assertEquals(1.4f, splash.resources.configuration.fontScale)
    }

    @Test
    fun removeAdsWithNoStoreGivesTheRewardedAdWhichHidesTheBanner() {
        val home = home()
        val banner = home.banner()!!
        assertEquals(View.VISIBLE, banner.visibility)
        home.drawerClick(2)
        // With no store products the purchase option is hidden and the rewarded option is
        // preselected, so OK earns no-ads through the reward.
        assertEquals(View.GONE, option(R.id.purchase_option).visibility)
        assertTrue(option(R.id.reward_option).isChecked)
        ok()
        assertTrue(ArrayStore.noAds)
        assertEquals(View.GONE, banner.visibility)
        assertTrue(home.says(R.string.ads_disabled))
        home.drawerClick(2)
        ok()
        // A second try only reports that ads are already off.
        assertTrue(home.says(R.string.ads_already_disabled))
        // A newly started home reads `ArrayStore.noAds` and adds no banner at all.
        assertNull(home().banner())
    }

    @Test
    fun startPromptsFollowTheirCountersAndThePayDialogNeedsProducts() {
        // The counters are set so that this launch shows the notification prompt first. After it
        // is cancelled no pay dialog follows, because that dialog needs store products, and the
        // rate counter is reset to 0.
        app.getSharedPreferences("isAskNotification", Context.MODE_PRIVATE).edit().putInt("starts", 5).commit()
        app.getSharedPreferences("isAskPay", Context.MODE_PRIVATE).edit().putInt("starts", 9).putString("days", "1").commit()
        app.getSharedPreferences("isAskRate", Context.MODE_PRIVATE).edit().putInt("starts", 7).commit()
        val home = home()
        assertTrue(dialog().isShowing)
        assertEquals(home.getString(R.string.turn_on_notifications), dialog().findViewById<Button>(R.id.ok_button).text)
        dialog().findViewById<Button>(R.id.cancel_button).performClick()
        // `idleFor` moves the looper clock 3 s ahead, so any delayed follow-up prompt would have
        // been posted by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(dialog().isShowing)
        assertEquals(0, app.getSharedPreferences("isAskRate", Context.MODE_PRIVATE).getInt("starts", -1))
    }

    @Test
    fun outsideIntentsStartOnlineAndSayThereIsNoNetworkOffline() {
        val home = home()
        // Maps each drawer position to the action of the intent it starts while online. Position 6
        // opens the app's notification settings.
        val expected = mapOf(6 to "android.settings.APP_NOTIFICATION_SETTINGS", 8 to Intent.ACTION_CHOOSER, 9 to Intent.ACTION_VIEW, 11 to Intent.ACTION_VIEW, 12 to Intent.ACTION_CHOOSER)
        for ((position, action) in expected) {
            home.drawerClick(position)
            assertEquals(action, home.started()!!.action)
        }
        // With null network info the app counts as offline, so the share row shows the no-network
        // text and starts nothing.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        home.drawerClick(12)
        assertNull(home.started())
        assertTrue(home.says(R.string.no_inter))
    }

    @Test
    fun theExtendedMenuOpensAllRecipesUnderHeadings() {
        // A remote config with `isExtendedMenu` true turns row 2 into the all-recipes menu.
        val config = File.createTempFile("remoteconfig", ".json").apply { writeText("""{"isExtendedMenu": true}"""); deleteOnExit() }
        val shipped = System.getProperty("stubs.remoteconfig")
        System.setProperty("stubs.remoteconfig", config.path)
        try {
            val home = home()
            home.drawerClick(2)
            assertEquals(MenuActivity::class.java.name, home.started()!!.component!!.className)
        } finally {
            System.setProperty("stubs.remoteconfig", shipped)
        }
    }
}
