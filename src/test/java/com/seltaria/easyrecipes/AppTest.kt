/*
 * Gives every test a fresh copy of the server database JSON and clears the static RecipeDatabase
 * and ArrayStore state, which the sandbox would otherwise carry from one test to the next. Tests
 * then drive the app through `splash`, which launches SplashScreenActivity and waits for the
 * intent it starts, and `home`, which builds HomeActivity from that intent. `settle` runs the main
 * looper between steps. `drawerClick` lays out the drawer list by hand so its rows exist before a
 * click.
 */
package com.seltaria.easyrecipes

import android.content.Intent
import android.os.Looper
import android.view.View
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.seltaria.easyrecipes.data.local.RecipeDatabase
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Points the realtime-database stand-in at a fresh copy of the shipped tree, so no run changes stubs/data. */
fun freshServerDatabase(): File {
    // The first call records the original path under `stubs.database.shipped`, and later calls
    // read it back, so each copy comes from the shipped file and not from the previous test's
    // edited copy.
    val shipped = System.getProperty("stubs.database.shipped") ?: System.getProperty("stubs.database")
    System.setProperty("stubs.database.shipped", shipped)
    // `deleteOnExit` removes the copies only when the JVM exits, so a full run leaves one temp
    // file per test until then.
    val copy = File.createTempFile("database", ".json").apply { deleteOnExit() }
    File(shipped).copyTo(copy, overwrite = true)
    // Only `stubs.database` is redirected, so anything reading that property afterwards sees the
    // copy.
    System.setProperty("stubs.database", copy.path)
    return copy
}

/** Each test starts from the shipped server data and no app state from an earlier test (the sandbox keeps statics). */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by `freshState`, so tests can read back what the app wrote to the server.
     */
    lateinit var server: File

    @Before
    fun freshState() {
        server = freshServerDatabase()
        // Nulling these statics makes the next launch open the database and start with ads
        // allowed, as on a first start.
        RecipeDatabase.instance = null
        ArrayStore.database = null
        ArrayStore.noAds = false
    }

    /** Runs the main thread, with time for background work, until [done] or [rounds] rounds of 50 ms. */
    fun settle(rounds: Int = 300, done: () -> Boolean = { false }) {
        repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // `idle` runs only what is already due on the main looper, so the real sleep gives
            // background threads time to post their results for the next round.
            Thread.sleep(50)
        }
    }

    /** Launches the splash with [intent] and returns the intent that it starts HomeActivity with. */
    fun splash(intent: Intent = Intent(Intent.ACTION_MAIN)): Intent {
        val activity = Robolectric.buildActivity(SplashScreenActivity::class.java, intent.setClass(app, SplashScreenActivity::class.java)).setup().get()
        // Waits up to 15 s (300 × 50 ms). `peekNextStartedActivity` does not consume the intent,
        // so `nextStartedActivity` below still returns it.
        settle { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /** Starts the app from the splash, the way a launcher does or with [launch], and returns HomeActivity, settled. */
    fun home(launch: Intent = Intent(Intent.ACTION_MAIN)): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java, splash(launch)).setup().get()
        // Ten rounds, up to 0.5 s, let HomeActivity's first fragment and its loads finish before
        // tests look at it.
        settle(10)
        return home
    }

    /**
     * Consumes the started intent, so a second call returns null unless another activity was
     * started in between.
     */
    fun HomeActivity.started(): Intent? = shadowOf(this).nextStartedActivity

    /** Clicks the drawer row at [position] as a finger would. */
    fun HomeActivity.drawerClick(position: Int) {
        val list = findViewById<MaterialDrawerSliderView>(R.id.slider).recyclerView
        // The sandbox gives the RecyclerView no layout pass, so it is measured and laid out at 600
        // × 4000 px to create a holder for every row. Otherwise `findViewHolderForAdapterPosition`
        // returns null and the `!!` throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 600, 4000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        settle(4)
    }
}
