/*
 * Holds process-wide values that App fills at start and the screens read. Nothing here is saved,
 * so each field returns to its default when the process restarts, and the extended-menu flag is
 * whatever Firebase Remote Config currently holds.
 */
package com.seltaria.easyrecipes

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.seltaria.easyrecipes.data.local.RecipeDatabase

/** The app's one static store: one field per value, shared by the screens. */
object ArrayStore {
    /** A positive scale replaces the system font scale. */
    @JvmField var fontScale = 0f
    /**
     * Kept as "en" when App finds neither an app locale nor a system locale.
     */
    @JvmField var languageCode = "en"
    @JvmField var database: RecipeDatabase? = null
    @JvmField var recipeCount = 0
    @JvmField var hasFirstImage = false
    @JvmField var hasLastImage = false
    @JvmField var noAds = false

    /**
     * Any count of 0 or below reads as having no recipes.
     */
    val hasRecipes: Boolean get() = recipeCount > 0

    /**
     * Reads the last activated Remote Config value; until a fetch is activated, this is the in-app
     * default, or false when there is none.
     */
    fun isExtendedMenu() = Firebase.remoteConfig.getBoolean("isExtendedMenu")
}
