/*
 * Binds the timetable list mode to a two-page ViewPager2 whose pages are plain RecyclerViews: page
 * 0 shows byTimeAdapter and page 1 shows byStageAdapter. updateData flattens the gigs into each
 * adapter's rows of section titles and gigs. It only rebuilds the lists; the adapters are
 * refreshed by notifyDataSetChanged, which updateDesign and updateAppliedFilterView call. The
 * pager's scroll drives the top tab bar's line, and tapping a tab pages to it. viewCreated needs
 * the screen's view to exist, since listView reads screen.view on every use.
 */
package com.selvalia.timesquare.screens.festival.timetable

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.selvalia.timesquare.models.realm.festival.FestivalGig
import com.selvalia.timesquare.models.realm.festival.FestivalStage
import com.selvalia.timesquare.screens.festival.artists.FestivalArtistDetailScreen
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.jetbrains.anko.dip
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor

/**
 * Drives the timetable's list mode: two pages, the chosen day's gigs by start time (a section per
 * start time, rows show the stage) and by stage (a section per stage, rows show the times). Each
 * page starts with the chosen day, which opens the day filter when there is more than one day.
 */
class FestivalTimetableListController(private val screen: FestivalTimetableScreen) {

	/**
	 * These are getters, so each use reads the screen's current view and design manager rather
	 * than one captured at construction.
	 */
	private val listView get() = screen.view.listView
	private val designManager get() = screen.designManager
	private val byTimeAdapter = GigsAdapter(false)
	private val byStageAdapter = GigsAdapter(true)
	/**
	 * This zone formats the by-time section titles and is passed to the by-stage rows; it starts
	 * as the device default.
	 */
	private var timeZone: TimeZone = TimeZone.getDefault()
	/**
	 * The last lists given to updateData, kept so that updateTimezone can rebuild the rows.
	 */
	private var gigs: List<FestivalGig> = listOf()
	private var stages: List<FestivalStage> = listOf()

