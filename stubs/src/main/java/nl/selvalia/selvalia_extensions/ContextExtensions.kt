// Stand-in for the Context helpers of nl.selvalia.selvalia_extensions, written from the app's
// callers: resources, theme attributes, preferences, intents, permissions and the keyboard. The
// forms taking the context as first argument sit beside the extension forms.
package nl.selvalia.selvalia_extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Settings
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

fun Context.drawable(id: Int): Drawable = ContextCompat.getDrawable(this, id)!!

@JvmName("drawableOf")
fun drawable(context: Context, id: Int): Drawable = context.drawable(id)

/** A tinted copy of the drawable. */
fun Context.drawableTinted(id: Int, color: Int): Drawable = drawable(id).mutate().apply { setTint(color) }

@JvmName("drawableTintedOf")
fun drawableTinted(context: Context, id: Int, color: Int): Drawable = context.drawableTinted(id, color)

fun Context.color(id: Int): Int = ContextCompat.getColor(this, id)

fun Context.string(id: Int): String = getString(id)

fun Context.font(id: Int): Typeface = ResourcesCompat.getFont(this, id)!!

@JvmName("fontOf")
fun font(context: Context, id: Int): Typeface = context.font(id)

/** A dimension theme attribute (such as actionBarSize) in pixels. */
fun Context.attrDimen(attr: Int): Int {
	val value = TypedValue()
	theme.resolveAttribute(attr, value, true)
	return TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics)
}

@JvmName("attrDimenOf")
fun attrDimen(context: Context, attr: Int): Int = context.attrDimen(attr)

fun Context.getSelectableItemBackgroundRes(): Int {
	val value = TypedValue()
	theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
	return value.resourceId
}

fun Context.getSelectableItemBackgroundDrawable(): Drawable = drawable(getSelectableItemBackgroundRes())

@JvmName("selectableItemBackgroundDrawableOf")
fun getSelectableItemBackgroundDrawable(context: Context): Drawable = context.getSelectableItemBackgroundDrawable()

val Context.selectableItemBackgroundDrawable: Drawable
	@JvmName("selectableItemBackgroundDrawableProperty") get() = getSelectableItemBackgroundDrawable()

val Context.selectableItemBackgroundBorderlessDrawable: Drawable
	get() {
		val value = TypedValue()
		theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true)
		return drawable(value.resourceId)
	}

/** The app's default shared preferences. */
fun Context.sharedPreferences(): SharedPreferences = getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE)

@JvmName("sharedPreferencesOf")
fun sharedPreferences(context: Context): SharedPreferences = context.sharedPreferences()

/** Starts the activity if one handles the intent; false (and no crash) otherwise. */
fun Context.startActivityIfFound(intent: Intent): Boolean {
	return try {
		startActivity(intent)
		true
	} catch (e: ActivityNotFoundException) {
		false
	}
}

@JvmName("startActivityIfFoundOf")
fun startActivityIfFound(context: Context, intent: Intent): Boolean = context.startActivityIfFound(intent)

fun webIntent(url: String): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

@JvmName("webIntentOf")
fun String.webIntent(): Intent = webIntent(this)

/** Opens this app's page in the system settings. */
fun Context.startSettings() {
	startActivityIfFound(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
}

fun Context.permissionsAllGranted(vararg permissions: String): Boolean =
	permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }

fun Activity.requestPermissionsCompat(permissions: Array<String>, requestCode: Int) {
	ActivityCompat.requestPermissions(this, permissions, requestCode)
}

fun Activity.onRequestPermissionsResultAllGranted(permissions: Array<String>, grantResults: IntArray): Boolean =
	grantResults.size == permissions.size && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

/** False once the system no longer shows the permission dialog for any of them. */
fun Activity.canAskPermissionsAgain(vararg permissions: String): Boolean =
	permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }

fun Activity.hideKeyboard() {
	val focused = currentFocus ?: window.decorView
	(getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(focused.windowToken, 0)
}
