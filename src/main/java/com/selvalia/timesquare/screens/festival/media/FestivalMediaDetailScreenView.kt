/*
 * Lays out the news detail in code with Anko. A full-screen festival background lies under a
 * scroll view, tinted with a light black overlay, that holds the header frame, title, date and
 * body. A hidden progress wheel, a dark gradient and the toolbar sit on top. The views are
 * lateinit fields, all assigned in init for the screen to fill. updateStatusBarView pushes the
 * toolbar below the status bar and stretches the gradient so it covers both.
 */
package com.selvalia.timesquare.screens.festival.media

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.TextView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.AspectRatioFrameLayout
import com.selvalia.timesquare.customviews.BorderDrawable
import com.selvalia.timesquare.customviews.ProgressWheel
import com.selvalia.timesquare.extensions.festivalBackgroundImageView
import com.selvalia.timesquare.extensions.lparamsFrameLayout
import com.selvalia.timesquare.extensions.lparamsLinearLayout
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.progressWheel
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.festival.general.FestivalBackgroundImageView
import nl.selvalia.selvalia_extensions.attrDimen
import nl.selvalia.selvalia_extensions.font
import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linkTextColor
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Festival news item: header image with play button (text+image items only), title, date and
 * HTML body over the festival background, under a toolbar drawn over the content.
 */
class FestivalMediaDetailScreenView(context: Context) : BaseScreenView(context) {

	lateinit var backgroundImageView: FestivalBackgroundImageView
	lateinit var headerImageView: ImageView
	lateinit var playImageView: ImageView
	lateinit var displayDateTextView: TextView
	lateinit var titleTextView: TextView
	lateinit var textTextView: TextView
	lateinit var progressWheel: ProgressWheel
	lateinit var imageAndVideoFrameLayout: AspectRatioFrameLayout
	lateinit var gradientView: View

	init {
		val ankoContext = AnkoContextImpl(context, context, false)
		ankoContext.frameLayout {
			backgroundImageView = festivalBackgroundImageView {}.lparams(matchParent, matchParent)

			// Fills the whole frame, so the header scrolls under the gradient and toolbar drawn
			// after it.
			scrollView {
				backgroundColorResource = R.color.black_transparent_light

				verticalLayout {
					imageAndVideoFrameLayout = ankoView({ AspectRatioFrameLayout(it) }, theme = 0) {
						aspectRatio = 0.7f
						aspectRatioEnabled = true
						dominantMeasurement = 0

						// Shows a placeholder until the screen sets an image; CENTER_CROP fills
						// the frame and trims the edges.
						headerImageView = imageView {
							imageResource = R.drawable.placeholder_image
							scaleType = ImageView.ScaleType.CENTER_CROP
						}.lparamsFrameLayout(matchParent, matchParent)

						// A 65dp button centred over the header, hidden until the screen shows it.
						playImageView = imageView {
							imageResource = R.drawable.play_round_btn
							visibility = View.GONE
						}.lparamsFrameLayout(dip(65), dip(65)) {
							gravity = Gravity.CENTER
						}
					}.lparamsLinearLayout(matchParent, dip(0))

					titleTextView = textView {
						typeface = context.font(R.font.montserrat_bold)
						textColor = Color.WHITE
						textSize = 21f
					}.lparamsMargin(matchParent, wrapContent) {
						horizontalMargin = dip(16)
						topMargin = dip(16)
					}

					// A single line in festival yellow; longer dates are cut at one line.
					displayDateTextView = textView {
						typeface = context.font(R.font.montserrat_semibold)
						textColor = context.getColor(R.color.festivalYellow)
						textSize = 13f
						maxLines = 1
					}.lparams(matchParent, wrapContent) {
						horizontalMargin = dip(16)
						topMargin = dip(8)
					}

					// LinkMovementMethod makes link spans tappable, and the links are drawn
					// yellow. setLineSpacing adds 20 px per line with a multiplier of 1.
					textTextView = textView {
						linkTextColor = context.getColor(R.color.festivalYellow)
						setLineSpacing(20f, 1f)
						textSize = 16f
						textColor = Color.WHITE
						movementMethod = LinkMovementMethod.getInstance()
					}.lparamsMargin(matchParent, wrapContent) {
						margin = dip(16)
					}
				}.lparams(matchParent, matchParent)
			}.lparamsFrameLayout(matchParent, matchParent)

			// Added after the scroll view, so it draws above the content; hidden by default.
			progressWheel = progressWheel {
				visibility = View.GONE
			}

			// Keeps the toolbar readable over the header image; its height follows the insets.
			gradientView = view {
				// Runs from black at alpha 127 of 255, about 50 %, at the top to fully transparent
				// at the bottom.
				background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
						intArrayOf(Color.argb(127, 0, 0, 0), Color.argb(0, 0, 0, 0)))
			}.lparams(matchParent, wrapContent)

			// Added last so it draws above everything else. It has the shared toolbar id and the
			// theme's actionBarSize as its height.
			toolbar {
				id = R.id.toolbar
				setTitleTextColor(Color.WHITE)
				background = BorderDrawable().apply {
					setBorderAlpha(76)
				}
			}.lparams(matchParent, attrDimen(context, R.attr.actionBarSize))
		}.lparamsMargin(matchParent, matchParent)

		setupView(ankoContext.view)
		setStatusbarTranslucent(true)
		setStatusbarColor(Color.TRANSPARENT)
	}

	override fun updateStatusBarView(windowInsets: WindowInsets?) {
		super.updateStatusBarView(windowInsets)

		toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
		toolbar?.requestLayout()

		// Example: at density 3, 60dp is 180 px; with a 72 px inset the gradient is 252 px tall,
		// covering status bar and toolbar.
		gradientView.lparamsMargin.height = context.dip(60) + (windowInsets?.systemWindowInsetTop ?: 0)
		gradientView.requestLayout()
	}
}
