/*
 * Schedules one-off recipe reminders with AlarmManager and shows them when they fire.
 * scheduleNotification puts the recipe id into a broadcast that NotificationReceiver receives days
 * later. The receiver reads that recipe by primary key off the main thread, posts it on the
 * "recipes" channel, and makes its tap open SplashScreenActivity with the recipe's 6-digit key.
 * The slot counter lives only in memory, so it starts again at slot 1 in every process.
 */
package core

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.seltaria.easyrecipes.R
import com.seltaria.easyrecipes.SplashScreenActivity
import com.seltaria.easyrecipes.data.local.RecipeDatabase
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

object Notifier {
    private var calls = 0

    /** The k-th call of a run fills slot k (1..5): an alarm k days ahead under request code k, so the next run replaces it. */
    fun scheduleNotification(recipeId: String, context: Context) {
        // Example: calls 0 to 4 give slots 1 to 5, and the sixth call gives slot 1 again. Same
        // receiver and request code match the earlier PendingIntent, so that call replaces the
        // first alarm.
        val slot = calls++ % 5 + 1
        val intent = Intent(context, NotificationReceiver::class.java).putExtra("id", recipeId)
        // FLAG_UPDATE_CURRENT swaps the new id extra into a matching PendingIntent; from Android
        // 12 on, a mutability flag such as FLAG_IMMUTABLE is required.
        val pending = PendingIntent.getBroadcast(
            context, slot, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // set is inexact, so delivery may come somewhat later than exactly slot days ahead;
        // RTC_WAKEUP wakes the device when it fires.
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(slot.toLong()), pending)
    }
}

/** Posts the notification of a scheduled recipe; its tap opens the splash with extra "r" = the recipe's key. */
class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing or non-numeric id returns before goAsync, so nothing is left pending.
        val id = intent.getStringExtra("id")?.toIntOrNull() ?: return
        // goAsync keeps the broadcast alive after onReceive returns, so the database read can run
        // on another thread; finish must then be called once.
        val result = goAsync()
        thread {
            // Looks the recipe up by its primary key id, not by its index key.
            val recipe = RecipeDatabase.getInstance(context).recipeDao().getRecipeById(id)
            if (recipe != null) {
                val manager = NotificationManagerCompat.from(context)
                // Creating a channel that already exists only updates its name, so this can run on
                // every alarm.
                manager.createNotificationChannel(
                    NotificationChannelCompat.Builder("recipes", NotificationManagerCompat.IMPORTANCE_DEFAULT)
                        .setName(context.getString(R.string.notification_channel)).build()
                )
                val open = Intent(context, SplashScreenActivity::class.java).putExtra("r", recipe.key)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Request code recipe.id keeps each recipe's tap intent separate, so two shown
                // notifications open their own recipes.
                val tap = PendingIntent.getActivity(
                    context, recipe.id, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                // Notification id recipe.id makes a second alarm for the same recipe replace its
                // notification rather than add another.
                manager.notify(
                    recipe.id, NotificationCompat.Builder(context, "recipes")
                        .setSmallIcon(R.drawable.ic_drawer_notifications)
                        .setContentTitle(context.getString(R.string.notification_channel))
                        .setContentText(recipe.name)
                        .setContentIntent(tap)
                        .setAutoCancel(true)
                        .build()
                )
            }
            // Reached whether or not the recipe was found.
            result.finish()
        }
    }
}
