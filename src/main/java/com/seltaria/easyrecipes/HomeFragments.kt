/*
 * Three home tabs of HomeActivity, each a fragment on a shared list layout. The first shows the
 * day's recipe and new recipes passed in as arguments, the second shows the category list with a
 * search box, and the third is a shopping list saved in SharedPreferences. Taps go to HomeActivity
 * through openRecipe, openSearch and openCategory, so each fragment needs its activity to be a
 * HomeActivity and throws ClassCastException otherwise. The shopping list reads its items from
 * prefs on every use, so the shown rows, removal by position and the shared text all come from the
 * same saved string.
 */
package com.seltaria.easyrecipes

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.edit
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import model.Recipe

/** Home: the recipe of the day (argument "recipe") and the new recipes ("listRandom"). */
class DayRecipeFragment : Fragment(R.layout.list_screen) {
    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val day = requireArguments().getParcelable<Recipe>("recipe")
        // The day's recipe, when present, becomes the first row, labelled through
        // recipe_of_the_day, and a missing "recipe" argument simply leaves it out; a missing
        // "listRandom" adds no rows. Example: a day recipe plus 3 random recipes give 4 rows.
        val rows = listOfNotNull(day?.let { getString(R.string.recipe_of_the_day, it.name) to it }) +
            requireArguments().getParcelableArrayList<Recipe>("listRandom").orEmpty().map { it.name to it }
        // When there are no rows at all, the list shows the nothing_found text.
        view.showRecipes(rows, R.string.nothing_found) { (activity as HomeActivity).openRecipe(it) }
    }
}

/** The categories (tap opens one) and a search field. */
class BrowseFragment : Fragment(R.layout.input_list_screen) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val home = activity as HomeActivity
        val input = view.findViewById<EditText>(R.id.input).apply { setHint(R.string.search_hint) }
        view.findViewById<Button>(R.id.action).apply {
            setText(R.string.search)
            // A blank or all-space query does nothing; otherwise the trimmed text is passed to
            // openSearch.
            setOnClickListener { input.text.toString().trim().takeIf { it.isNotEmpty() }?.let(home::openSearch) }
        }
        val list = view.findViewById<ListView>(R.id.list)
        // Row positions follow the categories array, so the position handed to openCategory is an
        // index into that array.
        list.adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_1, resources.getStringArray(R.array.categories))
        list.setOnItemClickListener { _, _, position, _ -> home.openCategory(position) }
    }
}

/** A shopping list kept in prefs: add from the field, remove by tap, share from the toolbar. */
class ShoppingFragment : Fragment(R.layout.input_list_screen) {
    /**
     * Lazy because requireContext works only once the fragment is attached; the first use is in
     * onViewCreated.
     */
    private val prefs by lazy { requireContext().getSharedPreferences("shopping", Context.MODE_PRIVATE) }
    /**
     * Read again on every access. Items are stored joined by newlines, and empty pieces are
     * dropped, so a missing or empty string gives an empty list. Example: "milk\neggs" gives
     * [milk, eggs].
     */
    private val items get() = prefs.getString("items", "")!!.split("\n").filter { it.isNotEmpty() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val input = view.findViewById<EditText>(R.id.input).apply { setHint(R.string.add_item_hint) }
        view.findViewById<Button>(R.id.action).apply {
            setText(R.string.add)
            setOnClickListener {
                val item = input.text.toString().trim()
                if (item.isNotEmpty()) {
                    // The new item goes last, and duplicates are kept.
                    save(items + item)
                    input.text.clear()
                }
            }
        }
        view.findViewById<ListView>(R.id.list).setOnItemClickListener { _, _, position, _ ->
            save(items.filterIndexed { i, _ -> i != position })
        }
        view.findViewById<TextView>(R.id.empty).setText(R.string.shopping_empty)
        // Registered with viewLifecycleOwner, so the provider is removed when this fragment's view
        // is destroyed. onCreateMenu adds nothing; onPrepareMenu only reveals the share item if
        // the menu already has it, since findItem gives null otherwise.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {}

            override fun onPrepareMenu(menu: Menu) {
                menu.findItem(R.id.action_share_shopping)?.isVisible = true
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // Returning false leaves every other menu item to other providers or to the
                // activity.
                if (menuItem.itemId != R.id.action_share_shopping) return false
                // Shares the current items, one per line, as plain text through a chooser.
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, items.joinToString("\n"))
                HomeActivity.startActivitySafely(requireContext(), Intent.createChooser(send, getString(R.string.shopping_list)))
                return true
            }
        }, viewLifecycleOwner)
        // Fills the list once at start; every later change refills it through save.
        show()
    }

    private fun save(list: List<String>) {
        // edit applies asynchronously, but the in-memory prefs already hold the new string, so the
        // show call right after reads the updated items.
        prefs.edit { putString("items", list.joinToString("\n")) }
        show()
    }

    private fun show() {
        val list = requireView().findViewById<ListView>(R.id.list)
        // Set before the adapter, so an empty list shows the shopping_empty text.
        list.emptyView = requireView().findViewById(R.id.empty)
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, items)
    }
}
