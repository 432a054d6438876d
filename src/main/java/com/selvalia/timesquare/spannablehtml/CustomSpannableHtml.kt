/*
 * Converts HTML, either as a string or as an already cleaned HtmlCleaner tree, into a styled
 * SpannableStringBuilder. createSpannableString resets the shared builder and hands the tree to
 * handleTags, which walks it depth-first, appends text and records where each element starts.
 * After an element's children are done, endTag applies spans over the text that element produced
 * and adds line breaks for block elements. Bold and italic runs go through combineFonts, which
 * merges them with typeface spans already in that range, using the typefaces in the fonts map.
 * getSpannableString reads the lateinit builder field, so it needs an earlier
 * createSpannableString call.
 */
package com.selvalia.timesquare.spannablehtml

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.RelativeSizeSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.widget.TextView

import nl.kevinvanmierlo.viewnavigation.Navigator

import org.htmlcleaner.BaseToken
import org.htmlcleaner.ContentNode
import org.htmlcleaner.HtmlCleaner
import org.htmlcleaner.TagNode

class CustomSpannableHtml {

    /**
     * Link callbacks. A non-null createLinkHandlerSpan replaces createLinkAttribute entirely. A
     * null result from createRelativeUrlSpan leaves a relative link without a span, while a null
     * result from createAbsoluteUrlSpan falls back to the default spans.
     */
    var createAbsoluteUrlSpan: ((url: String) -> Any?)? = null
    var createRelativeUrlSpan: ((url: String) -> Any?)? = null
    var createLinkHandlerSpan: ((tag: Tag) -> Any?)? = null

    /**
     * Header names are checked twice: once to add a line break before the header and once to size
     * and bold it afterwards.
     */
    private val headers = arrayOf("h1", "h2", "h3", "h4", "h5", "h6")

    private val htmlCleaner = HtmlCleaner()

    private var textColor: Int = Color.WHITE
    private lateinit var spannableString: SpannableStringBuilder

    /**
     * Keyed by Typeface style constants. combineFonts reads BOLD, ITALIC and BOLD_ITALIC with !!,
     * so a map passed to setFonts that lacks any of these throws when bold or italic markup
     * appears.
     */
    private var fonts: HashMap<Int, Typeface> = hashMapOf(
        Typeface.NORMAL to Typeface.defaultFromStyle(Typeface.NORMAL),
        Typeface.BOLD to Typeface.defaultFromStyle(Typeface.BOLD),
        Typeface.ITALIC to Typeface.defaultFromStyle(Typeface.ITALIC),
        Typeface.BOLD_ITALIC to Typeface.defaultFromStyle(Typeface.BOLD_ITALIC),
    )

