/*
 * Renders a list of venue setting items as rows, each with a description and a checkbox, using a
 * layout built in code instead of inflated from XML. onCreateViewHolder creates a fresh
 * VenueSettingItemViewHolderView for each holder and hands it the click callback given by the
 * adapter's creator. onBind copies the item's description and checked flag into the row. A tap on
 * the row flips the checkbox, then passes the item and its row view to that callback; the item's
 * own checked field is left unchanged here.
 */
package com.selvalia.timesquare.screens.venue.home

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
import com.selvalia.timesquare.models.realm.venue.VenueSettings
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

class VenueSettingItemAdapter(
        val context: Context,
        val items: ArrayList<VenueSettings.VenueSettingItem>,
        private val clickCallback: (VenueSettings.VenueSettingItem, VenueSettingItemViewHolderView) -> Unit
) : RecyclerView.Adapter<VenueSettingItemAdapter.VenueSettingItemViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VenueSettingItemViewHolder {

        val viewHolderView = VenueSettingItemViewHolderView(context)

        return VenueSettingItemViewHolder(viewHolderView, clickCallback)
    }


    override fun onBindViewHolder(holder: VenueSettingItemViewHolder, position: Int) {
        holder.onBind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class VenueSettingItemViewHolder(
            itemView: View,
            val settingClickedCallback: (VenueSettings.VenueSettingItem, VenueSettingItemViewHolderView) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * The cast holds because onCreateViewHolder always passes a
         * VenueSettingItemViewHolderView; any other View type would throw ClassCastException.
         */
        val view: VenueSettingItemViewHolderView = itemView as VenueSettingItemViewHolderView

        fun onBind(settingItem: VenueSettings.VenueSettingItem) {

            view.textView.text = settingItem.description
            view.checkBox.isChecked = settingItem.checked

            // The listener is replaced on each bind, so a recycled row reports the item it was
            // most recently bound to. The checkbox is toggled before the callback runs, so the
            // callback reads the new state from view.checkBox.
            view.setOnClickListener {
                view.checkBox.isChecked = !view.checkBox.isChecked
                settingClickedCallback(settingItem, view)
            }
        }
    }

    class VenueSettingItemViewHolderView(context: Context) : _LinearLayout(context) {
        lateinit var  textView: TextView
        lateinit var  checkBox: CheckBox

        init {
            orientation = LinearLayout.VERTICAL


            // A 1dp gray line above each row serves as a divider.
            view {
                backgroundColor = Color.GRAY
            }.lparams(matchParent, dip(1))

            linearLayout {
                lparams(matchParent, wrapContent)

                padding = dip(16)

                gravity = Gravity.CENTER_VERTICAL

                // Resolves the theme's selectableItemBackground to a resource id for press
                // feedback, giving 0 if it is not defined, and recycles the typed array once the
                // id is read.
                backgroundResource = context.obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackground)).run {
                    getResourceId(0, 0).apply { recycle() }
                }

                // Width 0 with weight 1 makes the text take all the width the checkbox leaves
                // over.
                textView = textView {
                    textSize = 18f
                    backgroundColor = Color.TRANSPARENT
                }.lparams(dip(0), wrapContent, 1f)

                checkBox = checkBox {
                    // Not clickable, so taps reach the row's listener; otherwise the checkbox
                    // would toggle itself and the callback would not run.
                    isClickable = false

                    // Each state set pairs with the color at the same index: checked gives blue,
                    // and -state_checked matches the unchecked state, which gives gray.
                    val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked))

                    val colors = intArrayOf(context.getColor(R.color.blue), Color.GRAY)

                    buttonTintList = ColorStateList(states, colors)
                }.lparams(wrapContent, wrapContent) {
                    leftMargin = dip(8)
                }
            }

            lparams(matchParent, wrapContent)
        }

    }
}
