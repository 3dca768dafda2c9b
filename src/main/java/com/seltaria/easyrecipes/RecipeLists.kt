/*
 * Shared list plumbing: one extension opens RecipeActivity for a recipe, and another binds (label,
 * recipe) rows to a plain ListView. A base activity loads its rows on the IO dispatcher, then
 * binds them on the main thread. Subclasses supply only load: one category or all recipes, a name
 * search, or all recipes grouped under category headings. A row with a null recipe is a heading
 * and ignores taps.
 */
package com.seltaria.easyrecipes

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.seltaria.easyrecipes.data.local.RecipeDao
import com.seltaria.easyrecipes.data.local.RecipeDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.Recipe

/**
 * Recipe is Parcelable, so the whole recipe travels in the extra, and RecipeActivity reads no
 * database to show it.
 */
fun Context.openRecipeScreen(recipe: Recipe) =
    HomeActivity.startActivitySafely(this, Intent(this, RecipeActivity::class.java).putExtra("numRecipe", recipe))

/** Shows [rows] (label, recipe) in this view's plain list, or [emptyText] when there are none; tapping a recipe opens it. */
fun View.showRecipes(rows: List<Pair<String, Recipe?>>, emptyText: Int, open: (Recipe) -> Unit) {
    val list = findViewById<ListView>(R.id.list)
    list.emptyView = findViewById<TextView>(R.id.empty).apply { setText(emptyText) }
    list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, rows.map { it.first })
    // Looks the row up by position, so each label stays paired with its recipe; heading rows with
    // a null recipe do nothing.
    list.setOnItemClickListener { _, _, position, _ -> rows[position].second?.let(open) }
}

/** A screen listing recipes that it loads off the main thread. */
abstract class RecipeListActivity : AppCompatActivity() {
    /**
     * Runs on the IO dispatcher, off the main thread, so it may call the blocking DAO but must not
     * touch views.
     */
    abstract fun load(dao: RecipeDao): List<Pair<String, Recipe?>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list_screen)
        val dao = RecipeDatabase.getInstance(this).recipeDao()
        // lifecycleScope cancels the load if the activity is destroyed first, so showRecipes never
        // binds a dead screen.
        lifecycleScope.launch {
            val rows = withContext(Dispatchers.IO) { load(dao) }
            // android.R.id.content holds the inflated list_screen, so the list and empty views are
            // found under it.
            findViewById<View>(android.R.id.content).showRecipes(rows, R.string.nothing_found) { openRecipeScreen(it) }
        }
    }
}

/** Extra "num": the category's position in the categories array; 9999 lists all recipes. */
class CategoryActivity : RecipeListActivity() {
    /**
     * Lazy, so the intent is read on first use, either in onCreate or in load on the IO thread. A
     * missing extra gives 9999.
     */
    private val num by lazy { intent.getIntExtra("num", 9999) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Example: num 2 titles the screen with the third entry of the categories array.
        title = if (num == 9999) getString(R.string.all_recipes) else resources.getStringArray(R.array.categories)[num]
    }

    override fun load(dao: RecipeDao) = (if (num == 9999) dao.getAll() else dao.getByCategory(num)).map { it.name to it }
}

/** Extra "numCategory": the text to look for in recipe names. */
class SearchActivity : RecipeListActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title is null when the extra is missing.
        title = intent.getStringExtra("numCategory")
    }

    /**
     * A missing extra searches for "", which the LIKE pattern turns into %%, so every name
     * matches.
     */
    override fun load(dao: RecipeDao) = dao.searchByName(intent.getStringExtra("numCategory").orEmpty()).map { it.name to it }
}

/** All recipes under their category headings. */
class MenuActivity : RecipeListActivity() {
    override fun load(dao: RecipeDao): List<Pair<String, Recipe?>> {
        val categories = resources.getStringArray(R.array.categories)
        // getAll orders rows by category and then id, and groupBy keeps the order in which groups
        // first appear, so headings come in category order with each group's recipes by id. A
        // category number outside the categories array gets an empty heading.
        return dao.getAll().groupBy { it.category }.flatMap { (category, recipes) ->
            listOf(categories.getOrElse(category) { "" }.uppercase() to null) + recipes.map { "   ${it.name}" to it }
        }
    }
}
