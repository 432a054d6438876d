/*
 * Shows one festival info item and refreshes it from the server. viewCreated reads the item from
 * this screen's own realm, fills the views, styles them through the festival's design manager, and
 * then starts the request. The design manager calls updateDesign again whenever the design
 * changes. A modified answer makes the screen read the item again and rebuild its views, and a
 * failure with nothing stored offers Retry or going back. isLoading drives the progress wheel, and
 * onDestroy removes the listeners, cancels the request and closes the realm, in that order.
 */
package com.selvalia.timesquare.screens.festival.info

import android.app.Activity
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.defaultRealm
import com.selvalia.timesquare.extensions.fallback
import com.selvalia.timesquare.extensions.fitCenterCrop
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.setHtmlText
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalInfo
import com.selvalia.timesquare.networking.RequestManager
import com.selvalia.timesquare.networking.requests.BaseRequest
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.utils.DesignManager
import com.selvalia.timesquare.utils.FestivalDesignManager

import kotlin.math.max
import kotlin.math.min

import nl.kevinvanmierlo.viewnavigation.whenMeasured
import nl.selvalia.selvalia_extensions.attrDimen
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.startActivityIfFound
import nl.selvalia.selvalia_extensions.webIntent

import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.linkTextColor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor

/**
 * One festival info item (twin of VenueInfoDetailScreen): text, text with image (and video), a
 * fullscreen zoomable image or a location with a route button. The stored item shows at once and
 * is always fetched again.
 */
class FestivalInfoDetailScreen(var festivalInfoId: Long, var festival: Festival, val useBackup: Boolean = true) : BaseScreen<FestivalInfoDetailScreenView>(), FestivalDesignManager.IDesignable {

	private val realm = defaultRealm()
	/**
	 * Lazy, so the design manager is only looked up when viewCreated first needs it.
	 */
	private val designManager by lazy { DesignManager.shared.getFestivalDesignManager(festival.id) }
	private var festivalInfoItemRequest: FestivalInfoItemRequest? = null
	private var festivalInfo: FestivalInfo? = null

	/**
	 * The loader shows only while nothing is stored, so stored content stays during a refresh.
	 */
	private var isLoading = false
		set(value) {
			// Assigning the same value does nothing, so the wheel changes only when the value
			// changes. false always hides it.
			if (field != value) {
				field = value
				if (value && festivalInfo == null) showLoader() else hideLoader()
			}
		}

	override fun createView() = FestivalInfoDetailScreenView(context)

	override fun viewCreated() {
		super.viewCreated()
		setupToolbar(true, "")
		view.toolbar?.navigationIcon = context.drawable(R.drawable.ic_back_white)

		view.backgroundImageView.setFestival(festival)
		designManager.addUpdateListener(this)
		festivalInfo = realm.where(FestivalInfo::class.java).equalTo("festivalId", festival.id).equalTo("id", festivalInfoId).findFirst()
		festivalInfo?.let { updateFestivalInfoViews(it) }
		// Runs after the stored content is set, so the colors and fonts land on filled views. The
		// request starts last, so a stored item is already showing when it begins.
		updateDesign()
		requestFestivalInfo(festivalInfoId)
	}

	/**
	 * The body text is rebuilt only while the stored item is still valid; a managed object whose
	 * row was deleted is not valid.
	 */
	override fun updateDesign() {
		view.titleTextView.textColor = designManager.getInfoDetailPageTitleColor()
		view.titleTextView.typeface = designManager.getInfoDetailPageTitleFont()
		view.textTextView.textColor = designManager.getInfoDetailPageBodyColor()
		view.textTextView.linkTextColor = designManager.getInfoDetailPageBodyHyperlinkColor()
		view.locationFestivalTitleTextView.textColor = designManager.getInfoDetailPageLocationTitleColor()
		view.locationFestivalTitleTextView.typeface = designManager.getInfoDetailPageLocationTitleFont()
		view.locationTitleTextView.textColor = designManager.getInfoDetailPageLocationSubtitleColor()
		view.locationTitleTextView.typeface = designManager.getInfoDetailPageLocationSubtitleFont()
		view.routeTSImageButton.updateDesign(designManager.getInfoDetailPageLocationButtonBackgroundColor(), designManager.getInfoDetailPageLocationButtonIconAndTextColor(), designManager.getInfoDetailPageButtonLocationFont())
		// The body font is applied by setHtmlText.
		festivalInfo?.let { if (it.isValid) view.textTextView.setHtmlText(it.text, navigator, designManager.getInfoDetailPageBodyFontFamily()) }
	}

