/*
 * Checks how setHtmlText turns HTML into spans. Nested bold and italic give each character one
 * CustomTypefaceSpan with the combined style. Ordered lists number only their li elements through
 * ListItemSpan. Links become InappCompatibleURLSpan when a navigator is passed. The html helper
 * renders into a TextView on the application context without a navigator and returns its Spanned
 * text.
 */
package com.selvalia.timesquare.spannablehtml

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import com.selvalia.timesquare.AppTest
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.setHtmlText
import com.selvalia.timesquare.extensions.transaction
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.screens.festival.artists.FestivalArtistDetailScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * HTML texts as TextView.setHtmlText shows them.
 */
class CustomSpannableHtmlTest : AppTest() {

	private fun html(html: String) = TextView(RuntimeEnvironment.getApplication()).apply { setHtmlText(html) }.text as Spanned

	@Test
	fun italicInsideBoldKeepsTheRestBold() {
		val text = html("<b>ab<i>cd</i>ef</b>")
		// getSpans over a one-character range returns every typeface span covering that index, so
		// a list of exactly one face rules out a bold span stacked under an italic one.
		fun faceAt(index: Int) = text.getSpans(index, index + 1, CustomTypefaceSpan::class.java).map { it.typeface }
		assertEquals("abcdef", text.toString())
		for (index in listOf(0, 1, 4, 5)) assertEquals(listOf(Typeface.defaultFromStyle(Typeface.BOLD)), faceAt(index))
		// Indexes 2 and 3 are cd, inside both tags, so they take BOLD_ITALIC; 0, 1, 4 and 5 are ab
		// and ef.
		for (index in listOf(2, 3)) assertEquals(listOf(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)), faceAt(index))
	}

	@Test
	fun orderedListNumbersItsItemsAndCountsOnlyItems() {
		// The blanks between the items become text between the li elements; the test expects them
		// not to be numbered.
		val items = (1..5).joinToString(" ") { "<li>item $it</li>" }
		val text = html("<ol> $items </ol>")
		val spans = text.getSpans(0, text.length, ListItemSpan::class.java).sortedBy { text.getSpanStart(it) }
		val markers = ArrayList<String>()
		val canvas = object : Canvas() {
			// The canvas records each drawn string instead of painting it, so the markers of all
			// five spans can be compared in order.
			override fun drawText(text: String, x: Float, y: Float, paint: Paint) { markers += text }
		}
		spans.forEach { it.drawLeadingMargin(canvas, Paint(), 0, 1, 0, 10, 20, text, text.getSpanStart(it), text.getSpanEnd(it), true, null) }
		assertEquals((1..5).map { "$it." }, markers)
		// The margin fits the widest number of the list: the same without the blanks between the items.
		val tight = html("<ol>${items.replace(" <li>", "<li>")}</ol>").let { it.getSpans(0, it.length, ListItemSpan::class.java) }
		// The margin follows the widest number in the list, so the lists with and without blanks
		// must give equal margins.
		assertEquals(tight.map { it.getLeadingMargin(true) }, spans.map { it.getLeadingMargin(true) })
	}

	@Test
	fun tmsqrLinkOpensTheScreenInTheAppAndOtherLinksTheBrowser() {
		launch()
		// Festival 1 is stored before the in-app link to its artist is followed.
		defaultRealm().let { realm -> realm.transaction { realm.insertOrUpdate(Festival().apply { id = 1 }) } }
		val view = TextView(activity)
		view.setHtmlText("""<a href="tmsqr://open?festival=1&festivalArtist=121">Nova Lights</a> <a href="https://example.org/">site</a>""", activity.navigator)
		val links = (view.text as Spanned).let { text -> text.getSpans(0, text.length, URLSpan::class.java).sortedBy { text.getSpanStart(it) } }
		assertTrue(links.all { it is InappCompatibleURLSpan })
		// The https link starts an activity for its own address, while the tmsqr link goes through
		// the navigator to the artist detail.
		links[1].onClick(view)
		assertEquals("https://example.org/", shadowOf(activity).nextStartedActivity.dataString)
		links[0].onClick(view)
		idle()
		assertTrue(screen is FestivalArtistDetailScreen)
		// Without a navigator, a link stays a plain URLSpan.
		assertEquals(URLSpan::class.java, html("""<a href="https://example.org/">site</a>""").getSpans(0, 4, URLSpan::class.java).single().javaClass)
	}
}
