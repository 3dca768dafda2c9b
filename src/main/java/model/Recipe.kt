package model

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/** One recipe of the downloaded recipe file; ids run 0..count-1, [index] is its 6-digit key as a number. */
@Parcelize
@Entity(tableName = "recipes")
data class Recipe(
    @PrimaryKey val id: Int,
    val index: Int,
    val name: String,
    val category: Int,
    val ingredients: String,
    val steps: String,
    val firstImage: Int,
    val lastImage: Int,
) : Parcelable {
    /** The key that links, notifications and favorites use (see AppUtils.format). */
    val key: String get() = "%06d".format(index)
}
