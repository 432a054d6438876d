/*
 * Builds one checkable tab: an icon stacked above a single-line title that is cut with an ellipsis
 * at the end. The icon takes whatever height the title leaves. Checking the item rebuilds its
 * drawable state with state_checked added. Both children copy their parent's state, so the color
 * lists and the state drawable from the setters switch to their selected variants with no further
 * calls. The setters can run before or after checking, and each one pairs CHECKED_STATE_SET with
 * the selected value and a wildcard with the unselected one.
 */
package com.selvalia.timesquare.customviews

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.util.StateSet
import android.view.Gravity
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.string

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class TSTabBarItemView(context: Context, val itemId: Int) : _LinearLayout(context), Checkable {

    /**
     * Single-entry state set shared by the color lists, the icon drawable and
     * onCreateDrawableState, so all of them react to the same checked flag.
     */
    private val CHECKED_STATE_SET: IntArray = intArrayOf(
            android.R.attr.state_checked
    )
    private var itemChecked: Boolean = false

    val iconImageView: ImageView
    val titleTextView: TextView

    init {

        orientation = VERTICAL
        gravity = Gravity.CENTER
        val padding = dip(4)
        setPadding(padding, padding, padding, padding)

        iconImageView = imageView {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            // Copying the parent's drawable state is how the checked flag reaches the icon's tint
            // and its StateListDrawable; the title does the same below.
            isDuplicateParentStateEnabled = true
        }.apply {
            // Zero height with weight 1 gives the icon all the height the wrap-content title
            // leaves, less the 2dp gap.
            layoutParams = LinearLayout.LayoutParams(matchParent, 0, 1.0f).apply {
                bottomMargin = dip(2)
            }
        }

        titleTextView = textView {
            includeFontPadding = false
            textSize = 10f
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            isDuplicateParentStateEnabled = true
        }.apply {
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent)
        }
    }

    fun setTitleRes(titleRes: Int) {
        setTitle(context.string(titleRes))
    }

    fun setTitle(title: String) {
        titleTextView.text = title
    }

    fun setTitleColor(unselectedColor: Int, selectedColor: Int) {
        // State lists use the first entry that matches, and the wildcard matches every state, so
        // the checked set must come first; reversed, the unselected color would always win.
        titleTextView.setTextColor(
                ColorStateList(arrayOf(
                        CHECKED_STATE_SET,
                        StateSet.WILD_CARD
                ), intArrayOf(
                                selectedColor,
                                unselectedColor
                ))
        )
    }

    fun setIconTintList(unselectedColor: Int, selectedColor: Int) {
        iconImageView.imageTintList =
                ColorStateList(arrayOf(
                        CHECKED_STATE_SET,
                        StateSet.WILD_CARD
                ), intArrayOf(
                                selectedColor,
                                unselectedColor
                ))
    }

    fun setIconImage(unselectedIconRes: Int, selectedIconRes: Int) {
        iconImageView.setImageDrawable(StateListDrawable().apply {
            // Added before the wildcard for the same first-match reason as the color lists.
            addState(CHECKED_STATE_SET, context.drawable(selectedIconRes))
            addState(StateSet.WILD_CARD, context.drawable(unselectedIconRes))
        })
    }

    override fun isChecked(): Boolean = itemChecked

    override fun toggle() {
        setChecked(!itemChecked)
    }

    override fun setChecked(checked: Boolean) {
        this.itemChecked = checked
        // Rebuilds the state through onCreateDrawableState, which then reaches both children.
        refreshDrawableState()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        if (isChecked) {
            // Reserves room for the extra state: with extraSpace 0 and the item checked, the array
            // gets one spare slot, which mergeDrawableStates fills with state_checked.
            val drawableState = super.onCreateDrawableState(extraSpace + CHECKED_STATE_SET.size)
            View.mergeDrawableStates(drawableState, CHECKED_STATE_SET)
            return drawableState
        }
        return super.onCreateDrawableState(extraSpace)
    }

    fun updateDesign(unselectedColor: Int, selectedColor: Int, selectedBackgroundColor: Int, font: Typeface) {
        setTitleColor(unselectedColor, selectedColor)
        setIconTintList(unselectedColor, selectedColor)
        titleTextView.typeface = font
    }
}
