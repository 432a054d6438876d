/*
 * Adapter that lists artist settings as rows, each with a description and a checkbox. Rows are
 * built in code by ArtistSettingItemViewHolderView. Tapping a row flips its checkbox first, then
 * hands the item and the row view to the click callback. The adapter never writes the new state
 * back into the item, so that is left to the callback.
 */
package com.selvalia.timesquare.screens.artist.home

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.models.realm.artist.ArtistSettings.ArtistSettingItem

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.checkBox
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class ArtistSettingItemAdapter(val context: Context, val items: ArrayList<ArtistSettingItem>, private val clickCallback: (ArtistSettingItem, ArtistSettingItemViewHolderView) -> Unit)
    : RecyclerView.Adapter<ArtistSettingItemAdapter.ArtistSettingItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArtistSettingItemViewHolder {
        // viewType is ignored, and every holder gets the same kind of row view.
        return ArtistSettingItemViewHolder(ArtistSettingItemViewHolderView(context), clickCallback)
    }

    override fun onBindViewHolder(holder: ArtistSettingItemViewHolder, position: Int) {
        holder.onBind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ArtistSettingItemViewHolder(itemView: View, val settingClickedCallback: (ArtistSettingItem, ArtistSettingItemViewHolderView) -> Unit) : RecyclerView.ViewHolder(itemView) {
        /**
         * This cast holds because onCreateViewHolder only ever passes this view type.
         */
        val view = itemView as ArtistSettingItemViewHolderView

        fun onBind(settingItem: ArtistSettingItem) {
            view.textView.text = settingItem.description

            // Each bind resets the checkbox from the item, so a recycled row does not keep the
            // previous row's state.
            view.checkBox.isChecked = settingItem.checked

            // The listener is replaced on every bind, so it always refers to the item now shown.
            // The toggle runs before the callback, so the callback reads the new state from
            // view.checkBox. settingItem.checked is not changed here, so a later rebind reverts
            // the checkbox unless the callback updates the item.
            view.setOnClickListener {
                view.checkBox.isChecked = !view.checkBox.isChecked
                settingClickedCallback(settingItem, view)
            }
        }
    }

    class ArtistSettingItemViewHolderView(context: Context) : _LinearLayout(context) {
        lateinit var textView: TextView
        lateinit var checkBox: CheckBox
        init {
            // Vertical so the 1dp gray divider sits above the content row.
            orientation = VERTICAL

            view {
                backgroundColor = Color.GRAY
            }.layoutParams = LinearLayout.LayoutParams(matchParent, dip(1))

            linearLayout {
                padding = dip(16)
                gravity = Gravity.CENTER_VERTICAL
                // Resolves the theme's selectableItemBackground so the row shows touch feedback.
                // The typed array is recycled once read, and 0 is returned if the attribute is
                // missing.
                val array = context.obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackground))
                backgroundResource = array.getResourceId(0, 0)
                array.recycle()

                textView = textView {
                    textSize = 18f
                    backgroundColor = Color.TRANSPARENT
                }.lparams(width = dip(0), weight = 1f)

                checkBox = checkBox {
                    // Not clickable, so taps reach the row listener and the checkbox is not
                    // toggled twice.
                    isClickable = false
                    // Checked shows as blue and unchecked as gray. The first matching state wins,
                    // so the order matters.
                    val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked))
                    val colors = intArrayOf(context.getColor(R.color.blue), Color.GRAY)
                    buttonTintList = ColorStateList(states, colors)
                }.lparams(width = wrapContent, height = wrapContent) {
                    leftMargin = dip(8)
                }
            }.lparams(width = matchParent, height = wrapContent)

            lparams(width = matchParent, height = wrapContent)
        }
    }
}
