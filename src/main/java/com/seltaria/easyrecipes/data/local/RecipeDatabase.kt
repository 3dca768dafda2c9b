/*
 * A Room database with one recipes table and one instance per process, built lazily. Its DAO has
 * read queries plus the delete-and-insert pair that RecipeSync runs in one transaction. Every call
 * blocks, so callers run it on the IO dispatcher or a worker thread.
 */
package com.seltaria.easyrecipes.data.local

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import model.Recipe

@Database(entities = [Recipe::class], version = 1, exportSchema = false)
abstract class RecipeDatabase : RoomDatabase() {
    abstract fun recipeDao(): RecipeDao

    companion object {
        @Volatile
        var instance: RecipeDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): RecipeDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, RecipeDatabase::class.java, "recipes.db")
                .build().also { instance = it }
        }
    }
}

@Dao
abstract class RecipeDao {
    @Query("SELECT COUNT(*) FROM recipes")
    abstract fun countRecipes(): Int

    @Query("SELECT * FROM recipes WHERE id = :id")
    abstract fun getRecipeById(id: Int): Recipe?

    @Query("SELECT * FROM recipes WHERE `index` = :index")
    abstract fun getRecipeByIndex(index: Int): Recipe?

    @Query("SELECT * FROM recipes ORDER BY category, id")
    abstract fun getAll(): List<Recipe>

    @Query("SELECT * FROM recipes WHERE category = :category ORDER BY id")
    abstract fun getByCategory(category: Int): List<Recipe>

    /**
     * Finds the text anywhere in the name. SQLite's LIKE ignores case only for ASCII letters, and
     * a % or _ in the text acts as a wildcard.
     */
    @Query("SELECT * FROM recipes WHERE name LIKE '%' || :text || '%' ORDER BY id")
    abstract fun searchByName(text: String): List<Recipe>

    /**
     * `index` needs backquotes because INDEX is an SQL keyword.
     */
    @Query("SELECT * FROM recipes WHERE `index` IN (:indexes) ORDER BY id")
    abstract fun getByIndexes(indexes: List<Int>): List<Recipe>

    @Query("DELETE FROM recipes")
    abstract fun deleteAll()

    /**
     * The default conflict strategy aborts on a duplicate id, which fails the whole call.
     */
    @Insert
    abstract fun insertAll(recipes: List<Recipe>)
}