	private fun updateFestivalInfoViews(festivalInfo: FestivalInfo) {
		// Each call starts from these defaults because the same views are reused when a refreshed
		// item of another type arrives. Without them, a play button or hidden title left by the
		// previous type would remain.
		view.playImageView.visibility = View.GONE
		view.titleTextView.visibility = View.VISIBLE
		view.headerImageView.visibility = View.VISIBLE
		// A blank URL becomes null, so Picasso makes no request and the fallback image is used.
		Picasso.get().load(festivalInfo.imageUrl.takeIf { it.isNotBlank() }).fitCenterCrop().fallback(R.drawable.placeholder_image).into(view.headerImageView)
		// Fullscreen items hide all scrolling content, show only the zoomable photo and return
		// early.
		if (festivalInfo.typeIsFullscreen()) {
			view.locationInformationLinearLayout.visibility = View.GONE
			view.textTextView.visibility = View.GONE
			view.titleTextView.visibility = View.GONE
			view.headerImageView.visibility = View.GONE
			view.fullscreenPhotoView.visibility = View.VISIBLE
			Picasso.get().load(festivalInfo.imageUrl.takeIf { it.isNotBlank() }).fallback(R.drawable.placeholder_image).into(view.fullscreenPhotoView, object : Callback {
				override fun onSuccess() {
					// whenMeasured waits until the view has a size, since width and height are 0
					// before layout. Example: a 1080x1920 view and a 1000x1000 image give ratios
					// 1.08 and 1.92, so initialScale is 1.92 / 1.08 ≈ 1.78 and the maximum is
					// about 3.56.
					view.fullscreenPhotoView.whenMeasured {
						view.fullscreenPhotoView.apply {
							// Starts at the scale that covers the view, zooming up to twice that.
							val imageHeight = drawable?.intrinsicHeight ?: 1
							val imageWidth = drawable?.intrinsicWidth ?: 1
							val widthRatio = width.toFloat() / imageWidth.toFloat()
							val heightRatio = height.toFloat() / imageHeight.toFloat()
							val initialScale = (1f / min(widthRatio, heightRatio)) * max(widthRatio, heightRatio)
							// The maximum is raised before the medium scale is set, so the medium
							// value stays below it.
							maximumScale = initialScale * 2
							mediumScale = initialScale
							// The scale applies at once, with no animation and the focus point at
							// the top-left corner.
							setScale(initialScale, 0f, 0f, false)
						}
					}
					view.fullscreenPhotoView.requestLayout()
				}

				override fun onError(e: Exception) = Unit
			})
			return
		}
		view.fullscreenPhotoView.visibility = View.GONE
		view.titleTextView.text = festivalInfo.title
		view.textTextView.setHtmlText(festivalInfo.text, navigator, designManager.getInfoDetailPageBodyFontFamily())
		view.textTextView.visibility = View.VISIBLE
		// Location items keep the header frame for the map and fill the location bar. The route
		// button opens the coordinates through startActivityIfFound. The method returns before the
		// text and image handling below.
		if (festivalInfo.typeIsLocation()) {
			view.locationInformationLinearLayout.visibility = View.VISIBLE
			view.imageAndVideoFrameLayout.visibility = View.VISIBLE
			Picasso.get()
					.load("https://maps.googleapis.com/maps/api/staticmap?size=640x400&zoom=15&markers=${festivalInfo.lat},${festivalInfo.lng}&key=YOUR_GOOGLE_MAPS_API_KEY")
					.placeholder(R.drawable.placeholder_image)
					.error(R.drawable.placeholder_image)
					.into(view.headerImageView)
			// Opens the same coordinates in an external maps page.
			val location = "http://www.google.com/maps/place/${festivalInfo.lat},${festivalInfo.lng}"
			view.locationFestivalTitleTextView.text = festival.title
			view.locationTitleTextView.text = festivalInfo.locationTitle
			view.routeTSImageButton.setOnClickListener {
				view.context.startActivityIfFound(webIntent(location))
			}
			return
		}
		view.locationInformationLinearLayout.visibility = View.GONE
		// Text items have no header, so the frame is hidden and the title's top margin adds the
		// toolbar height. Other types keep the frame and use a plain 24dp margin.
		if (festivalInfo.typeIsText()) {
			view.titleTextView.lparamsMargin(matchParent, matchParent) {
				horizontalMargin = view.context.dip(16)
				// Without a header image the title goes below the toolbar.
				topMargin = view.context.dip(24) + view.context.attrDimen(R.attr.actionBarSize)
			}
			view.imageAndVideoFrameLayout.visibility = View.GONE
		} else {
			view.titleTextView.lparamsMargin(matchParent, matchParent) {
				horizontalMargin = view.context.dip(16)
				topMargin = view.context.dip(24)
			}
			view.imageAndVideoFrameLayout.visibility = View.VISIBLE
			// The play button appears only when there is a video URL. Otherwise it stays hidden
			// from the start of this method.
			if (festivalInfo.videoUrl.isNotBlank()) {
				view.playImageView.visibility = View.VISIBLE
				view.playImageView.setOnClickListener {
					context.startActivityIfFound(webIntent(festivalInfo.videoUrl))
				}
			}
		}
	}

