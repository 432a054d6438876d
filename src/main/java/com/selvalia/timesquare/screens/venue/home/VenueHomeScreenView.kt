/*
 * Builds the venue home screen in code with Anko. A full-screen frame stacks the venue summary
 * layout, a top shadow gradient and the venue toolbar, in that order, so each later child draws
 * above the earlier ones. The screen asks for a translucent, transparent status bar. When window
 * insets arrive, it pushes the toolbar below the status bar and stretches the gradient over both.
 * The nested summary view keeps its child views in lateinit fields that are set during its init,
 * so callers can fill in text, images and list content after construction.
 */
package com.selvalia.timesquare.screens.venue.home

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.AspectRatioFrameLayout
import com.selvalia.timesquare.customviews.TSImageButton
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.lparamsFrameLayout
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.venue.general.VenueAppToolbar

import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko.UI
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class VenueHomeScreenView(context: Context) : BaseScreenView(context) {
    /**
     * Set while the init block builds the layout, so it can be used as soon as the constructor
     * returns.
     */
    lateinit var venueSummaryView: VenueHomeView
    lateinit var gradientView: View

    init {
        backgroundColor = Color.TRANSPARENT
        setupView(context.UI {
            frameLayout {
                venueSummaryView = venueHomeView()
                gradientView = view {
                    // Fades from black at alpha 76 of 255 (about 30%) at the top to fully
                    // transparent, darkening the area behind the toolbar; its real height is set
                    // in updateStatusBarView.
                    background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.argb(76, 0, 0, 0), Color.argb(0, 0, 0, 0)))
                }.lparams(matchParent, wrapContent)
                // Added last so that the FrameLayout draws it above the summary and the gradient.
                ankoView({ VenueAppToolbar(this@frameLayout.context) }, theme = 0) {}
            }.lparamsMargin(matchParent, matchParent)
        }.view)
        setStatusbarTranslucent(true)
        setStatusbarColor(Color.TRANSPARENT)
    }

    /**
     * Null insets count as a top inset of zero. Example: with dip(60) = 120 px and a 48 px status
     * bar, the toolbar gets a 48 px top margin and the gradient becomes 168 px tall.
     */
    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)
        toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
        // Changing layout param fields in place does not start a layout pass, so one is requested
        // explicitly here and for the gradient below.
        toolbar?.requestLayout()
        gradientView.lparamsMargin.height = context.dip(60) + (windowInsets?.systemWindowInsetTop ?: 0)
        gradientView.requestLayout()
    }

    /**
     * Lets the custom VenueHomeView be added inside DSL blocks like the built-in views; theme 0
     * adds no theme wrapper around the context.
     */
    private inline fun ViewGroup.venueHomeView(init: VenueHomeView.() -> Unit = {}): VenueHomeView {
        return ankoView({ VenueHomeView(it) }, theme = 0, init = init)
    }

    /**
     * Vertical stack with a header frame on top and, below it, an info bar, a "just announced"
     * heading, a divider and a list filling the rest.
     */
    class VenueHomeView(context: Context) : _LinearLayout(context) {
        lateinit var headerImageView: ImageView
        lateinit var playImageView: ImageView
        lateinit var voteNowTextView: TextView
        lateinit var titleTextView: TextView
        lateinit var locationTextView: TextView
        lateinit var settingsTSImageButton: TSImageButton
        lateinit var justAnnouncedTextView: TextView
        lateinit var justAnnouncedRecyclerView: RecyclerView

        init {
            orientation = LinearLayout.VERTICAL
            frameLayout {
                ankoView({ AspectRatioFrameLayout(it) }, theme = 0) {
                    // AspectRatioFrameLayout reads these settings; its own params ask for a height
                    // of 0 dip.
                    aspectRatio = 0.7f
                    isAspectRatioEnabled = true
                    dominantMeasurement = 0
                    // Shows a placeholder until callers set a real image; center crop fills the
                    // frame and trims any overflow.
                    headerImageView = imageView {
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        imageResource = R.drawable.placeholder_image
                    }.apply { layoutParams = FrameLayout.LayoutParams(matchParent, matchParent) }
                    // Wrap-content overlay at the top of the header that draws the gradient
                    // drawable behind the transparent toolbar.
                    view {
                        backgroundResource = R.drawable.transparent_actionbar_gradient
                    }.apply { layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent) }
                    // Hidden with GONE, so it takes no space until a caller makes it visible; it
                    // sits centered at a fixed 65 dip square.
                    playImageView = imageView {
                        imageResource = R.drawable.play_round_btn
                        visibility = View.GONE
                    }.lparamsFrameLayout(dip(65), dip(65)) {
                        gravity = Gravity.CENTER
                    }
                    // Also hidden by default; gravity BOTTOM with no horizontal part pins it to
                    // the left edge, 15 dip above the bottom.
                    voteNowTextView = textView {
                        typeface = context.font(R.font.montserrat_bold)
                        verticalPadding = dip(10)
                        horizontalPadding = dip(20)
                        textColorResource = R.color.vote_now_textcolor
                        backgroundColorResource = R.color.vote_now_backgroundcolor
                        textSize = 20f
                        text = context.getString(R.string.votenow)
                        visibility = View.GONE
                    }.lparamsFrameLayout(wrapContent, wrapContent) {
                        gravity = Gravity.BOTTOM
                        bottomMargin = dip(15)
                    }
                }.lparamsFrameLayout(matchParent, dip(0))
            }.lparams()

            // Zero height with weight 1 makes this section take whatever height the header leaves.
            verticalLayout {
                linearLayout {
                    backgroundColorResource = R.color.white_transparent
                    gravity = Gravity.CENTER_VERTICAL
                    // Zero width with weight 1 gives the title column all the row width left after
                    // the settings button's fixed width.
                    verticalLayout {
                        gravity = Gravity.CENTER_VERTICAL
                        horizontalPadding = dip(16)
                        titleTextView = textView {
                            gravity = Gravity.CENTER_VERTICAL
                            textColor = Color.WHITE
                            textSize = 22f
                            typeface = context.font(R.font.montserrat_bold)
                            maxLines = 1
                        }.lparamsMargin(matchParent, wrapContent)
                        locationTextView = textView {
                            maxLines = 1
                            gravity = Gravity.CENTER_VERTICAL
                            textColor = Color.WHITE
                            typeface = context.font(R.font.montserrat_semibold)
                        }.lparamsMargin(matchParent, wrapContent) {
                            topMargin = dip(4)
                        }
                    }.lparams(dip(0), matchParent, 1f)
                    val settingsText = context.getString(R.string.settings)
                    // The !! makes construction throw if the drawable cannot be loaded.
                    val settingsDrawable = this@linearLayout.context.getDrawable(R.drawable.ic_settings_dark)!!
                    // Fixed width from a dimen; the 1-dip left margin leaves a thin strip of the
                    // row's background between the text column and the button.
                    settingsTSImageButton = ankoView({ TSImageButton(it, null, 0, settingsText, settingsDrawable) }, theme = 0) {
                        backgroundColorResource = R.color.venue_home_settings_background
                    }.lparamsMargin(dimen(R.dimen.info_bar_button_size), matchParent) {
                        leftMargin = dip(1)
                    }
                }.lparams(matchParent, dimen(R.dimen.info_bar_height))

                // Heading of at most two lines, shown in capitals.
                justAnnouncedTextView = textView {
                    textColor = Color.WHITE
                    maxLines = 2
                    horizontalPadding = dip(16)
                    bottomPadding = dip(8)
                    topPadding = dip(24)
                    isAllCaps = true
                    textSize = 12f
                    typeface = context.font(R.font.montserrat_semibold)
                    setText(R.string.venue_home_just_announced)
                }.lparams(matchParent, wrapContent)

                // 1-dip divider at half opacity under the heading.
                view {
                    backgroundColorResource = R.color.white
                    alpha = 0.5f
                }.lparams(matchParent, dip(1))

                // Vertical list that fills the remaining height; each item gets a 1-dip white
                // divider at alpha 51 of 255, and the last item gets one too.
                justAnnouncedRecyclerView = recyclerView {
                    layoutManager = LinearLayoutManager(context)
                    addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                            .color(Color.argb(51, 255, 255, 255))
                            .size(dip(1))
                            .showLastDivider()
                            .build())
                }.lparams(matchParent, matchParent)

            }.lparams(matchParent, dip(0), 1f)

            // Makes this layout fill its parent on both axes.
            lparamsMargin(matchParent, matchParent)
        }
    }
}
