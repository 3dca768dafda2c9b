package com.seltaria.easyrecipes

import android.content.Context
import com.seltaria.easyrecipes.data.local.RecipeDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Opens RecipeActivity for the recipe whose key is [recipeId]; a key that is not a number or not found opens nothing. */
class OpenRecipeHelper(context: Context, recipeId: String) {
    init {
        recipeId.toIntOrNull()?.let { index ->
            MainScope().launch {
                withContext(Dispatchers.IO) { RecipeDatabase.getInstance(context).recipeDao().getRecipeByIndex(index) }
                    ?.let { context.openRecipeScreen(it) }
            }
        }
    }
}
