/*
 * Two more home tabs of HomeActivity. The favorites tab turns the space-separated keys saved by
 * RecipeActivity back into numbers, and on each resume it loads the recipes with a matching index
 * column. The account tab switches between a sign-in form and a profile to match Firebase Auth,
 * refreshing on resume and after a successful sign-in.
 */
package ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.firebase.auth.FirebaseAuth
import com.seltaria.easyrecipes.HomeActivity
import com.seltaria.easyrecipes.data.local.RecipeDatabase
import com.seltaria.easyrecipes.showRecipes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The recipes whose keys are in prefs myfavoritesnew/numbers (space separated). */
class FavoritesFragment : Fragment(R.layout.list_screen) {
    /**
     * Runs on every resume, so a favorite added or removed in RecipeActivity shows after returning
     * here.
     */
    override fun onResume() {
        super.onResume()
        val context = requireContext()
        val keys = context.getSharedPreferences("myfavoritesnew", Context.MODE_PRIVATE).getString("numbers", "")!!
            .split(" ").mapNotNull { it.toIntOrNull() }
        // Tied to the view's lifecycle, so the load is cancelled if the view is destroyed before
        // it ends.
        viewLifecycleOwner.lifecycleScope.launch {
            val recipes = withContext(Dispatchers.IO) { RecipeDatabase.getInstance(context).recipeDao().getByIndexes(keys) }
            requireView().showRecipes(recipes.map { it.name to it }, R.string.no_favorites) { (activity as HomeActivity).openRecipe(it) }
        }
    }
}

/** Signed out: an e-mail/password form. Signed in: the e-mail and the send-recipe and account buttons. */
class AccountFragment : Fragment(R.layout.fragment_account) {
    private val auth get() = FirebaseAuth.getInstance()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val home = activity as HomeActivity
        view.findViewById<Button>(R.id.sign_in_button).setOnClickListener {
            val email = view.findViewById<EditText>(R.id.email).text.toString().trim()
            // Not trimmed, so leading or trailing spaces are sent as typed.
            val password = view.findViewById<EditText>(R.id.password).text.toString()
            if (email.isEmpty() || password.isEmpty()) {
                Toast.makeText(home, R.string.fill_in_fields, Toast.LENGTH_SHORT).show()
            } else {
                // The listener is tied to the activity and removed when it stops, so showState
                // never runs on a stopped screen.
                auth.signInWithEmailAndPassword(email, password).addOnSuccessListener(home) { showState(view) }
            }
        }
        view.findViewById<Button>(R.id.send_button).setOnClickListener { home.sendNewRecipe() }
        view.findViewById<Button>(R.id.account_button).setOnClickListener { home.openAccount() }
    }

    override fun onResume() {
        super.onResume()
        // Picks up sign-ins and sign-outs made on other screens, such as the sign-out in
        // AccountActivity, whenever this tab comes back.
        showState(requireView())
    }

    private fun showState(view: View) {
        val user = auth.currentUser
        // Exactly one of the sign-in form and the profile is visible at a time.
        view.findViewById<View>(R.id.sign_in_form).isVisible = user == null
        view.findViewById<View>(R.id.profile).isVisible = user != null
        view.findViewById<TextView>(R.id.user_email).text = user?.email
    }
}
