/*
 * Lays tab items side by side at equal widths in a bar that is always 50dp tall. Only items whose
 * id matches the last clicked or set id stay checked. A click first updates the checked flags
 * across all items and then hands the item's id to the listener, so the listener already sees the
 * new selectedItemId.
 */
package com.selvalia.timesquare.customviews

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

class TSTabBarView(context: Context) : _LinearLayout(context) {

    private val items = ArrayList<TSTabBarItemView>()

    var onItemClickListener: ((Int) -> Unit)? = null
        /**
         * Renamed on the JVM because the default setter would share its signature with
         * setOnItemClickListener below.
         */
        @JvmName("assignOnItemClickListener") set
    val selectedItemId: Int
        get() = items.firstOrNull { it.isChecked }?.itemId ?: -1

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Replaces the incoming height spec with exactly 50dp, so the parent's height constraint
        // has no effect.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(context.dip(50), View.MeasureSpec.EXACTLY))
    }

    fun addItem(id: Int): TSTabBarItemView {

        val item = TSTabBarItemView(context, id)
        item.setOnClickListener {
            itemClicked(item.itemId)
        }
        addView(item)
        // Width 0 with weight 1 splits the bar evenly; with three items, each gets a third.
        item.layoutParams = LinearLayout.LayoutParams(0, matchParent, 1.0f)
        items.add(item)
        return item
    }

    private fun itemClicked(id: Int) {
        setItemCheckedWithId(id)
        onItemClickListener?.invoke(id)
    }

    fun setItemCheckedWithId(id: Int) {
        for(item in items) {
            item.isChecked = item.itemId == id
        }
    }
    fun setOnItemClickListener(listener: ((Int) -> Unit)?) {
        onItemClickListener = listener
    }

    fun updateDesign(backgroundColor: Int, unselectedItemColor: Int, selectedItemColor: Int, selectedItemBackgroundColor: Int, itemFont: Typeface) {
        setBackgroundColor(backgroundColor)
        for (item in items) {
            item.updateDesign(unselectedItemColor, selectedItemColor, selectedItemBackgroundColor, itemFont)
        }
    }
}
