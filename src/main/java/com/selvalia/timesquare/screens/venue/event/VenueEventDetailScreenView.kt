/*
 * Builds the venue event detail screen's whole view tree in code, with Anko, and keeps its key
 * child views in lateinit properties so other code can fill in content and switch visibility. The
 * init block stacks a full-screen background image under a tinted RelativeLayout. That layout
 * holds a scroll view (header media, info bar, title, body text, links row, extra-information
 * block), a progress wheel, a top gradient, a toolbar and a bottom link button. Every property is
 * assigned while the tree is built, before setupView receives the root, so all of them are set
 * once the constructor returns. Once the status bar is made translucent, updateStatusBarView moves
 * the toolbar down and stretches the gradient by the system top inset.
 */
package com.selvalia.timesquare.screens.venue.event

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.AspectRatioFrameLayout
import com.selvalia.timesquare.customviews.AspectRatioImageView
import com.selvalia.timesquare.customviews.BorderDrawable
import com.selvalia.timesquare.customviews.InfoBanner
import com.selvalia.timesquare.customviews.ProgressWheel
import com.selvalia.timesquare.customviews.TSImageButton
import com.selvalia.timesquare.customviews.flexibledivider.HorizontalDividerItemDecoration
import com.selvalia.timesquare.extensions.venueBackgroundImageView
import com.selvalia.timesquare.extensions.lparamsFrameLayout
import com.selvalia.timesquare.extensions.lparamsLinearLayout
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.progressWheel
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.venue.general.VenueBackgroundImageView

import nl.selvalia.selvalia_extensions.attrDimen
import nl.selvalia.selvalia_extensions.font
import nl.selvalia.selvalia_extensions.drawable

import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.horizontalScrollView
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.linkTextColor
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.recyclerview.v7.recyclerView

class VenueEventDetailScreenView(context: Context) : BaseScreenView(context) {

    /**
     * Full-screen image that sits behind all other content; it starts with the default background
     * drawable.
     */
    lateinit var backgroundImageView: VenueBackgroundImageView
    /**
     * Header container that holds the header image, the play icon and the ticket status label
     * stacked on top of each other.
     */
    lateinit var imageAndVideoFrameLayout: AspectRatioFrameLayout
    lateinit var headerImageView: ImageView
    /**
     * Centered 65dp play icon; it starts GONE.
     */
    lateinit var playImageView: ImageView
    /**
     * Ticket status label on the header's bottom edge; it starts GONE.
     */
    lateinit var ticketStatusTextView: TextView

    /**
     * Takes all info-bar width left over after the two fixed-size buttons.
     */
    lateinit var infoBanner: InfoBanner
    /**
     * Ticket button; it starts GONE, while the favorite button starts visible.
     */
    lateinit var ticketTSImageButton: TSImageButton
    lateinit var favoriteTSImageButton: TSImageButton

    lateinit var titleTextView: TextView
    lateinit var textTextView: TextView
    /**
     * Row inside a horizontal scroll view; it starts empty, and anything added to it scrolls
     * sideways rather than wrapping.
     */
    lateinit var linksLinearLayout: LinearLayout
    /**
     * Wraps the divider, the section header and the four detail lines, so they can be shown or
     * hidden together.
     */
    lateinit var extraInformationLayout: LinearLayout

    /**
     * Price and age lines are cut to one line with an end ellipsis; the genres line has no such
     * limit and may wrap.
     */
    lateinit var ticketPriceTextView: TextView
    lateinit var doorPriceTextView: TextView
    lateinit var genresTextView: TextView
    lateinit var minimumAgeTextView: TextView

    /**
     * Starts GONE.
     */
    lateinit var progressWheel: ProgressWheel

    /**
     * Has no content, so its height comes only from updateStatusBarView.
     */
    lateinit var gradientView: View

    /**
     * Bottom action button; the scroll view is laid out above it through its link_button id.
     */
    lateinit var linkButtonTextView: TextView


