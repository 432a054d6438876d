package com.selvalia.timesquare.screens.festival.filter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration

import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView

/**
 * The pages of the filter sheet: the date list, then the category list. A page is left out while
 * its show flag is off. Each page is built once, so the dialog can fill its list at once.
 */
class FestivalFilterTabsAdapter(context: Context) : RecyclerView.Adapter<FestivalFilterTabsAdapter.FilterPageViewHolder>() {

	val dateViewHolder = FilterPageViewHolder(context)
	val categoryViewHolder = FilterPageViewHolder(context)

	var showDateFilter = true
		set(value) {
			if (field != value) {
				field = value
				notifyDataSetChanged()
			}
		}

	var showCategoryFilter = true
		set(value) {
			if (field != value) {
				field = value
				notifyDataSetChanged()
			}
		}

	private val pages get() = listOfNotNull(dateViewHolder.takeIf { showDateFilter }, categoryViewHolder.takeIf { showCategoryFilter })

	override fun getItemCount() = pages.size

	override fun getItemViewType(position: Int) = if (pages[position] == dateViewHolder) DATE else CATEGORY

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = if (viewType == DATE) dateViewHolder else categoryViewHolder

	override fun onBindViewHolder(holder: FilterPageViewHolder, position: Int) {}

	class FilterPageViewHolder(context: Context) : RecyclerView.ViewHolder(FilterPageView(context)) {
		val view = itemView as FilterPageView
	}

	class FilterPageView(context: Context) : _FrameLayout(context) {
		lateinit var recyclerView: RecyclerView

		init {
			// ViewPager2 needs pages that fill it.
			layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)
			recyclerView = recyclerView {
				layoutManager = LinearLayoutManager(context)
				addItemDecoration(HorizontalDividerItemDecoration.Builder(context).size(dip(1)).margin(dip(16)).build())
			}.lparams(matchParent, matchParent)
		}
	}

	companion object {
		const val DATE = 0
		const val CATEGORY = 1
	}
}
