/*
 * Tests the screens that open outside HomeActivity's tabs. Most tests first run the splash so the
 * recipes are loaded, open a screen with `open` and an intent carrying its extras, then check its
 * texts, toasts and the intent it starts. Server effects are read back from the copied database
 * file through `serverNode`.
 */
package com.seltaria.easyrecipes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import model.Recipe
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ui.AccountFragment

class ScreensTest : AppTest() {
    /**
     * Reified so the activity class comes from the type argument. `setClass` replaces any
     * component already in the given intent.
     */
    private inline fun <reified A : Activity> open(intent: Intent = Intent()): A {
        val activity = Robolectric.buildActivity(A::class.java, intent.setClass(app, A::class.java)).setup().get()
        settle(10)
        return activity
    }

    private fun Activity.content() = findViewById<android.view.View>(android.R.id.content)
    private fun Activity.started() = shadowOf(this).nextStartedActivity
    /**
     * Returns the signed-in user from the sign-in task's result.
     */
    private fun signIn() = FirebaseAuth.getInstance().signInWithEmailAndPassword("cook@mail.example", "secret").result
    /**
     * Parses the file on every call, so it sees the latest write. A missing key at any level
     * yields an empty object rather than an exception.
     */
    private fun serverNode(vararg path: String) = path.fold(JSONObject(server.readText())) { node, key -> node.optJSONObject(key) ?: JSONObject() }

    @Test
    fun recipeShowsItselfAndItsFavoriteToggleReachesPrefsServerAndHome() {
        @Suppress("DEPRECATION")
        val recipe = splash().getParcelableExtra<Recipe>("recipe")!!
        val user = signIn()
        home() // its auth listener keeps the prefs in step with the server
        val screen = open<RecipeActivity>(Intent().putExtra("numRecipe", recipe))
        assertTrue(screen.content().texts().containsAll(listOf(recipe.name, recipe.ingredients, recipe.steps)))
        val favorite = screen.findViewById<Button>(R.id.favorite)
        val prefs = app.getSharedPreferences("myfavoritesnew", Context.MODE_PRIVATE)
        favorite.performClick()
        settle(2)
        // Adding stores the key in the prefs and under `Favorites/uid` on the server. Removing
        // clears both, leaving an empty string in the prefs.
        assertEquals(recipe.key, prefs.getString("numbers", ""))
        assertTrue(serverNode("Favorites", user.uid).has(recipe.key))
        assertEquals(screen.getString(R.string.remove_from_favorites), favorite.text)
        favorite.performClick()
        settle(2)
        assertEquals("", prefs.getString("numbers", null))
        assertFalse(serverNode("Favorites", user.uid).has(recipe.key))
        // A write made on the server side replaces the saved keys through home's listener.
        FirebaseDatabase.getInstance().reference.child("Favorites").child(user.uid).setValue(mapOf("500007" to true))
        settle(2)
        assertEquals("500007", prefs.getString("numbers", ""))
    }

    @Test
    fun categoryListsItsRecipesOrAllOfThem() {
        splash()
        // `num` 0 is the first category, and 9999 lists every recipe.
        val soups = open<CategoryActivity>(Intent().putExtra("num", 0))
        assertEquals("Soups", soups.title)
        assertEquals(listOf("Tomato soup", "Chicken noodle soup"), soups.content().list().labels())
        val all = open<CategoryActivity>(Intent().putExtra("num", 9999))
        assertEquals("All recipes", all.title)
        // 10 is the whole recipe count loaded at first start.
        assertEquals(10, all.content().list().adapter.count)
        all.content().list().tap(0)
        assertEquals("Tomato soup", all.started().recipe()!!.name)
    }

    @Test
    fun searchFindsNamesContainingTheTextOrSaysNothingWasFound() {
        splash()
        // Search keeps the recipes whose names contain the text.
        assertEquals(listOf("Greek salad", "Potato salad"), open<SearchActivity>(Intent().putExtra("numCategory", "salad")).content().list().labels())
        // The quoted text must match nothing and show `nothing_found`, just like plain unmatched
        // text.
        for (text in listOf("zzz", "%' OR '1'='1")) {
            val none = open<SearchActivity>(Intent().putExtra("numCategory", text))
            assertEquals(0, none.content().list().adapter.count)
            assertTrue(none.getString(R.string.nothing_found) in none.content().texts())
        }
    }

    @Test
    fun menuListsAllRecipesUnderTheirCategoryHeadings() {
        splash()
        val menu = open<MenuActivity>()
        val labels = menu.content().list().labels()
        // 16 rows hold the 10 recipes plus their category headings. Headings are upper case, and
        // recipes are indented by three spaces.
        assertEquals(16, labels.size)
        assertEquals(listOf("SOUPS", "   Tomato soup", "   Chicken noodle soup", "SALADS"), labels.take(4))
        // Tapping a heading starts nothing, and row 2 is a recipe.
        menu.content().list().tap(0)
        assertNull(menu.started())
        menu.content().list().tap(2)
        assertEquals("Chicken noodle soup", menu.started().recipe()!!.name)
    }

    @Test
    fun accountShowsTheUserAndSignsOut() {
        val user = signIn()
        val account = open<AccountActivity>()
        // The account screen shows both the email and the uid.
        assertTrue(account.content().texts().containsAll(listOf("cook@mail.example", user.uid)))
        account.findViewById<Button>(R.id.sign_out).performClick()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(account.isFinishing)
    }

    @Test
    fun sendRecipeRefusesAnEmptyNameAndWritesTheRecipeUnderSent() {
        val user = signIn()
        val send = open<SendRecipeActivity>()
        send.findViewById<EditText>(R.id.ingredients).setText("2 eggs")
        // Without a name, a toast appears and the screen stays open.
        send.findViewById<Button>(R.id.send).performClick()
        assertEquals(send.getString(R.string.name_required), ShadowToast.getTextOfLatestToast())
        assertFalse(send.isFinishing)
        send.findViewById<EditText>(R.id.recipe_name).setText("Omelette")
        send.findViewById<Button>(R.id.send).performClick()
        // Sent recipes go under `recipes_en/sent/uid`, one child per send under a generated key.
        val sent = serverNode("recipes_en", "sent", user.uid)
        assertEquals(1, sent.length())
        val recipe = sent.getJSONObject(sent.keys().next())
        assertEquals("Omelette", recipe.getString("name"))
        assertEquals("2 eggs", recipe.getString("ingredients"))
        assertEquals(send.getString(R.string.recipe_sent), ShadowToast.getTextOfLatestToast())
        assertTrue(send.isFinishing)
    }

    @Test
    fun drawerSendRecipeSignedOutOpensTheAccountTab() {
        val home = home()
        // When signed out, the send-recipe row switches to the account tab instead of starting a
        // screen.
        home.drawerClick(0)
        assertEquals(R.id.nav_account, home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
        assertTrue(home.shown() is AccountFragment)
        assertNull(home.started())
    }
}
