/*
 * Three activities. The first is a recipe page whose favorite button keeps the recipe's 6-digit
 * key in a space-separated prefs string and copies it to Firebase for a signed-in user. The second
 * is an account page with sign-out. The third is a form that writes a new recipe to Firebase
 * Realtime Database. FavoritesFragment reads the same favorites string back, so both must keep the
 * same prefs name, key and separator.
 */
package com.seltaria.easyrecipes

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import model.Recipe

/** Extra "numRecipe": the recipe shown, with a favorite toggle. */
class RecipeActivity : AppCompatActivity() {
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recipe_screen)
        // Throws when the extra is missing, so callers must pass a Recipe under "numRecipe", as
        // openRecipeScreen does.
        val recipe = intent.getParcelableExtra<Recipe>("numRecipe")!!
        title = recipe.name
        findViewById<TextView>(R.id.name).text = recipe.name
        findViewById<TextView>(R.id.ingredients).text = recipe.ingredients
        findViewById<TextView>(R.id.steps).text = recipe.steps
        val prefs = getSharedPreferences("myfavoritesnew", MODE_PRIVATE)
        val favorite = findViewById<Button>(R.id.favorite)
        // Reads prefs again on each call. Example: "012345 000007" gives {012345, 000007}, and
        // because it is a set, adding a key that is already present does not duplicate it.
        fun keys() = prefs.getString("numbers", "")!!.split(" ").filter { it.isNotEmpty() }.toSet()
        // The button text follows the saved state in prefs, not a flag kept in memory.
        fun show() = favorite.setText(if (recipe.key in keys()) R.string.remove_from_favorites else R.string.add_to_favorites)
        show()
        favorite.setOnClickListener {
            // Decided from prefs at tap time; the local list changes first, and the cloud write
            // follows the same decision.
            val add = recipe.key !in keys()
            prefs.edit { putString("numbers", (if (add) keys() + recipe.key else keys() - recipe.key).joinToString(" ")) }
            // When signed out, only the local list changes. When signed in, Favorites/<uid>/<key>
            // is set to true on add, and setValue(null) deletes that node on remove. The write is
            // not awaited, so the button updates at once.
            FirebaseAuth.getInstance().currentUser?.let { user ->
                FirebaseDatabase.getInstance().reference.child("Favorites").child(user.uid).child(recipe.key)
                    .setValue(if (add) true else null)
            }
            show()
        }
    }
}

/** The signed-in user's e-mail and uid, and sign out. */
class AccountActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_screen)
        val auth = FirebaseAuth.getInstance()
        // Both fields stay empty when nobody is signed in.
        findViewById<TextView>(R.id.user_email).text = auth.currentUser?.email
        findViewById<TextView>(R.id.user_id).text = auth.currentUser?.uid
        findViewById<Button>(R.id.sign_out).setOnClickListener {
            auth.signOut()
            finish()
        }
    }
}

/** Sends a new recipe of the signed-in user to <database_root_node>/sent/<uid>/<time>. */
class SendRecipeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.send_screen)
        // Reads a field's current trimmed text; it is called at tap time, so it sees what was
        // typed last.
        fun field(id: Int) = findViewById<EditText>(id).text.toString().trim()
        findViewById<Button>(R.id.send).setOnClickListener {
            // Only the name is required; the ingredients and steps may be empty.
            if (field(R.id.recipe_name).isEmpty()) {
                Toast.makeText(this, R.string.name_required, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Throws when nobody is signed in.
            val user = FirebaseAuth.getInstance().currentUser!!
            // The child key is the send time in milliseconds, so each send adds a new node instead
            // of replacing an earlier one.
            FirebaseDatabase.getInstance().reference.child(getString(R.string.database_root_node)).child("sent")
                .child(user.uid).child(System.currentTimeMillis().toString())
                .setValue(mapOf("name" to field(R.id.recipe_name), "ingredients" to field(R.id.ingredients), "steps" to field(R.id.steps)))
            // The toast and finish run at once, without waiting for the write to complete.
            Toast.makeText(this, R.string.recipe_sent, Toast.LENGTH_SHORT).show()
            finish()
        }
    }
}
