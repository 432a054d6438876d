// Stand-in for the unit, logging and version helpers of nl.selvalia.selvalia_extensions, written
// from the app's callers. dp and sp are converted with the system display metrics.
package nl.selvalia.selvalia_extensions

import android.content.res.Resources
import android.os.Build
import android.util.Log
import android.util.TypedValue

fun dip(value: Int): Int = (value * Resources.getSystem().displayMetrics.density).toInt()

@JvmName("dipOf")
fun Int.dip(): Int = dip(this)

val Int.dip: Int
	get() = dip(this)

fun dipf(value: Float): Float = value * Resources.getSystem().displayMetrics.density

@JvmName("dipfOf")
fun Float.dipf(): Float = dipf(this)

fun spToPx(value: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, Resources.getSystem().displayMetrics)

@JvmName("spToPxOf")
fun Float.spToPx(): Float = spToPx(this)

fun Any.logd(message: String) {
	Log.d(javaClass.simpleName.ifEmpty { javaClass.name }, message)
}

fun sdkOreoOrNewer(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
