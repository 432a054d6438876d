/*
 * Shows two groups in one RecyclerView: setting items take positions 0 until settingItems.size,
 * and the partners follow, so a position is split between them by subtracting the first group's
 * size. updateAllItems replaces both lists and rebinds every row. Each bind reads a partner's
 * enabled state from the stored FestivalSettings row and sets a new click listener. A tap flips
 * the row's switch first, then hands the item and holder to the matching callback. The adapter
 * also sets the divider margins, insetting every divider except the one that closes the settings
 * group.
 */
package com.selvalia.timesquare.screens.festival.home

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.customviews.flexibledivider.FlexibleDividerDecoration
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.models.festival.FestivalSettingItem
import com.selvalia.timesquare.models.realm.festival.FestivalPartner
import com.selvalia.timesquare.models.realm.festival.FestivalSettings

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * The festival settings: the setting items, then one row per partner (switched on while its logos
 * are shown). A tap flips the row's switch and calls the callback with the row's holder. The
 * dividers run full width between the two groups.
 */
class FestivalSettingItemAdapter : RecyclerView.Adapter<FestivalSettingItemAdapter.FestivalSettingItemViewHolder>(),
		HorizontalDividerItemDecoration.MarginProvider, FlexibleDividerDecoration.VisibilityProvider {

	private var settingItems = listOf<FestivalSettingItem>()
	private var partners = listOf<FestivalPartner>()

	/**
	 * Each callback gets the holder as well as the item, so it can read or change the row's switch
	 * after the flip.
	 */
	var settingsClickCallback: ((FestivalSettingItem, FestivalSettingItemViewHolder) -> Unit)? = null
	var partnersClickCallback: ((FestivalPartner, FestivalSettingItemViewHolder) -> Unit)? = null

	fun updateAllItems(settingItems: List<FestivalSettingItem>, partners: List<FestivalPartner>) {
		this.settingItems = settingItems
		this.partners = partners
		notifyDataSetChanged()
	}

	override fun getItemCount() = settingItems.size + partners.size

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FestivalSettingItemViewHolder(parent.context)

	override fun onBindViewHolder(holder: FestivalSettingItemViewHolder, position: Int) {
		// getOrNull gives null past the end of settingItems, which is how a partner position is
		// detected. Example: with 3 settings, position 4 maps to partners[1].
		val settingItem = settingItems.getOrNull(position)
		if (settingItem != null) {
			holder.onBind(settingItem.title, settingItem.text, settingItem.enabled)
			// The listener is set again on every bind, so a recycled holder never keeps an earlier
			// item's listener. The flip comes before the callback, so the callback sees the new
			// state.
			holder.itemView.setOnClickListener {
				holder.switch.isChecked = !holder.switch.isChecked
				settingsClickCallback?.invoke(settingItem, holder)
			}
		} else {
			val partner = partners[position - settingItems.size]
			// With no FestivalSettings row for this festival, disabledIds is null and null != true
			// is true. The switch is then checked, so a partner counts as shown until it is
			// disabled.
			val disabledIds = partner.realm.where(FestivalSettings::class.java).equalTo("festivalId", partner.festivalId).findFirst()?.disabledPartnersIds
			holder.onBind(partner.title, "", disabledIds?.contains(partner.id) != true)
			holder.itemView.setOnClickListener {
				holder.switch.isChecked = !holder.switch.isChecked
				partnersClickCallback?.invoke(partner, holder)
			}
		}
	}

	/**
	 * Only the divider after the last setting item starts at the left edge, which marks the group
	 * boundary. With 3 settings, position 2 gets 0 and every other position 16dp. With no settings
	 * the compared index is -1, so every divider is inset.
	 */
	override fun dividerLeftMargin(position: Int, parent: RecyclerView) = if (position == settingItems.size - 1) 0 else parent.dip(16)

	override fun dividerRightMargin(position: Int, parent: RecyclerView) = 0

	override fun shouldHideDivider(position: Int, parent: RecyclerView) = false

	class FestivalSettingItemViewHolder(context: Context) : RecyclerView.ViewHolder(FestivalSettingItemView(context)) {
		private val view = itemView as FestivalSettingItemView
		val switch: SwitchCompat get() = view.switch

		fun onBind(title: String, text: String, checked: Boolean) {
			view.titleTextView.text = title
			view.textTextView.text = text
			// Partners pass an empty text, so their rows show only the title.
			view.textTextView.visibility = if (text.isBlank()) View.GONE else View.VISIBLE
			view.switch.isChecked = checked
		}
	}

	class FestivalSettingItemView(context: Context) : _LinearLayout(context) {
		lateinit var titleTextView: TextView
		lateinit var textTextView: TextView
		val switch = SwitchCompat(context)

		init {
			gravity = Gravity.CENTER_VERTICAL
			padding = dip(16)
			layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
			// The title and text stack in a column of weight 1, which takes the width the switch
			// leaves over.
			verticalLayout {
				titleTextView = textView {
					textSize = 17f
					textColor = Color.WHITE
				}.lparams(matchParent, wrapContent)
				textTextView = textView {
					textSize = 14f
					textColor = Color.WHITE
					alpha = 0.7f
				}.lparams(matchParent, wrapContent)
			}.lparams(0, wrapContent, 1f)
			// The row takes the taps, so the switch flips once, in the row's listener.
			switch.isClickable = false
			addView(switch, LayoutParams(wrapContent, wrapContent).apply { leftMargin = dip(8) })
		}
	}
}
