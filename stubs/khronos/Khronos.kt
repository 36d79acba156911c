// Stand-in for the parts of khronos (Kotlin date extensions, package khronos) the app calls;
// no registry serves it.
package khronos

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** An amount of one Calendar field, e.g. Duration(Calendar.MONTH, 2). */
class Duration(val unit: Int, val value: Int)

object Dates {
    /** The current moment. */
    val today: Date get() = Date()

    /** The current moment plus one day. */
    val tomorrow: Date get() = today + 1.days

    /** Midnight of the given day; [month] counts from 1. */
    fun of(year: Int, month: Int, day: Int): Date =
        Calendar.getInstance().apply { clear(); set(year, month - 1, day) }.time
}

val Int.day: Duration get() = Duration(Calendar.DATE, this)
val Int.days: Duration get() = Duration(Calendar.DATE, this)
val Int.months: Duration get() = Duration(Calendar.MONTH, this)

operator fun Date.plus(duration: Duration): Date = changed { add(duration.unit, duration.value) }

operator fun Date.minus(duration: Duration): Date = changed { add(duration.unit, -duration.value) }

val Date.beginningOfDay: Date
    get() = changed {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

val Date.endOfDay: Date
    get() = changed {
        set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59); set(Calendar.SECOND, 59); set(Calendar.MILLISECOND, 999)
    }

val Date.beginningOfMonth: Date get() = beginningOfDay.changed { set(Calendar.DAY_OF_MONTH, 1) }

/** The same as [beginningOfDay], as a function. */
@JvmName("beginningOfDayOf")
fun Date.getBeginningOfDay(): Date = beginningOfDay

fun Date.toString(format: String): String = SimpleDateFormat(format).format(this)

fun String.toDate(format: String): Date = SimpleDateFormat(format).parse(this)!!

private fun Date.changed(change: Calendar.() -> Unit): Date =
    Calendar.getInstance().apply { time = this@changed; change() }.time