	private fun requestFestivalInfo(festivalInfoId: Long) {
		// One request at a time; a Retry while one runs does nothing.
		if (festivalInfoItemRequest?.state ?: BaseRequest.State.DONE != BaseRequest.State.DONE) {
			return
		}
		isLoading = true
		festivalInfoItemRequest = FestivalInfoItemRequest(RequestManager.getInstance(), festival, festivalInfoId, useBackup)
		festivalInfoItemRequest?.callback = object : FestivalInfoItemRequest.Callback {
			override fun onSuccess(isModified: Boolean) {
				isLoading = false
				// An unmodified answer keeps the content already shown.
				if (isModified) {
					// The stored row was rewritten, so it is read again; still absent = a failure.
					festivalInfo = realm.where(FestivalInfo::class.java).equalTo("festivalId", festival.id).equalTo("id", festivalInfoId).findFirst()
					festivalInfo?.let { updateFestivalInfoViews(it) } ?: onFailure()
				}
			}

			override fun onFailure() {
				// The dialog appears only when there is nothing to show.
				if (festivalInfo == null && view.isAttachedToWindow && (context as? Activity)?.isFinishing != true) {
					// The check is skipped once the view is off the window or the activity is
					// finishing. The dialog can't be dismissed: Cancel leaves the screen, and
					// Retry calls requestFestivalInfo again with the same id.
					AlertDialog.Builder(context).apply {
						setCancelable(false)
						setTitle(R.string.request_error_title)
						setMessage(R.string.request_error)
						setNegativeButton(context.getString(R.string.cancel)) { _, _ -> navigator.goBack() }
						setPositiveButton(context.getString(R.string.retry)) { _, _ -> requestFestivalInfo(festivalInfoId) }
					}.show()
				}
				isLoading = false
			}
		}
		festivalInfoItemRequest?.enqueue()
	}

	fun showLoader() {
		view.progressWheel.spin()
		view.progressWheel.visibility = View.VISIBLE
	}

	fun hideLoader() {
		view.progressWheel.stopSpinning()
		view.progressWheel.visibility = View.GONE
	}

	/**
	 * The background view drops its own design listener through setFestival(null). This screen
	 * then removes its own, so a design change during teardown no longer touches the views.
	 */
	override fun onDestroy() {
		super.onDestroy()
		view.backgroundImageView.setFestival(null)
		designManager.removeUpdateListener(this)
		// Cancelled before the realm closes.
		festivalInfoItemRequest?.cancelRequest()
		realm.close()
	}
}
