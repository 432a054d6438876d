package com.selvalia.timesquare.models

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.selvalia.timesquare.R
import org.json.JSONObject

/**
 * A link of an artist or event: type is a network name (see linkIconRes) or "timesquare", for
 * which value holds a TimeSquare artist id; otherwise value is a URL.
 */
class Link(val type: String, val value: String) {
	@get:JvmName("isTypeTimeSquareValue")
	val isTypeTimeSquare: Boolean get() = type.equals("timesquare", true)

	fun isTypeTimeSquare(): Boolean = isTypeTimeSquare

	fun isLegitType(): Boolean = linkIconRes(type) != null

	fun getImageForType(context: Context): Drawable? = linkIcon(context, type)

	companion object {
		fun parse(json: JSONObject) = Link(json.getString("type"), json.getString("value"))
	}
}

/**
 * The icon of a link, social or music service type; null for a type without one.
 */
fun linkIconRes(type: String): Int? = when (type.lowercase()) {
	"instagram" -> R.drawable.ic_social_instagram
	"twitter" -> R.drawable.ic_twitter
	"spotify" -> R.drawable.ic_social_spotify
	"timesquare" -> R.drawable.ic_social_timesquare
	"website" -> R.drawable.ic_social_website
	else -> null
}

fun linkIcon(context: Context, type: String): Drawable? = linkIconRes(type)?.let { ContextCompat.getDrawable(context, it) }
