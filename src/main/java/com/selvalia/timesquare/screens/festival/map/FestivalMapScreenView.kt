/*
 * Builds the festival map layout in code with Anko inside a CoordinatorLayout: a full-screen map,
 * a toolbar, a bottom-end column of two 48dp buttons, and a bottom sheet driven by
 * bottomSheetBehavior. It holds no data logic. Callers fill the sheet through updateGigItems and
 * enableMapInfoDetail, move the chevron and the map insets as the sheet slides, and set the gig
 * cell styles through the setters before calling updateListItemsDesign.
 */
package com.selvalia.timesquare.screens.festival.map

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mapbox.mapboxsdk.maps.MapView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.festivalAppToolbar
import com.selvalia.timesquare.extensions.festivalBackgroundImageView
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.models.realm.festival.FestivalGig
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.festival.general.FestivalAppToolbar
import com.selvalia.timesquare.screens.festival.general.FestivalBackgroundImageView
import nl.selvalia.selvalia_extensions.font
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * The festival map under a light toolbar, the crosshair and recentre buttons, and a bottom sheet
 * for the selected map item: a handle (icon, title, chevron) that stays visible when collapsed,
 * and under it the stage's next gigs. The sheet's background image stays put on screen while the
 * sheet slides over it.
 */
class FestivalMapScreenView(context: Context) : BaseScreenView(context) {

	lateinit var festivalAppToolbar: FestivalAppToolbar
	lateinit var mapView: MapView
	lateinit var crosshairImageView: ImageView
	lateinit var recentreImageView: ImageView
	lateinit var mapInfoBottomSheet: View
	lateinit var mapItemDetailViewBackgroundImage: FestivalBackgroundImageView
	lateinit var mapInfoBottomSheetHandle: View
	lateinit var mapInfoIconImageView: ImageView
	lateinit var mapInfoTitleTextView: TextView
	private lateinit var chevronImageView: ImageView
	private lateinit var mapButtonsLayout: View
	private lateinit var gigItemsLayout: LinearLayout

	/**
	 * 64dp in pixels. It sets both the peek height and the handle height, so a collapsed sheet
	 * shows exactly the handle.
	 */
	val bottomSheetHandleSize: Float = dip(64).toFloat()
	/**
	 * Starts hidden and may be hidden again, so nothing shows until a caller changes the state.
	 */
	val bottomSheetBehavior = BottomSheetBehavior<View>().apply {
		isHideable = true
		peekHeight = bottomSheetHandleSize.toInt()
		state = BottomSheetBehavior.STATE_HIDDEN
	}

	/**
	 * Receives the gig of a tapped cell; while it is null, taps do nothing.
	 */
	var onGigItemClickListener: ((FestivalGig) -> Unit)? = null

	/**
	 * Kept so that cells created later by updateGigItems get the same style. The defaults are
	 * white text, a Montserrat semibold title and the default subtitle font.
	 */
	private var performanceTitleColor = Color.WHITE
	private var performanceTitleFont: Typeface = context.font(R.font.montserrat_semibold)
	private var performanceSubtitleColor = Color.WHITE
	private var performanceSubtitleFont: Typeface = Typeface.DEFAULT
	private var performanceFavoriteIconColor = Color.WHITE

