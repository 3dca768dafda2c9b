/*
 * Tests HomeActivity's bottom-navigation tabs, favorites sync, launcher shortcuts, back handling,
 * tablet drawer and recreation. The top-level helpers read the fragment in `fragment_container`,
 * its ListView labels and the visible texts of a view tree, and the other test classes reuse them.
 * Each test starts home, switches tabs by setting `BottomNavigationView.selectedItemId`, and
 * checks the started intent or the shown fragment and action bar title.
 */
package com.seltaria.easyrecipes

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.mikepenz.materialdrawer.model.interfaces.Nameable
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import model.Recipe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ui.AccountFragment
import ui.FavoritesFragment
import java.time.Duration

/** Views and taps that the Home tests share. */
fun HomeActivity.shown() = supportFragmentManager.findFragmentById(R.id.fragment_container)!!
/**
 * `requireView` throws if the fragment has no view yet, so call it only after settling.
 */
fun HomeActivity.screen(): View = shown().requireView()
fun View.list(): ListView = findViewById(R.id.list)
/**
 * Labels come from each adapter item's `toString`, not from the row views.
 */
fun ListView.labels() = (0 until adapter.count).map { adapter.getItem(it).toString() }
/**
 * Passes a null view and id 0, so click listeners that read the clicked view or id get nothing
 * useful.
 */
fun ListView.tap(position: Int) = performItemClick(null, position, 0)
/**
 * A view that is not shown hides its whole subtree. Buttons and EditTexts are TextViews, so their
 * text counts too.
 */
fun View.texts(): List<String> = when {
    !isShown -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}
/**
 * True only when the string is the whole text of some shown view in the window, such as a snackbar
 * or dialog message.
 */
fun HomeActivity.says(text: Int) = getString(text) in window.decorView.texts()

@Suppress("DEPRECATION")
fun Intent.recipe() = getParcelableExtra<Recipe>("numRecipe")

class HomeTest : AppTest() {
    private fun HomeActivity.tab(id: Int) {
        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id
        settle(4)
    }

    @Test
    fun homeTabShowsTheDayRecipeAndTheNewOnesAndOpensThem() {
        val home = home()
        val labels = home.screen().list().labels()
        // One day-recipe row plus the five new recipes that the splash passes on gives 6.
        assertEquals(6, labels.size)
        assertTrue(labels[0].startsWith("Recipe of the day: "))
        home.screen().list().tap(2)
        // Tapping row 2 opens the recipe whose name is that row's label.
        assertEquals(labels[2], home.started()!!.recipe()!!.name)
    }

    @Test
    fun favoritesTabListsTheSavedKeysOrSaysThereAreNone() {
        val home = home()
        home.tab(R.id.nav_favorites)
        assertTrue(home.says(R.string.no_favorites))
        // Favorites are stored as space-separated recipe keys. Leaving the tab and coming back
        // rebuilds the list from them.
        app.getSharedPreferences("myfavoritesnew", Context.MODE_PRIVATE).edit().putString("numbers", "500002 500004").commit()
        home.tab(R.id.nav_home)
        home.tab(R.id.nav_favorites)
        assertEquals(listOf("Greek salad", "Pasta carbonara"), home.screen().list().labels())
        assertEquals("Favorites", home.supportActionBar!!.title)
        home.screen().list().tap(1)
        // Row 1 is the second saved key.
        assertEquals(500004, home.started()!!.recipe()!!.index)
    }

    @Test
    fun browseTabOpensACategoryOrASearch() {
        val home = home()
        home.tab(R.id.nav_browse)
        home.screen().list().tap(3)
        // A category tap passes its list position as `num`.
        assertEquals(3, home.started()!!.getIntExtra("num", -1))
        home.screen().findViewById<Button>(R.id.action).performClick()
        // With an empty input the search button starts nothing.
        assertNull(home.started())
        home.screen().findViewById<EditText>(R.id.input).setText("salad")
        home.screen().findViewById<Button>(R.id.action).performClick()
        assertEquals("salad", home.started()!!.getStringExtra("numCategory"))
    }

