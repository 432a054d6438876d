/*
 * Feeds the date page of the filter sheet and also defines the row view and holder that the
 * category adapter reuses. The rows are the Realm days, after an optional synthetic "all days"
 * row. The stored current day id decides which row shows the checkmark. Each bind wires a click
 * that hands the row's day, synthetic ones included, to the listener. The holder applies title,
 * subtitle, colours and fonts in a single onBind call.
 */
package com.selvalia.timesquare.screens.festival.artists

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.adapters.BaseRealmAdapter
import com.selvalia.timesquare.models.realm.festival.FestivalDay

import io.realm.RealmResults

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * The days of the filter sheet, one of which is chosen (checkmark). With showAllDaysOption an
 * "All days" row (id -10) comes first.
 */
class FestivalDayAdapter(days: RealmResults<FestivalDay>, private val showAllDaysOption: Boolean, private var currentFestivalDayId: Long) :
		BaseRealmAdapter<FestivalDay, FestivalDayAdapter.FilterItemViewHolder>(days) {

	private var onItemClickListener: ((FestivalDay) -> Unit)? = null
	private var titleColor = Color.WHITE
	private var titleFont = Typeface.DEFAULT
	private var subtitleColor = Color.WHITE
	private var subtitleFont = Typeface.DEFAULT
	private var checkmarkColor = Color.WHITE

	fun setOnItemClickListener(listener: (FestivalDay) -> Unit) {
		onItemClickListener = listener
	}

	/**
	 * Only stores the id; a row's checkmark changes at its next bind.
	 */
	fun setCurrentFestivalDayId(festivalDayId: Long) {
		currentFestivalDayId = festivalDayId
	}

	fun updateDesign(titleColor: Int, titleFont: Typeface, subtitleColor: Int, subtitleFont: Typeface, checkmarkColor: Int) {
		this.titleColor = titleColor
		this.titleFont = titleFont
		this.subtitleColor = subtitleColor
		this.subtitleFont = subtitleFont
		this.checkmarkColor = checkmarkColor
		notifyDataSetChanged()
	}

	/**
	 * 1 when the all row is shown, else 0; it shifts adapter positions onto adapterData.
	 */
	private val offset get() = if (showAllDaysOption) 1 else 0

	/**
	 * Example: 4 days with the all row give 5 rows, and position 3 binds adapterData[2]. Without
	 * the all row there are 4 rows, and position 3 binds adapterData[3].
	 */
	override fun getItemCount() = adapterData.size + offset

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FilterItemViewHolder(parent.context)

	override fun onBindViewHolder(holder: FilterItemViewHolder, position: Int) {
		// Made fresh on each bind and never stored in Realm. Its ALL_ID equals
		// currentFestivalDayId when no single day is chosen, which puts the checkmark on this row.
		val day = if (position < offset) FestivalDay().apply {
			id = ALL_ID
			title = holder.itemView.context.getString(R.string.festival_filter_all_days)
		} else adapterData[position - offset]!!
		// Only the row whose id equals the current id is checked; an id with no matching row
		// leaves every row unchecked.
		holder.onBind(day.title, day.subtitle, day.id == currentFestivalDayId, titleColor, titleFont, subtitleColor, subtitleFont, checkmarkColor)
		holder.itemView.setOnClickListener { onItemClickListener?.invoke(day) }
	}

	/**
	 * A row of the filter sheet lists: title, optional subtitle and a checkmark when chosen.
	 */
	class FilterItemViewHolder(context: Context) : RecyclerView.ViewHolder(FilterItemView(context)) {
		private val view = itemView as FilterItemView

		fun onBind(title: String, subtitle: String, checked: Boolean, titleColor: Int, titleFont: Typeface, subtitleColor: Int, subtitleFont: Typeface, checkmarkColor: Int) {
			view.titleTextView.text = title
			view.titleTextView.textColor = titleColor
			view.titleTextView.typeface = titleFont
			view.subtitleTextView.text = subtitle
			// A blank subtitle hides the line entirely; the category adapter always passes one.
			view.subtitleTextView.visibility = if (subtitle.isBlank()) View.GONE else View.VISIBLE
			view.subtitleTextView.textColor = subtitleColor
			view.subtitleTextView.typeface = subtitleFont
			// INVISIBLE rather than GONE keeps the 24dp space, so the text column is the same
			// width in checked and unchecked rows.
			view.checkmarkImageView.visibility = if (checked) View.VISIBLE else View.INVISIBLE
			view.checkmarkImageView.imageTintList = ColorStateList.valueOf(checkmarkColor)
		}
	}

	class FilterItemView(context: Context) : _LinearLayout(context) {
		lateinit var titleTextView: TextView
		lateinit var subtitleTextView: TextView
		lateinit var checkmarkImageView: ImageView

		init {
			gravity = Gravity.CENTER_VERTICAL
			padding = dip(16)
			// RecyclerView.LayoutParams, because this view is a list item and must span the list's
			// width.
			layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
			verticalLayout {
				titleTextView = textView { textSize = 17f }.lparams(matchParent, wrapContent)
				subtitleTextView = textView { textSize = 14f }.lparams(matchParent, wrapContent)
			}.lparams(0, wrapContent, 1f)
			checkmarkImageView = imageView(R.drawable.checkbox_on).lparams(dip(24), dip(24))
		}
	}

	companion object {
		/** The id of the "all" rows (all days, all categories). */
		const val ALL_ID = -10L
	}
}