    /**
     * Passed to ListItemSpan. Its typeface is read from fonts only here, so a later setFonts call
     * does not change it.
     */
    private val textPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = fonts.get(Typeface.NORMAL)
        textSize = 16f
    }

    /**
     * When non-null, only the listed tag names get spans or trailing line breaks in endTag. Text
     * inside other tags is still appended, and a br still adds its newline.
     */
    var tagsWhitelist: List<String>? = null

    var navigator: Navigator? = null

    /**
     * HtmlCleaner drops script and title elements while cleaning, and handleTags also skips style
     * and script.
     */
    init {
        with(htmlCleaner.properties) {
            isAdvancedXmlEscape = true
            isOmitXmlDeclaration = true
            isOmitDoctypeDeclaration = false
            isTranslateSpecialEntities = true
            isTransResCharsToNCR = true
            isRecognizeUnicodeChars = true
            isIgnoreQuestAndExclam = true
            isUseEmptyElementTags = false
            pruneTags = "script,title"
        }
    }

    fun setFonts(fontsMap: HashMap<Int, Typeface>) {
        this.fonts = fontsMap
    }

    fun setFonts(
        normal: Typeface,
        italic: Typeface,
        bold: Typeface,
        boldItalic: Typeface,
    ) {
        setFonts(
            hashMapOf(
                Typeface.NORMAL to normal,
                Typeface.ITALIC to italic,
                Typeface.BOLD to bold,
                Typeface.BOLD_ITALIC to boldItalic,
            )
        )
    }

    /**
     * Takes the paint size and colour from the view, so list markers match its text.
     */
    fun setDefaultsFromTextView(textView: TextView) {
        textPaint.textSize = textView.textSize
        textColor = textView.currentTextColor
    }

    /**
     * Returns this for chaining.
     */
    fun setTextColor(textColor: Int) = apply {
        this.textColor = textColor
    }

    fun setTextSize(textSize: Float) = apply {
        this.textPaint.textSize = textSize
    }

    fun getSpannableString(): SpannableStringBuilder {
        return spannableString
    }

    /**
     * Newlines and carriage returns are removed before cleaning, so "a\nb" becomes "ab" and line
     * breaks come only from block tags and br. trim() goes through subSequence, which on a
     * SpannableStringBuilder returns a SpannableStringBuilder, so the cast holds. Trimming also
     * removes the trailing breaks left by the last block.
     */
    fun createSpannableString(html: String): SpannableStringBuilder {
        spannableString = SpannableStringBuilder("")
        val node = htmlCleaner.clean(html.replace("[\\n\\r]".toRegex(), ""))
        handleTags(node)
        spannableString = spannableString.trim() as SpannableStringBuilder
        return spannableString
    }

    fun createSpannableString(node: TagNode): SpannableStringBuilder {
        spannableString = SpannableStringBuilder("")
        handleTags(node)
        spannableString = spannableString.trim() as SpannableStringBuilder
        return spannableString
    }

    /**
     * The start offset is taken after the leading block break, so the element's spans do not cover
     * that newline.
     */
    private fun handleTags(node: TagNode) {
        if (node.name == "style" || node.name == "script") {
            return
        }
        val name = node.name
        handleBlockElementsEnters(name)
        val start: Int = spannableString.length
        val tag = Tag(node, start)
        for (token: BaseToken in node.getAllChildren()) {
            if (token is ContentNode) {
                // Text placed directly inside ol or ul, such as whitespace between li elements, is
                // dropped.
                if (!(node.name.equals("ol") || node.name.equals("ul"))) {
                    handleContent(token.getContent())
                }
            } else if (token is TagNode) {
                handleTags(token)
            }
        }
        endTag(tag)
    }

    /**
     * Adds at most one break before a header, p or list. Nothing is added when the text already
     * ends with a newline, and appendNewLines adds nothing while the text is empty.
     */
    private fun handleBlockElementsEnters(tagName: String) {
        if (spannableString.endsWith("\n")) {
            return
        }

        when {
            tagName in headers -> {
                appendNewLines(1)
            }

            tagName == "p" -> {
                appendNewLines(1)
            }

            tagName == "ul" || tagName == "ol" -> {
                appendNewLines(1)
            }
        }
    }

    private fun handleContent(content: String) {
        spannableString.append(HtmlTextUtil.replaceHtmlEntities(content))
    }

    /**
     * Walks the CustomTypefaceSpans that overlap [start, end) and fills the gaps between them with
     * the requested face. For bold or italic it upgrades an existing bold or italic span to bold
     * italic. Example: for "<b>a<i>b</i></b>", the i element ends first and leaves an italic span
     * at 1..2. The b element then sets bold on 0..1, removes the italic span and sets bold italic
     * on 1..2.
     */
    private fun combineFonts(start: Int, end: Int, typefaceStyle: Int) {
        var start = start
        val spans: Array<out CustomTypefaceSpan> = spannableString.getSpans(
            start,
            end,
            CustomTypefaceSpan::class.java
        )
        val ranges = spans.map {
            IntRange(spannableString.getSpanStart(it), spannableString.getSpanEnd(it)) to it
        }
        val tf = fonts[typefaceStyle]!!
        for (range in ranges) {
            // Gap before this span gets the requested face.
            if (start < range.first.first) {
                setSpan(CustomTypefaceSpan(tf), start, range.first.first)
            }
            // A span that already uses the requested face is left as it is.
            if (range.second.typeface != tf) {
                if (typefaceStyle != Typeface.NORMAL) {
                    val bold = fonts[Typeface.BOLD]!!
                    val italic = fonts[Typeface.ITALIC]!!
                    val boldItalic = fonts[Typeface.BOLD_ITALIC]!!
                    if (
                        range.second.typeface == bold ||
                        range.second.typeface == italic
                    ) {
                        spannableString.removeSpan(range.second)
                        setSpan(
                            CustomTypefaceSpan(boldItalic),
                            range.first.first,
                            range.first.last,
                        )
                    } else if (range.second.typeface != boldItalic) {
                        // Any other face gets a span of the requested face from the current
                        // position through that span's end, set over the old span.
                        setSpan(CustomTypefaceSpan(tf), start, range.first.last)
                    }
                }
            }
            // Continue from the end of the span just handled.
            start = range.first.last
        }
        if (start < end) {
            setSpan(CustomTypefaceSpan(tf), start, end)
        }
    }

    /**
     * end is the text length after all children were appended. An element that produced no text
     * gets nothing, except br, which adds a newline unless the text is still empty.
     */
    private fun endTag(tag: Tag) {
        val end: Int = spannableString.length
        if (tag.start == end) {
            if (tag.node.name == "br") {
                appendNewLines(1)
            }
            return
        }
        if (tagsWhitelist != null) {
            if (!tagsWhitelist!!.contains(tag.node.name)) {
                return
            }
        }
        val name = tag.node.name
        if (name in headers) {
            // h1 and h2 are doubled in size and h3 to h6 are scaled by 1.2. All headers are then
            // bolded and followed by one break.
            if ((tag.node.name == "h1") or (tag.node.name == "h2")) {
                setSpan(RelativeSizeSpan(2.0f), tag.start, end)
            } else {
                setSpan(RelativeSizeSpan(1.2f), tag.start, end)
            }
            combineFonts(tag.start, end, Typeface.BOLD)
            appendNewLines(1)
        } else if (name == "p") {
            // Paragraphs end with a blank line; other blocks end with a single break.
            appendNewLines(2)
        } else if (name == "ul" || name == "ol") {
            appendNewLines(1)
        } else if (name == "i" || name == "em") {
            combineFonts(tag.start, end, Typeface.ITALIC)
        } else if (name == "b" || name == "strong") {
            combineFonts(tag.start, end, Typeface.BOLD)
        } else if (name == "li") {
            // ordered list items carry their position and the list size
            if ("ol" == tag.node.parent?.name) {
                setSpan(
                    ListItemSpan(textPaint, listItemPosition(tag.node), listItemSize(tag.node)),
                    tag.start,
                    end
                )
            } else {
                setSpan(ListItemSpan(textPaint), tag.start, end)
            }
            appendNewLines(1)
        } else if (name == "a") {
            // With a handler set, its result is used as is, and null means the link gets no span.
            val span = if (createLinkHandlerSpan != null) {
                createLinkHandlerSpan!!.invoke(tag)
            } else {
                createLinkAttribute(tag)
            }
            span?.let { setSpan(it, tag.start, end) }
        } else if (name == "u") {
            setSpan(UnderlineSpan(), tag.start, end)
        } else if (name == "sup") {
            setSpan(SuperscriptSpan(), tag.start, end)
            // Superscript and subscript text is also shrunk to 70%.
            setSpan(RelativeSizeSpan(0.7f), tag.start, end)
        } else if (name == "sub") {
            setSpan(SubscriptSpan(), tag.start, end)
            setSpan(RelativeSizeSpan(0.7f), tag.start, end)
        }
    }

    /**
     * Returns null when href is missing or empty. For a relative href, only createRelativeUrlSpan
     * is consulted. For an href with a scheme such as "https:", the result comes from
     * createAbsoluteUrlSpan, then from InappCompatibleURLSpan when a navigator is set, and
     * otherwise from a plain URLSpan.
     */
    fun createLinkAttribute(tag: Tag): Any? {
        var url = ""
        if (tag.node.hasAttribute("href")) {
            url = tag.node.getAttributeByName("href")
        }
        if (url.length > 0) {
            if (Uri.parse(url).isRelative) {
                val customSpan: Any? = createRelativeUrlSpan?.invoke(url)
                if (customSpan != null) {
                    return customSpan
                }
            } else {
                var customSpan: Any? = createAbsoluteUrlSpan?.invoke(url)
                if (customSpan != null) {
                    return customSpan
                }
                customSpan = navigator?.let { InappCompatibleURLSpan(url, it) }
                return customSpan ?: URLSpan(url)
            }
        }
        return null
    }

    /**
     * 1-based position among li siblings, skipping text and other tags. For parent children [text,
     * li A, text, li B], B gets 2. Returns -1 when there is no parent or the node is not among its
     * children.
     */
    private fun listItemPosition(node: TagNode): Int {
        node.parent?.let {
            var position = 1
            for (token: BaseToken in it.allChildren) {
                if (token === node) {
                    return position
                }
                if (token is TagNode && "li" == token.name) {
                    position++
                }
            }
        }
        return -1
    }

    /**
     * Counts the li children of the parent. Returns -1 when there is no parent.
     */
    private fun listItemSize(node: TagNode): Int {
        node.parent?.let {
            return it.allChildren.count { token -> token is TagNode && "li" == token.name }
        }
        return -1
    }

    /**
     * Does nothing on an empty builder, so the output never starts with blank lines.
     */
    private fun appendNewLines(newLines: Int = 1) {
        val len: Int = spannableString.length
        if (len == 0) {
            return
        }
        repeat(newLines) {
            spannableString.append("\n")
        }
    }

    /**
     * With exclusive-exclusive flags, text inserted later at either edge falls outside the span;
     * the span covers [start, end).
     */
    fun setSpan(what: Any, start: Int, end: Int) {
        spannableString.setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