    @Test
    fun shoppingTabAddsRemovesAndSharesItems() {
        val home = home()
        home.tab(R.id.nav_shopping)
        assertTrue(home.shareShopping.isVisible)
        val input = home.screen().findViewById<EditText>(R.id.input)
        // The blank entry is not added, so three items are in the list, and tapping row 1 removes
        // eggs.
        for (item in listOf("milk", " ", "eggs", "flour")) {
            input.setText(item)
            home.screen().findViewById<Button>(R.id.action).performClick()
        }
        home.screen().list().tap(1)
        assertEquals(listOf("milk", "flour"), home.screen().list().labels())
        // The share action wraps a text intent in a chooser, with the items joined by newlines. It
        // is visible only on this tab.
        shadowOf(home).clickMenuItem(R.id.action_share_shopping)
        val share = home.started()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("milk\nflour", share.getStringExtra(Intent.EXTRA_TEXT))
        home.tab(R.id.nav_home)
        assertFalse(home.shareShopping.isVisible)
    }

    @Test
    fun accountTabSignsInAndThenOffersSendAndAccount() {
        val home = home()
        home.tab(R.id.nav_account)
        assertEquals("Sign in", home.supportActionBar!!.title)
        assertTrue(home.shown() is AccountFragment)
        home.screen().findViewById<EditText>(R.id.email).setText("cook@mail.example")
        home.screen().findViewById<Button>(R.id.sign_in_button).performClick()
        // With the password empty, sign-in only shows the fill-in toast.
        assertEquals(home.getString(R.string.fill_in_fields), ShadowToast.getTextOfLatestToast())
        home.screen().findViewById<EditText>(R.id.password).setText("secret")
        home.screen().findViewById<Button>(R.id.sign_in_button).performClick()
        // Sign-in completes asynchronously, so the looper must run before `currentUser` is set and
        // the screen switches.
        settle(4)
        assertEquals("cook@mail.example", FirebaseAuth.getInstance().currentUser!!.email)
        assertTrue("cook@mail.example" in home.screen().texts())
        home.screen().findViewById<Button>(R.id.send_button).performClick()
        assertEquals(SendRecipeActivity::class.java.name, home.started()!!.component!!.className)
        home.screen().findViewById<Button>(R.id.account_button).performClick()
        assertEquals(AccountActivity::class.java.name, home.started()!!.component!!.className)
    }

    @Test
    fun aSignedInHomeSyncsTheServerFavoritesOnlyWhileItIsStarted() {
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword("cook@mail.example", "secret")
        val favorites = FirebaseDatabase.getInstance().reference.child("Favorites").child(auth.currentUser!!.uid)
        val saved = app.getSharedPreferences("myfavoritesnew", Context.MODE_PRIVATE)
        val controller = Robolectric.buildActivity(HomeActivity::class.java, splash()).setup()
        // The favorites listener must come back after a restart, so the server write below still
        // reaches the saved keys.
        controller.pause().stop().restart().resume() // a recipe opened and closed again
        favorites.child("500002").setValue(true)
        settle(4)
        assertEquals("500002", saved.getString("numbers", null))
        // Once home is stopped and destroyed nothing listens, so the second key never reaches the
        // prefs.
        controller.pause().stop().destroy()
        favorites.child("500004").setValue(true)
        settle(4)
        assertEquals("500002", saved.getString("numbers", null))
    }

    @Test
    fun launcherShortcutsOpenTheirTab() {
        // The launch intent's action names the tab to open, and it is carried through the splash
        // to home.
        assertTrue(home(Intent("favorites")).shown() is FavoritesFragment)
        assertTrue(home(Intent("shoppingCart")).shown() is ShoppingFragment)
    }

