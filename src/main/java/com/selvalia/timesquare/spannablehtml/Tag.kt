package com.selvalia.timesquare.spannablehtml

import org.htmlcleaner.TagNode

/**
 * An HTML element being turned into spans, with the text position where its content starts.
 */
class Tag(val node: TagNode, val start: Int)
