/*
 * Rebuilds the local recipe table from a JSON file already in app storage. Every element is parsed
 * into a Recipe first, and then the old rows are swapped for the new ones in one Room transaction.
 */
package core

import android.content.Context
import com.seltaria.easyrecipes.R
import com.seltaria.easyrecipes.data.local.RecipeDatabase
import model.Recipe
import org.json.JSONArray
import java.io.File

object RecipeSync {
    /** Replaces the recipe table with the downloaded file filesDir/<database_file_name>, a JSON array of recipes. */
    fun syncRecipes(context: Context, db: RecipeDatabase) {
        val file = File(context.filesDir, context.getString(R.string.database_file_name))
        val array = JSONArray(file.readText())
        // Parsing finishes before the database is touched, so a missing file or a malformed entry
        // throws here and leaves the table as it was. Missing image fields read as 0 through
        // optInt.
        val recipes = (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            Recipe(
                o.getInt("id"), o.getInt("index"), o.getString("name"), o.getInt("category"),
                o.getString("ingredients"), o.getString("steps"), o.optInt("firstImage"), o.optInt("lastImage")
            )
        }
        // The delete and the insert commit together, so if the insert fails, as it does on a
        // duplicate id, the delete is rolled back too.
        db.runInTransaction {
            db.recipeDao().deleteAll()
            db.recipeDao().insertAll(recipes)
        }
    }
}