    @Test
    fun backClosesTheDrawerThenGoesHomeThenAsksBeforeLeaving() {
        val home = home()
        val drawer = home.findViewById<MaterialDrawerSliderView>(R.id.slider).parent as DrawerLayout
        home.tab(R.id.nav_browse)
        drawer.openDrawer(GravityCompat.START, false)
        // With the drawer open, back only closes it and leaves the Browse tab in place.
        home.onBackPressedDispatcher.onBackPressed()
        repeat(30) { // the frames a device draws while the drawer slides shut
            // Each call advances the drawer's settle animation by one frame, and 30 × 20 ms gives
            // it 600 ms to finish.
            drawer.computeScroll()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        assertFalse(drawer.isOpen)
        assertTrue(home.shown() is BrowseFragment)
        // From a tab other than home, back returns to the home tab.
        home.onBackPressedDispatcher.onBackPressed()
        settle(4)
        assertTrue(home.shown() is DayRecipeFragment)
        home.onBackPressedDispatcher.onBackPressed()
        settle(4)
        // On the home tab the first back only shows the quit prompt, and a second back finishes.
        assertTrue(home.says(R.string.quit_prompt))
        assertFalse(home.isFinishing)
        home.onBackPressedDispatcher.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletDrawerShowsEachTabWithItsTitle() {
        val home = home()
        assertEquals(View.GONE, home.findViewById<View>(R.id.bottom_navigation).visibility)
        val tabs = listOf(DayRecipeFragment::class, FavoritesFragment::class, BrowseFragment::class, ShoppingFragment::class, AccountFragment::class)
        val titles = listOf(R.string.home, R.string.favorites, R.string.browse, R.string.shopping_list, R.string.sign_in)
        // Going from 4 down to 0 makes every click change the shown tab, since home is already
        // showing at launch.
        for (position in 4 downTo 0) {
            home.drawerClick(position)
            assertEquals(tabs[position], home.shown()::class)
            assertEquals(home.getString(titles[position]), home.supportActionBar!!.title)
        }
        val slider = home.findViewById<MaterialDrawerSliderView>(R.id.slider)
        // Rows that are not Nameable, or have no `textRes`, map to null.
        val rows = (0 until slider.adapter.itemCount).map { (slider.adapter.getItem(it) as? Nameable)?.name?.textRes }
        assertEquals(listOf(R.string.home, R.string.favorites, R.string.browse_menu, R.string.shopping_list, R.string.profile, null,
            R.string.all_recipes, R.string.text_to_remove, R.string.theme, R.string.which_language, null, R.string.invite, R.string.rate), rows)
        home.drawerClick(6)
        // 9999 asks CategoryActivity for every recipe.
        assertEquals(9999, home.started()!!.getIntExtra("num", -1))
        home.drawerClick(7)
        // On a tablet the remove-ads row sits at 7, and its dialog shows the reward option.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.reward_option).isShown)
        for ((position, title) in mapOf(8 to R.string.theme, 9 to R.string.which_language)) {
            home.drawerClick(position)
            assertEquals(home.getString(title), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title_text).text.toString())
        }
        home.drawerClick(11)
        assertEquals(Intent.ACTION_CHOOSER, home.started()!!.action)
        home.drawerClick(12)
        // The rate row opens a `market` URI.
        assertEquals("market", home.started()!!.data!!.scheme)
    }

    @Test
    fun aRebuiltHomeKeepsTheSelectedTab() {
        // Built directly from the splash's intent, so that this controller can be recreated.
        val controller = Robolectric.buildActivity(HomeActivity::class.java, splash()).setup()
        settle(10)
        controller.get().tab(R.id.nav_favorites)
        // `recreate` destroys and rebuilds the activity from its saved state, which must bring
        // back the favorites tab, its title and the selected item.
        controller.recreate()
        settle(10)
        val home = controller.get()
        assertTrue(home.shown() is FavoritesFragment)
        assertEquals("Favorites", home.supportActionBar!!.title)
        assertEquals(R.id.nav_favorites, home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
    }
}
