/*
 * Draws one festival day as a grid built from plain child views. A header row holds the day label
 * and a sideways strip of stage headers; below it, a left hours column sits beside the scrollable
 * gig area. Only the gig area takes touches: its vertical scroll is copied to the hours column and
 * its horizontal scroll to the stage strip. updateData stores the range, zone, stages and gigs and
 * then rebuilds the headers, the hours and the blocks. Each design setter stores its colors and
 * fonts and rebuilds its own part. Every vertical pixel position comes from positionOf.
 */
package com.selvalia.timesquare.screens.festival.timetable

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.lparamsFrameLayout
import com.selvalia.timesquare.extensions.lparamsLinearLayout
import com.selvalia.timesquare.models.realm.festival.FestivalGig
import com.selvalia.timesquare.models.realm.festival.FestivalStage
import com.selvalia.timesquare.utils.TimetableUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import nl.selvalia.selvalia_extensions.drawableTinted
import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalScrollView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

/**
 * The block timetable of one day: the stages as columns (headers scroll along sideways), the half
 * hours as rows (the hours column scrolls along up and down), a block per gig, a line at the
 * current time and an icon where the festival's clock changes (summer/winter time). Times are in
 * seconds.
 */
class FestivalTimetableView(context: Context) : _FrameLayout(context) {

	/**
	 * Grid sizes in pixels, converted from dp. hoursWidth is shared by the day label and the hours
	 * column, so the two line up.
	 */
	private val hoursWidth = dip(60)
	private val headerHeight = dip(56)
	private val stageWidth = dip(120)
	private val halfHourHeight = dip(50)

	/**
	 * Optional; taps do nothing until a listener is set.
	 */
	private var onGigClickListener: ((FestivalGig) -> Unit)? = null
	private var onStageClickListener: ((FestivalStage) -> Unit)? = null

	/**
	 * The day's range in seconds. While both values are 0 there are no rows and the now-line stays
	 * hidden.
	 */
	private var startTimestamp = 0L
	private var endTimestamp = 0L
	private var timeZone: TimeZone = TimeZone.getDefault()
	private var stages: List<FestivalStage> = listOf()
	private var gigs: List<FestivalGig> = listOf()
	/**
	 * Read only while the gig blocks are built, so new ids show after the next updateGigs.
	 */
	private var favoriteGigIds: Set<Long> = setOf()

	/**
	 * These defaults hold until the design setters are called; each setter rebuilds the views it
	 * affects.
	 */
	private var stageTitleColor = Color.WHITE
	private var stageTitleFont: Typeface = Typeface.DEFAULT_BOLD
	private var stageSubtitleColor = Color.WHITE
	private var stageSubtitleFont: Typeface = Typeface.DEFAULT
	private var hoursColor = Color.WHITE
	private var hoursFont: Typeface = Typeface.DEFAULT
	private var currentTimeLineColor = Color.WHITE
	private var summerWinterIconColor = Color.WHITE
	private var gigTitleColor = Color.WHITE
	private var gigTitleFont: Typeface = Typeface.DEFAULT_BOLD
	private var gigBackgroundColor = Color.BLACK
	private var gigBorderColor = Color.WHITE
	private var favoriteGigTitleColor = Color.BLACK
	private var favoriteGigTitleFont: Typeface = Typeface.DEFAULT_BOLD
	private var favoriteGigBackgroundColor = Color.WHITE
	private var favoriteGigBorderColor = Color.WHITE

	private lateinit var dayTitleTextView: TextView
	private lateinit var dayDateTextView: TextView
	private lateinit var stagesScrollView: HorizontalScrollView
	private lateinit var stagesLayout: LinearLayout
	private lateinit var hoursScrollView: ScrollView
	private lateinit var hoursLayout: FrameLayout
	private lateinit var gigsScrollView: ScrollView
	private lateinit var gigsHorizontalScrollView: HorizontalScrollView
	private lateinit var gigsLayout: FrameLayout
	/**
	 * Recreated on every rebuild of the hours or the gigs. They are nullable because
	 * updateCurrentTime can run before both exist.
	 */
	private var hoursTimeLineView: View? = null
	private var gigsTimeLineView: View? = null
	/**
	 * It calls updateCurrentTime, which posts it again, giving the once-a-minute refresh.
	 */
	private val currentTimeRunnable = Runnable { updateCurrentTime(false) }