	init {
		val ankoContext = AnkoContext.create(context, context)
		ankoContext.ankoView({ CoordinatorLayout(it) }, theme = 0) {
			mapView = ankoView({ MapView(it) }, theme = 0) {}
			// Set directly as CoordinatorLayout.LayoutParams, which the gravity and behavior
			// fields below need.
			mapView.layoutParams = CoordinatorLayout.LayoutParams(matchParent, matchParent)

			festivalAppToolbar = festivalAppToolbar {
				backgroundColor = Color.WHITE
			}

			mapButtonsLayout = verticalLayout {
				crosshairImageView = imageView {
					imageResource = R.drawable.ic_location
					padding = dip(8)
				}.lparams(dip(48), dip(48))
				recentreImageView = imageView {
					imageResource = R.drawable.ic_mapitem_festivaltent
					padding = dip(8)
				}.lparams(dip(48), dip(48)) {
					topMargin = dip(8)
				}
			}
			// Anchored bottom-end with 16dp margins; addMapInsets then moves the column by
			// translation and leaves these margins alone.
			mapButtonsLayout.layoutParams = CoordinatorLayout.LayoutParams(wrapContent, wrapContent).apply {
				gravity = Gravity.BOTTOM or Gravity.END
				setMargins(0, 0, dip(16), dip(16))
			}

			mapInfoBottomSheet = frameLayout {
				// Clickable, so taps on the sheet do not fall through to the map beneath it.
				isClickable = true
				mapItemDetailViewBackgroundImage = festivalBackgroundImageView {}.lparams(matchParent, matchParent)
				// Overlay tint drawn over the background image and under the handle and gigs.
				view {
					backgroundColorResource = R.color.festival_background_overlay
				}.lparams(matchParent, matchParent)

				verticalLayout {
					mapInfoBottomSheetHandle = linearLayout {
						gravity = Gravity.CENTER_VERTICAL
						padding = dip(16)
						mapInfoIconImageView = imageView {
							scaleType = ImageView.ScaleType.CENTER_INSIDE
						}.lparams(dip(32), dip(32))
						mapInfoTitleTextView = textView {
							textSize = 18f
							maxLines = 1
							ellipsize = TextUtils.TruncateAt.END
							textColor = Color.WHITE
						}.lparams(0, wrapContent, 1f) {
							leftMargin = dip(16)
							rightMargin = dip(16)
						}
						chevronImageView = imageView {
							imageResource = R.drawable.ic_chevron_down
						}.lparams(dip(24), dip(24))
					}.lparams(matchParent, bottomSheetHandleSize.toInt())

					gigItemsLayout = verticalLayout {}.lparams(matchParent, wrapContent)
				}.lparams(matchParent, wrapContent)
			}
			mapInfoBottomSheet.layoutParams = CoordinatorLayout.LayoutParams(matchParent, wrapContent).apply {
				// The sheet wraps its content, so its expanded height is the handle plus the gig
				// list.
				behavior = bottomSheetBehavior
			}
		}.lparamsMargin(matchParent, matchParent)

		setupView(ankoContext.view)
		setStatusbarTranslucent(true)
		setStatusbarColor(Color.WHITE)
	}

	fun setPerformanceTitleColor(color: Int) {
		performanceTitleColor = color
	}

	fun setPerformanceTitleFont(font: Typeface) {
		performanceTitleFont = font
	}

	fun setPerformanceSubtitleColor(color: Int) {
		performanceSubtitleColor = color
	}

	fun setPerformanceSubtitleFont(font: Typeface) {
		performanceSubtitleFont = font
	}

	fun setPerformanceFavoriteIconColor(color: Int) {
		performanceFavoriteIconColor = color
	}

	/**
	 * Walks every child and skips any that is not a FestivalMapGigCellView. Call it after the
	 * setters; they only store values.
	 */
	fun updateListItemsDesign() {
		for (i in 0 until gigItemsLayout.childCount) {
			(gigItemsLayout.getChildAt(i) as? FestivalMapGigCellView)?.apply {
				titleTextView.textColor = performanceTitleColor
				titleTextView.typeface = performanceTitleFont
				subtitleTextView.textColor = performanceSubtitleColor
				subtitleTextView.typeface = performanceSubtitleFont
				favoriteImageView.imageTintList = ColorStateList.valueOf(performanceFavoriteIconColor)
			}
		}
	}

	/**
	 * Rebuilds every cell on each call. An empty list leaves the sheet with just its handle. Each
	 * cell's click passes its own gig.
	 */
	fun updateGigItems(gigs: List<FestivalGig>) {
		gigItemsLayout.removeAllViews()
		gigs.forEach { gig ->
			gigItemsLayout.addView(FestivalMapGigCellView(context).apply {
				onBind(gig)
				setOnClickListener { onGigItemClickListener?.invoke(gig) }
			})
		}
		updateListItemsDesign()
	}

	/**
	 * Without detail only the handle shows, so expanding the sheet shows nothing more.
	 */
	fun enableMapInfoDetail(enable: Boolean) {
		gigItemsLayout.visibility = if (enable) View.VISIBLE else View.GONE
	}

	/**
	 * Keeps the map's centre and the buttons above the part of the sheet on screen (px).
	 */
	fun addMapInsets(bottomInset: Float) {
		// Example: a bottomInset of 200 px lifts the buttons by 200 px and pads the map 200 px at
		// the bottom, so the map's centre sits 100 px higher. The padding is cut to whole pixels.
		mapButtonsLayout.translationY = -bottomInset
		mapView.getMapAsync { it.setPadding(0, 0, 0, bottomInset.toInt()) }
	}

	fun rotateChevron(degrees: Float) {
		// Sets an absolute angle, not an added one; 180 turns the down chevron upward.
		chevronImageView.rotation = degrees
	}

	fun showMapView() {
		mapView.visibility = View.VISIBLE
	}

	fun hideMapView() {
		// INVISIBLE keeps the map's size in the layout, unlike GONE.
		mapView.visibility = View.INVISIBLE
	}

	override fun updateStatusBarView(windowInsets: WindowInsets?) {
		super.updateStatusBarView(windowInsets)
		// Moves the toolbar below the status bar by the top inset; null insets give a margin of 0.
		toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
		toolbar?.requestLayout()
	}
}