	fun viewCreated() {
		listView.viewPager.adapter = PagesAdapter()
		// onPageScrolled reports the position and the offset during a drag, so the tab line
		// follows the finger and not just the settled page.
		listView.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
				listView.topTabBar.pagerScrollChanged(position, positionOffset)
			}
		})
		listView.topTabBar.leftTabView.setOnClickListener { listView.viewPager.setCurrentItem(0, true) }
		listView.topTabBar.rightTabView.setOnClickListener { listView.viewPager.setCurrentItem(1, true) }
	}

	fun updateDesign() {
		listView.topTabBar.updateDesign(designManager.getTableListViewTabSelectedTitleColor(), designManager.getTableListViewTabSelectedTitleFont(),
				designManager.getTableListViewTabSelectedLineColor(), designManager.getTableListViewTabTitleColor(), designManager.getTableListViewTabTitleFont())
		notifyDataSetChanged()
	}

	fun updateTimezone(timeZone: TimeZone) {
		this.timeZone = timeZone
		// Section titles are formatted when the rows are built, so the rows are rebuilt with the
		// new zone. Like updateData, this does not notify the adapters.
		updateData(gigs, stages)
	}

	fun updateAppliedFilterView() {
		notifyDataSetChanged()
	}

	fun updateData(gigs: List<FestivalGig>, stages: List<FestivalStage>) {
		this.gigs = gigs
		this.stages = stages
		// A new formatter is made on each call and set to the current zone, so the titles match
		// the zone in effect when the rows are built.
		val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
		timeFormat.timeZone = timeZone
		// Gigs are sorted by start and then grouped by formatted time. groupBy keeps first-seen
		// order, so sections stay chronological. For example, starts at 20:00, 20:00 and 21:30
		// give the rows ["20:00", gigA, gigB, "21:30", gigC]. Timestamps are in seconds, hence the
		// * 1000, and starts within the same minute share one section.
		byTimeAdapter.items = gigs.sortedBy { it.startTimestamp }
				.groupBy { timeFormat.format(Date(it.startTimestamp * 1000)) }
				.flatMap { (time, timeGigs) -> listOf<Any>(time) + timeGigs }
		// Sections follow the order of stages, and a stage with no gigs gets no header. A gig
		// whose stageId matches no stage is missing from this page but still appears on the
		// by-time page.
		byStageAdapter.items = stages.flatMap { stage ->
			val stageGigs = gigs.filter { it.stageId == stage.id }.sortedBy { it.startTimestamp }
			if (stageGigs.isEmpty()) listOf() else listOf<Any>(stage.title) + stageGigs
		}
	}

	fun notifyDataSetChanged() {
		byTimeAdapter.notifyDataSetChanged()
		byStageAdapter.notifyDataSetChanged()
	}

	private inner class PagesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
		/**
		 * There are always two pages; onBindViewHolder uses the index to pick the adapter.
		 */
		override fun getItemCount() = 2

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
				object : RecyclerView.ViewHolder(RecyclerView(parent.context).apply {
					layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
					layoutManager = LinearLayoutManager(parent.context)
				}) {}

		/**
		 * This only sets the adapter. Both pages use the controller's own adapter instances, so
		 * changes to those instances show on whichever page is bound.
		 */
		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			(holder.itemView as RecyclerView).adapter = if (position == 0) byTimeAdapter else byStageAdapter
		}
	}

	/**
	 * Rows: the chosen day first, then section titles (String) and gigs.
	 */
	private inner class GigsAdapter(private val byStage: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
		/**
		 * Holds the flattened section titles (String) and FestivalGig rows. The day row is not in
		 * this list, which is why every position is shifted by one.
		 */
		var items: List<Any> = listOf()

		/**
		 * One extra row for the day at position 0, so even an empty list still shows the day.
		 */
		override fun getItemCount() = items.size + 1

		override fun getItemViewType(position: Int) = when {
			position == 0 -> TYPE_DAY
			// Anything that is not a FestivalGig counts as a section, and onBindViewHolder then
			// casts it to String.
			items[position - 1] is FestivalGig -> TYPE_GIG
			else -> TYPE_SECTION
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
			TYPE_GIG -> FestivalTimetableListViewHolder(parent.context)
			TYPE_SECTION -> FestivalTimetableListViewHolder.FestivalGigTableSectionViewHolder(parent.context)
			else -> object : RecyclerView.ViewHolder(TextView(parent.context).apply {
				layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
				gravity = Gravity.CENTER
				padding = dip(12)
				// A tap opens the day filter only when screen.canFilter() allows it; otherwise the
				// tap does nothing.
				setOnClickListener { if (screen.canFilter()) screen.openFilterDialog() }
			}) {}
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			when (holder) {
				is FestivalTimetableListViewHolder -> {
					val gig = items[position - 1] as FestivalGig
					// By-stage rows get the zone so they can format times. By-time rows do not,
					// because their section header already shows the time.
					if (byStage) holder.onBindForStage(gig, timeZone) else holder.onBindForTime(gig)
					holder.onBindDesign(designManager.getTableListViewListItemTitleColor(), designManager.getTableListViewListItemTitleFont(),
							designManager.getTableListViewListItemSubtitleColor(), designManager.getTableListViewListItemSubtitleFont(),
							designManager.getTableListViewListItemFavoriteIconColor())
					// Each bind sets a new listener that captures this gig, so a recycled holder
					// opens the artist of the row it now shows.
					holder.itemView.setOnClickListener { screen.navigator.navigateTo(FestivalArtistDetailScreen(gig.artistId, gig.festivalId)) }
				}
				is FestivalTimetableListViewHolder.FestivalGigTableSectionViewHolder ->
					holder.onBind(items[position - 1] as String, designManager.getTableListViewSectionHeaderColor(), designManager.getTableListViewSectionHeaderFont())
				else -> (holder.itemView as TextView).apply {
					// Falls back to the first day when the chosen id matches none, and shows no
					// text when there are no days.
					text = (screen.days.find { it.id == screen.currentFestivalDayId } ?: screen.days.firstOrNull())?.title
					textColor = designManager.getTableListViewChooseDateColor()
					typeface = designManager.getTableListViewChooseDateFont()
				}
			}
		}

		/**
		 * Only gig rows receive viewAttached and viewDetached; section and day rows ignore these
		 * events.
		 */
		override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
			(holder as? FestivalTimetableListViewHolder)?.viewAttached()
		}

		override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
			(holder as? FestivalTimetableListViewHolder)?.viewDetached()
		}
	}

	companion object {
		/**
		 * These are the view type ids; TYPE_DAY is handled by the else branch of
		 * onCreateViewHolder.
		 */
		private const val TYPE_DAY = 0
		private const val TYPE_SECTION = 1
		private const val TYPE_GIG = 2
	}
}
