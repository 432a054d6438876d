package com.selvalia.timesquare.spannablehtml

import org.htmlcleaner.SpecialEntities

object HtmlTextUtil {

	private val entityRegex = Regex("&(#[xX][0-9a-fA-F]+|#[0-9]+|[a-zA-Z][a-zA-Z0-9]*);")

	/**
	 * Turns the character references left in cleaned HTML text, such as &amp;, &#39; and &#x20AC;,
	 * into their characters. Unknown names stay as they are.
	 */
	fun replaceHtmlEntities(text: String): String = entityRegex.replace(text) { match ->
		val name = match.groupValues[1]
		val codePoint = when {
			name.startsWith("#x", ignoreCase = true) -> name.substring(2).toIntOrNull(16)
			name.startsWith("#") -> name.substring(1).toIntOrNull()
			else -> SpecialEntities.INSTANCE.getSpecialEntity(name)?.intValue()
		}
		if (codePoint != null && Character.isValidCodePoint(codePoint)) String(Character.toChars(codePoint)) else match.value
	}
}