    init {
        // The final false means the built views are not attached to any owner; the root is read
        // back from ankoContext.view before setupView.
        val ankoContext = AnkoContextImpl(context, context, false)
        with(ankoContext) {
            frameLayout {
                // As the first child of the frame, it is drawn beneath the tinted RelativeLayout.
                backgroundImageView = venueBackgroundImageView(R.drawable.default_background).lparams(width = matchParent, height = matchParent)

                relativeLayout {

                    // Translucent dark tint over the background image, under all the white text.
                    backgroundColorResource = R.color.black_transparent_light

                    scrollView {
                        verticalLayout {
                            // The layout params give zero height (see the lparams below), so its
                            // visible height depends on the aspect-ratio measuring turned on here.
                            imageAndVideoFrameLayout = ankoView({ AspectRatioFrameLayout(it) }, theme = 0) {
                                aspectRatio = 0.65f
                                isAspectRatioEnabled = true
                                dominantMeasurement = 0

                                // Uses the same aspect-ratio settings as its container and is also
                                // given zero height; CENTER_CROP fills the area and crops whatever
                                // overflows.
                                headerImageView = ankoView({ AspectRatioImageView(it) }, theme = 0) {
                                    imageResource = R.drawable.placeholder_image
                                    scaleType = ImageView.ScaleType.CENTER_CROP
                                    aspectRatio = 0.65f
                                    isAspectRatioEnabled = true
                                    dominantMeasurement = 0
                                }.lparamsFrameLayout(matchParent, dip(0))

                                playImageView = imageView {
                                    imageResource = R.drawable.play_round_btn
                                    visibility = View.GONE
                                }.lparamsFrameLayout(dip(65), dip(65)) {
                                    gravity = Gravity.CENTER
                                }

                                // Bold, all-caps yellow text on a dark backing, 6dp above the
                                // header's bottom edge.
                                ticketStatusTextView = textView {
                                    typeface = Typeface.DEFAULT_BOLD
                                    verticalPadding = dip(6)
                                    horizontalPadding = dip(18)
                                    textColorResource = R.color.votenow_yellow
                                    backgroundColorResource = R.color.black_transparent
                                    textSize = 16f
                                    isAllCaps = true
                                    visibility = View.GONE
                                }.lparamsFrameLayout(wrapContent, wrapContent) {
                                    gravity = Gravity.BOTTOM
                                    bottomMargin = dip(6)
                                }

                            }.lparamsLinearLayout(matchParent, dip(0))

                            // Info bar with a fixed height from info_bar_height; the banner's zero
                            // width with weight 1 gives it the remaining space.
                            linearLayout {

                                infoBanner = ankoView({ InfoBanner(it) }, theme = 0) {
                                }.lparams(width = dip(0), height = matchParent, weight = 1f)

                                // getDrawable returns a nullable value, so the !! throws a
                                // NullPointerException if the drawable cannot be loaded; the 1dp
                                // right margin leaves a gap before the favorite button.
                                ticketTSImageButton = ankoView({ TSImageButton(it, text = context.getString(R.string.ticket), image = this.context.getDrawable(R.drawable.ic_tickets)!!) }, theme = 0) {
                                    backgroundColorResource = R.color.festival_home_tickets_background
                                    visibility = View.GONE
                                }.lparamsMargin(dimen(R.dimen.info_bar_button_size), matchParent) {
                                    rightMargin = dip(1)
                                }

                                // Made checkable and given the filled heart as its
                                // checkedDrawable, next to the unfilled heart it starts with.
                                favoriteTSImageButton = ankoView({ TSImageButton(it, text = context.getString(R.string.favorite), image = this.context.getDrawable(R.drawable.ic_favorite_unfilled)!!) }, theme = 0) {
                                    backgroundColorResource = R.color.festival_home_settings_background
                                    checkedDrawable = context.getDrawable(R.drawable.ic_favorite_filled)
                                    isCheckable = true
                                }.lparams(width = dimen(R.dimen.info_bar_button_size), height = matchParent)

                            }.lparams(width = matchParent, height = dimen(R.dimen.info_bar_height))

                            titleTextView = textView {
                                textColor = 0xFFFFFFFF.toInt()
                                textSize = 24f
                                // Passing the current typeface keeps its font family and only adds
                                // bold.
                                setTypeface(typeface, Typeface.BOLD)
                            }.lparamsMargin(matchParent, wrapContent) {
                                horizontalMargin = dip(16)
                                topMargin = dip(16)
                            }

                            // Body text: LinkMovementMethod makes link spans in the text
                            // clickable, and they are colored venueYellow.
                            textTextView = textView {
                                linkTextColor = context.getColor(R.color.venueYellow)
                                // The first argument is extra spacing in pixels added to each
                                // line; a multiplier of 1 keeps the normal line height.
                                setLineSpacing(20f, 1f)
                                textSize = 16f
                                textColor = 0xFFFFFFFF.toInt()
                                movementMethod = LinkMovementMethod.getInstance()
                            }.lparamsMargin(matchParent, wrapContent) {
                                margin = dip(16)
                            }

                            horizontalScrollView {
                                linksLinearLayout = linearLayout {
                                    horizontalPadding = dip(8)
                                }.lparams(width = matchParent, height = wrapContent)
                            }.lparamsMargin(matchParent, wrapContent) {
                                bottomMargin = dip(16)
                            }

                            extraInformationLayout = verticalLayout {

                                // 1dp white divider at half opacity, inset 16dp on each side.
                                view {
                                    backgroundColor = Color.WHITE
                                    alpha = 0.5f
                                }.lparams(width = matchParent, height = dip(1)) {
                                    horizontalMargin = dip(16)
                                }

                                textView {
                                    textSize = 19f
                                    typeface = context.font(R.font.montserrat_bold)
                                    textResource = R.string.venue_event_information_header
                                    textColor = Color.WHITE
                                }.lparamsMargin(matchParent, wrapContent) {
                                    margin = dip(16)
                                    bottomMargin = dip(8)
                                }

                                // The three detail lines share size, color, margins and
                                // single-line ellipsizing; only genres differs.
                                ticketPriceTextView = textView {
                                    textSize = 17f
                                    textColor = Color.WHITE
                                    maxLines = 1
                                    ellipsize = TextUtils.TruncateAt.END
                                }.lparams(width = matchParent, height = wrapContent) {
                                    horizontalMargin = dip(16)
                                    bottomMargin = dip(8)
                                }

                                doorPriceTextView = textView {
                                    textSize = 17f
                                    textColor = Color.WHITE
                                    maxLines = 1
                                    ellipsize = TextUtils.TruncateAt.END
                                }.lparams(width = matchParent, height = wrapContent) {
                                    horizontalMargin = dip(16)
                                    bottomMargin = dip(8)
                                }

                                minimumAgeTextView = textView {
                                    textSize = 17f
                                    textColor = Color.WHITE
                                    maxLines = 1
                                    ellipsize = TextUtils.TruncateAt.END
                                }.lparams(width = matchParent, height = wrapContent) {
                                    horizontalMargin = dip(16)
                                    bottomMargin = dip(8)
                                }

                                genresTextView = textView {
                                    textSize = 17f
                                    textColor = Color.WHITE
                                }.lparams(width = matchParent, height = wrapContent) {
                                    horizontalMargin = dip(16)
                                }

                            }.lparams(width = matchParent, height = wrapContent) {
                                bottomMargin = dip(16)
                            }
                        }.lparams(width = matchParent, height = matchParent)
                    }.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
                        addRule(RelativeLayout.ABOVE, R.id.link_button)
                    }

                    // Starts GONE.
                    progressWheel = progressWheel {
                        visibility = View.GONE
                    }

                    // Vertical fade from black at alpha 127 (about half opacity) to fully
                    // transparent. It is added after the scroll view, so it draws over the content
                    // and under the toolbar added next.
                    gradientView = view {
                        background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.argb(127, 0, 0, 0), Color.argb(0, 0, 0, 0)))
                    }.lparams(width = matchParent, height = wrapContent)

                    // Its final layout params are full width and actionBarSize high;
                    // updateStatusBarView sets its top margin.
                    toolbar {
                        id = R.id.toolbar
                        backgroundResource = R.color.navigation_bar
                        setTitleTextColor(this.context.getColor(R.color.text))
                        background = BorderDrawable().apply {
                            borderAlpha = 76
                        }
                    }.lparamsMargin(matchParent, this.context.attrDimen(R.attr.actionBarSize)).layoutParams = RelativeLayout.LayoutParams(matchParent, context.attrDimen(R.attr.actionBarSize))

                    // Hidden bottom button with bold caps text on its own background drawable.
                    linkButtonTextView = textView {
                        id = R.id.link_button
                        text = context.getString(R.string.search_link_venue)
                        textColor = Color.BLACK
                        gravity = Gravity.CENTER
                        visibility = View.GONE
                        verticalPadding = dip(10)
                        isAllCaps = true
                        textSize = 22f
                        backgroundDrawable = context.drawable(R.drawable.search_link_button_background)
                        typeface  = context.font(R.font.montserrat_bold)
                    }.lparams(width = matchParent, height = wrapContent) {
                        // Pinned to the parent's bottom with 16dp margins, reduced to 8dp on top.
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        margin = dip(16)
                        topMargin = dip(8)
                    }

                }.lparams(width = matchParent, height = matchParent)

            }.lparamsMargin(matchParent, matchParent)
        }
        // The status bar is made translucent with a transparent color, so the top content is drawn
        // under it; updateStatusBarView makes room for that.
        setupView(ankoContext.view)
        setStatusbarTranslucent(true)
        setStatusbarColor(Color.TRANSPARENT)

    }

    /**
     * Missing insets count as 0, which keeps the toolbar at the top and the gradient at 60dp. For
     * example, with a 72px top inset on a 3x screen, the toolbar gets a 72px top margin and the
     * gradient becomes 180 + 72 = 252px. It then covers the status bar and the toolbar area.
     */
    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)
        // Any null step skips the assignment; requestLayout makes the new margin apply.
        toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
        toolbar?.requestLayout()
        gradientView.lparamsMargin.height = dip(60) + (windowInsets?.systemWindowInsetTop ?: 0)
        gradientView.requestLayout()
    }

    /**
     * Builds a vertical RecyclerView with a transparent 1dp divider between items. The caller's
     * init block runs last, so it can override the manager or add more decorations.
     */
    private fun ViewGroup.gigRecyclerView(init: RecyclerView.() -> Unit = {}): RecyclerView = recyclerView {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false)
        addItemDecoration(HorizontalDividerItemDecoration.Builder(context).color(Color.TRANSPARENT).size(dip(1)).build())
        init()
    }.lparamsMargin(matchParent)

}