	init {
		verticalLayout {
			linearLayout {
				verticalLayout {
					gravity = Gravity.CENTER
					dayTitleTextView = textView {
						gravity = Gravity.CENTER
						textSize = 14f
						maxLines = 1
					}
					dayDateTextView = textView {
						gravity = Gravity.CENTER
						textSize = 11f
						maxLines = 1
					}
				}.lparams(hoursWidth, matchParent)
				// The headers and the hours only follow the blocks; they take no touches of their own.
				stagesScrollView = horizontalScrollView {
					isHorizontalScrollBarEnabled = false
					setOnTouchListener { _, _ -> true }
					stagesLayout = linearLayout {}
				}.lparams(0, matchParent, 1f)
			}.lparams(matchParent, headerHeight)

			linearLayout {
				hoursScrollView = scrollView {
					isVerticalScrollBarEnabled = false
					setOnTouchListener { _, _ -> true }
					hoursLayout = frameLayout {}
				}.lparams(hoursWidth, matchParent)
				// A vertical ScrollView wrapping a HorizontalScrollView lets the grid scroll both
				// ways, one axis per container.
				gigsScrollView = ankoView({ object : ScrollView(it) {
					override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
						super.onScrollChanged(l, t, oldl, oldt)
						// Keeps the hours column level with the blocks. The column swallows its
						// own touches, so this is the only way it moves.
						hoursScrollView.scrollTo(0, t)
					}
				} }, theme = 0) {
					gigsHorizontalScrollView = ankoView({ object : HorizontalScrollView(it) {
						override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
							super.onScrollChanged(l, t, oldl, oldt)
							// Keeps the stage headers over their columns; like the hours column,
							// the strip moves only through this call.
							stagesScrollView.scrollTo(l, 0)
						}
					} }, theme = 0) {
						gigsLayout = frameLayout {}
					}
				}.lparams(0, matchParent, 1f)
			}.lparams(matchParent, 0, 1f)
		}.lparams(matchParent, matchParent)
	}

	fun setOnGigClickListener(listener: (FestivalGig) -> Unit) {
		onGigClickListener = listener
	}

	fun setOnStageClickListener(listener: (FestivalStage) -> Unit) {
		onStageClickListener = listener
	}

	/**
	 * Only styles the two day labels; updateCurrentDay sets their text.
	 */
	fun updateCurrentDayDesign(dayColor: Int, dayFont: Typeface, dateColor: Int, dateFont: Typeface) {
		dayTitleTextView.textColor = dayColor
		dayTitleTextView.typeface = dayFont
		dayDateTextView.textColor = dateColor
		dayDateTextView.typeface = dateFont
	}

	fun updateStagesDesign(titleColor: Int, titleFont: Typeface, subtitleColor: Int, subtitleFont: Typeface) {
		stageTitleColor = titleColor
		stageTitleFont = titleFont
		stageSubtitleColor = subtitleColor
		stageSubtitleFont = subtitleFont
		updateStages()
	}

	fun updateHoursDesign(color: Int, font: Typeface, currentTimeLineColor: Int, summerWinterIconColor: Int) {
		hoursColor = color
		hoursFont = font
		this.currentTimeLineColor = currentTimeLineColor
		this.summerWinterIconColor = summerWinterIconColor
		updateHours()
	}

	fun updateGigsDesign(titleColor: Int, titleFont: Typeface, backgroundColor: Int, borderColor: Int,
	                     favoriteTitleColor: Int, favoriteTitleFont: Typeface, favoriteBackgroundColor: Int, favoriteBorderColor: Int) {
		gigTitleColor = titleColor
		gigTitleFont = titleFont
		gigBackgroundColor = backgroundColor
		gigBorderColor = borderColor
		favoriteGigTitleColor = favoriteTitleColor
		favoriteGigTitleFont = favoriteTitleFont
		favoriteGigBackgroundColor = favoriteBackgroundColor
		favoriteGigBorderColor = favoriteBorderColor
		updateGigs()
	}

	fun updateCurrentDay(title: String, subtitle: String) {
		dayTitleTextView.text = title
		dayDateTextView.text = subtitle
	}

	/**
	 * Shows the day from start to end (both on a half hour) with the given stages and their gigs.
	 */
	fun updateData(start: Long, end: Long, timeZone: TimeZone, stages: List<FestivalStage>, gigs: List<FestivalGig>) {
		startTimestamp = start
		endTimestamp = end
		this.timeZone = timeZone
		this.stages = stages
		this.gigs = gigs
		updateStages()
		updateHours()
		// Each rebuild ends with updateCurrentTime, so after both calls the two newly created
		// now-lines are placed.
		updateGigs()
	}

	fun updateTimeZone(timeZone: TimeZone) {
		this.timeZone = timeZone
		// Only the hour labels and the clock-change icons depend on the zone. Blocks are placed by
		// raw seconds, so they do not move.
		updateHours()
	}

	fun setFavoriteGigIds(ids: List<Long>) {
		// This does not rebuild anything; updateGigs has to run afterwards before the favorite
		// colors show.
		favoriteGigIds = ids.toSet()
	}

	fun resetScroll() {
		// Scrolling the gig area also moves the stage strip and the hours column through their
		// onScrollChanged hooks.
		gigsScrollView.scrollTo(0, 0)
		gigsHorizontalScrollView.scrollTo(0, 0)
	}

	/**
	 * Moves the now-line (hidden outside the day) and, when asked, scrolls it into view. The line
	 * follows the clock every minute while the view is shown.
	 */
	fun updateCurrentTime(scrollToCurrentTime: Boolean) {
		// Current time in seconds, the same unit as the timestamps.
		val now = TimetableUtils.getCurrentTimeSeconds()
		val y = positionOf(now)
		// The second check requires a non-empty range. With no data, 0 lies within 0..0 but the
		// line still stays hidden. The check is inclusive, so a time equal to endTimestamp still
		// counts as visible.
		val visible = now in startTimestamp..endTimestamp && endTimestamp > startTimestamp
		listOfNotNull(hoursTimeLineView, gigsTimeLineView).forEach {
			it.visibility = if (visible) View.VISIBLE else View.GONE
			it.translationY = y.toFloat()
		}
		if (visible && scrollToCurrentTime) {
			// Posted so the scroll runs after layout. Stopping half an hour above the line leaves
			// room above it, and the value is clamped at the top. For example, at 50 px per half
			// hour and 2h15m after the start, y = 8100*50/1800 = 225, so the view scrolls to 175.
			gigsScrollView.post { gigsScrollView.scrollTo(0, Math.max(0, y - halfHourHeight)) }
		}
		// Removing the pending callback before posting keeps a single refresh queued, so repeated
		// calls do not stack refreshes.
		removeCallbacks(currentTimeRunnable)
		postDelayed(currentTimeRunnable, 60 * 1000L)
	}

	override fun onDetachedFromWindow() {
		// Stops the minute refresh once the view leaves the window; it starts again only on the
		// next updateCurrentTime call.
		removeCallbacks(currentTimeRunnable)
		super.onDetachedFromWindow()
	}

	/**
	 * Multiplying before dividing keeps precision in Long math. For example, 45 minutes (2700 s)
	 * at 150 px per half hour gives 2700*150/1800 = 225 px. Times before the start give negative
	 * values.
	 */
	private fun positionOf(timestamp: Long): Int = ((timestamp - startTimestamp) * halfHourHeight / HALF_HOUR).toInt()

	/**
	 * Counts whole half hours only, so a trailing partial half hour gets no row, and an end before
	 * the start gives 0. For example, a range of 5400 s gives 3 rows.
	 */
	private fun rowCount(): Int = Math.max(0, ((endTimestamp - startTimestamp) / HALF_HOUR).toInt())

	private fun updateStages() {
		// Rebuilt from scratch each time, so the header order follows stages, which is also the
		// order of the gig columns.
		stagesLayout.removeAllViews()
		stages.forEach { stage ->
			stagesLayout.verticalLayout {
				gravity = Gravity.CENTER
				padding = dip(4)
				// A tap passes the stage captured for this header.
				setOnClickListener { onStageClickListener?.invoke(stage) }
				textView(stage.title) {
					gravity = Gravity.CENTER
					textSize = 14f
					maxLines = 2
					ellipsize = TextUtils.TruncateAt.END
					textColor = stageTitleColor
					typeface = stageTitleFont
				}
				textView(stage.subtitle) {
					gravity = Gravity.CENTER
					textSize = 11f
					maxLines = 1
					ellipsize = TextUtils.TruncateAt.END
					textColor = stageSubtitleColor
					typeface = stageSubtitleFont
					// A blank subtitle is set to GONE, so the title is centered on its own.
					visibility = if (stage.subtitle.isBlank()) View.GONE else View.VISIBLE
				}
			}.lparamsLinearLayout(stageWidth, matchParent)
		}
	}

	private fun updateHours() {
		hoursLayout.removeAllViews()
		// The height covers exactly the rows, the same as the gig area, so the synced scrolls line
		// up.
		hoursLayout.layoutParams = FrameLayout.LayoutParams(hoursWidth, rowCount() * halfHourHeight)
		val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
		timeFormat.timeZone = timeZone
		for (row in 0 until rowCount()) {
			val time = startTimestamp + row * HALF_HOUR
			// Each label is placed by a top margin in the FrameLayout, one per half hour and each
			// as tall as a row.
			hoursLayout.textView(timeFormat.format(Date(time * 1000))) {
				gravity = Gravity.CENTER_HORIZONTAL
				textSize = 12f
				textColor = hoursColor
				typeface = hoursFont
			}.lparamsFrameLayout(matchParent, halfHourHeight) { topMargin = row * halfHourHeight }

			// The clock moves between the previous half hour and this one.
			if (row > 0 && timeZone.getOffset(time * 1000) != timeZone.getOffset((time - HALF_HOUR) * 1000)) {
				// getOffset takes milliseconds, hence the * 1000. Row 0 has no earlier slot to
				// compare with. The icon sits 20dp into the first row under the new offset.
				hoursLayout.imageView {
					setImageDrawable(context.drawableTinted(R.drawable.ic_timetable_time_change, summerWinterIconColor))
				}.lparamsFrameLayout(dip(16), dip(16), Gravity.CENTER_HORIZONTAL) { topMargin = row * halfHourHeight + dip(20) }
			}
		}
		// The old line was removed with the other children, so a new one is made. It sits at the
		// top, and updateCurrentTime moves it with translationY.
		hoursTimeLineView = hoursLayout.view {
			backgroundColor = currentTimeLineColor
		}.lparamsFrameLayout(matchParent, dip(2))
		// The line in the gig area is only recolored here; updateGigs is what recreates it.
		gigsTimeLineView?.backgroundColor = currentTimeLineColor
		updateCurrentTime(false)
	}

	fun updateGigs() {
		gigsLayout.removeAllViews()
		// One column per stage across, and the same height as the hours column.
		gigsLayout.layoutParams = FrameLayout.LayoutParams(stages.size * stageWidth, rowCount() * halfHourHeight)
		gigs.forEach { gig ->
			val column = stages.indexOfFirst { it.id == gig.stageId }
			// A gig whose stage is not in stages gets no block.
			if (column < 0) return@forEach
			val isFavorite = gig.id in favoriteGigIds
			gigsLayout.textView(gig.title) {
				padding = dip(6)
				textSize = 13f
				ellipsize = TextUtils.TruncateAt.END
				textColor = if (isFavorite) favoriteGigTitleColor else gigTitleColor
				typeface = if (isFavorite) favoriteGigTitleFont else gigTitleFont
				background = GradientDrawable().apply {
					setColor(if (isFavorite) favoriteGigBackgroundColor else gigBackgroundColor)
					setStroke(dip(1), if (isFavorite) favoriteGigBorderColor else gigBorderColor)
				}
				setOnClickListener { onGigClickListener?.invoke(gig) }
			}.lparamsFrameLayout(stageWidth - dip(4), Math.max(positionOf(gig.endTimestamp) - positionOf(gig.startTimestamp), dip(24))) {
				leftMargin = column * stageWidth + dip(2)
				topMargin = positionOf(gig.startTimestamp)
			}
		}
		// Added after the blocks, so the now-line draws over them.
		gigsTimeLineView = gigsLayout.view {
			backgroundColor = currentTimeLineColor
		}.lparamsFrameLayout(matchParent, dip(2))
		updateCurrentTime(false)
	}

	companion object {
		/**
		 * Half an hour in seconds, the unit of every timestamp here.
		 */
		private const val HALF_HOUR = 30 * 60L
	}
}
