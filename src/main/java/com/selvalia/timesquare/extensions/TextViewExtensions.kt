package com.selvalia.timesquare.extensions

import android.graphics.Typeface
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.widget.TextView

import com.selvalia.timesquare.spannablehtml.CustomSpannableHtml

import nl.kevinvanmierlo.viewnavigation.Navigator

/**
 * Shows the HTML in the text view's size and colour. With a navigator, tmsqr links open in-app
 * screens; other links open the browser.
 */
fun TextView.setHtmlText(html: String, navigator: Navigator? = null, fonts: HashMap<Int, Typeface>? = null) {
	val spannableHtml = CustomSpannableHtml()
	spannableHtml.setDefaultsFromTextView(this)
	spannableHtml.navigator = navigator
	fonts?.let { spannableHtml.setFonts(it) }
	val spannable = spannableHtml.createSpannableString(html)
	text = spannable
	// Only text with links takes clicks, so a row around plain text still gets its own.
	if (spannable.getSpans(0, spannable.length, ClickableSpan::class.java).isNotEmpty()) {
		movementMethod = LinkMovementMethod.getInstance()
	}
}
