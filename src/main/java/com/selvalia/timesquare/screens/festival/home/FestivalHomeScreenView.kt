/*
 * Builds the festival home screen in code with the Anko DSL, layering a FestivalHomeView, a
 * top-to-bottom dark gradient and a FestivalAppToolbar inside one FrameLayout under a transparent
 * status bar. FestivalHomeView stacks a header image area with hidden play and vote-now overlays
 * above a lower section. That section has an info bar with date, location, tickets and settings,
 * then a title, auto-resizing headliners text and a hidden switch button. Its child views are
 * public lateinit fields so other code can fill text and toggle visibility after construction.
 * When window insets arrive, updateStatusBarView pushes the toolbar below the status bar and
 * stretches the gradient to match.
 */
package com.selvalia.timesquare.screens.festival.home

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.AspectRatioFrameLayout
import com.selvalia.timesquare.customviews.AutoResizeTextView
import com.selvalia.timesquare.customviews.TSImageButton
import com.selvalia.timesquare.customviews.WrapButtonView
import com.selvalia.timesquare.extensions.lparamsFrameLayout
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.base.BaseScreenView
import com.selvalia.timesquare.screens.festival.general.FestivalAppToolbar

import nl.selvalia.selvalia_extensions.drawableTinted
import nl.selvalia.selvalia_extensions.color
import nl.selvalia.selvalia_extensions.font
import nl.selvalia.selvalia_extensions.setDrawableLeft
import nl.selvalia.selvalia_extensions.spToPx

import org.jetbrains.anko.UI
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._LinearLayout

/**
 * Screen container; the status bar is made translucent and transparent, so content draws beneath
 * it and the inset handling below keeps the toolbar clear of it.
 */
class FestivalHomeScreenView (context: Context): BaseScreenView(context) {

    /**
     * Assigned inside init while the view tree is built; reading either field before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var festivalHomeView: FestivalHomeView
    /**
     * Holds the top shading behind the toolbar; updateStatusBarView reads it and resizes it.
     */
    lateinit var gradientView: View

    init {
        // Kept transparent so only the inner views and the gradient decide what shows under the
        // transparent status bar.
        setBackgroundColor(Color.TRANSPARENT)
        val ui = context.UI {
            // FrameLayout draws later children on top, so the order is content first, then
            // gradient, then toolbar as the topmost layer.
            frameLayout {
                festivalHomeView = festivalHomeView {

                }
                gradientView = view {
                    // Starts at 30% black at the top, alpha (255 * 0.3).toInt() = 76, and fades to
                    // fully transparent downwards. This keeps white toolbar icons readable over a
                    // bright header image.
                    background = GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        intArrayOf(
                            Color.argb((255 * 0.3).toInt(), 0, 0, 0),
                            Color.argb(0, 0, 0, 0)
                        )
                    )

                }.lparams(matchParent, wrapContent)
                // A theme value of 0 tells Anko not to wrap the context in a separate theme, so
                // the toolbar uses this screen's context as is.
                ankoView({ FestivalAppToolbar(this@frameLayout.context) }, theme = 0) {

                }
            }.lparamsMargin(matchParent, matchParent)
        }
        setupView(ui.view)
        setStatusbarTranslucent(true)
        setStatusbarColor(Color.TRANSPARENT)

    }

    /**
     * Runs the base handling first, then adapts the local views to the top inset; a null insets
     * object counts as an inset of 0.
     */
    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)
        toolbar?.let {
            // The inset becomes the toolbar's top margin, so it sits just below the status bar
            // instead of under it.
            it.lparamsMargin?.apply { topMargin = windowInsets?.systemWindowInsetTop ?: 0 }
            it.requestLayout()
        }

            // The gradient covers the status bar plus 60dp. For example, a 72px inset at density 2
            // gives 120 + 72 = 192px of height.
            gradientView.lparamsMargin.height = dip(60) + (windowInsets?.systemWindowInsetTop ?: 0)
            // requestLayout is needed because changing the layout params does not by itself
            // trigger a new measure pass.
            gradientView.requestLayout()
    }

    /**
     * A vertical layout with two children: the header area at its natural height and a lower
     * section that takes all remaining height through weight 1.
     */
    class FestivalHomeView(context: Context): _LinearLayout(context){
        lateinit var headerImageView: ImageView
        lateinit var titleTextView: TextView
        lateinit var dateTextView: TextView
        lateinit var locationTextView: TextView
        lateinit var playImageView: ImageView
        lateinit var ticketsTSImageButton: TSImageButton
        lateinit var settingsTSImageButton: TSImageButton
        lateinit var voteNowTextView: TextView
        lateinit var headlinersTextView: TextView
        lateinit var switchButtonView: WrapButtonView
        lateinit var switchButtonTextView: AutoResizeTextView
        lateinit var switchButtonIconView: ImageView
        init {
            orientation = LinearLayout.VERTICAL

            frameLayout {
                ankoView({ AspectRatioFrameLayout(it) }, theme = 0) {
                    // The header's shape comes from these aspect-ratio settings, not from its
                    // layout params, whose height is given as 0dp.
                    aspectRatio = 0.7f
                    isAspectRatioEnabled = true
                    dominantMeasurement = 0
                    headerImageView = imageView {
                        // CENTER_CROP fills the header without distortion and crops any overflow;
                        // the placeholder shows until other code sets a real image.
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        imageResource = R.drawable.placeholder_image

                    }.lparams(matchParent, matchParent)
                    view {
                        // A second gradient sits over the image, under the play button and
                        // vote-now label, at the top of the header.
                        setBackgroundResource(R.drawable.transparent_actionbar_gradient)
                    }.lparams(matchParent, wrapContent)
                    playImageView = imageView {
                        imageResource = R.drawable.play_round_btn
                        // Hidden by default and centred at 65dp square; callers show it when there
                        // is something to play.
                        visibility = View.GONE
                    }.lparamsFrameLayout(dip(65), dip(65)) {
                        gravity = Gravity.CENTER
                    }
                    // Starts hidden and sits at the bottom-left of the header, 15dp above its
                    // lower edge, on its own background colour.
                    voteNowTextView = textView{
                        typeface = context.font(R.font.montserrat_bold)
                        verticalPadding = dip(10)
                        horizontalPadding = dip(20)
                        textColorResource = R.color.vote_now_textcolor
                        backgroundColorResource = R.color.vote_now_backgroundcolor
                        textSize = 20f
                        text = context.getString(R.string.votenow)
                        visibility = View.GONE
                    }.lparamsFrameLayout(wrapContent, wrapContent){
                        gravity = Gravity.BOTTOM
                        bottomMargin = dip(15)
                    }
                }.lparamsFrameLayout(matchParent, dip(0))
            }.lparams(wrapContent, wrapContent)
            // Height 0 with weight 1 makes this section fill whatever height the header leaves.
            verticalLayout {
                linearLayout {
                    backgroundColorResource = R.color.info_banner_background
                    // Width 0 with weight 1 gives the date and location column all the width left
                    // after the two fixed-size buttons.
                    verticalLayout{
                        gravity = Gravity.CENTER_VERTICAL
                        horizontalPadding = dip(16)
                        verticalPadding = dip(4)
                        dateTextView = textView{
                            gravity = Gravity.CENTER_VERTICAL
                            setDrawableLeft(context.getDrawable(R.drawable.ic_cal_white))
                            compoundDrawablePadding = dip(10)
                            textColor = Color.WHITE
                            text = " "
                            typeface = context.font(R.font.montserrat_semibold)
                            textSize = 14f
                            // A single line is kept so long values cannot grow the fixed-height
                            // info bar.
                            maxLines = 1
                        }.lparamsMargin(matchParent, wrapContent){
                            bottomMargin = dip(5)
                        }
                        locationTextView = textView {
                            maxLines = 1
                            gravity = Gravity.CENTER_VERTICAL
                            setDrawableLeft(context.getDrawable(R.drawable.ic_location_white))
                            compoundDrawablePadding = dip(10)
                            textColor = Color.WHITE
                            typeface = context.font(R.font.montserrat_semibold)
                            textSize = 14f
                            text = " "
                        }.lparamsMargin(matchParent, wrapContent)
                    }.lparams(dip(0), matchParent, 1f)
                    val ticketText = context.getString(R.string.ticket)
                    // The `!!` throws at construction if the tickets drawable cannot be loaded.
                    ticketsTSImageButton = ankoView({ TSImageButton(it, null, 0, ticketText, this@linearLayout.context.getDrawable(R.drawable.ic_tickets)!!) }, theme = 0){
                        backgroundColorResource = R.color.festival_home_tickets_background
                    }.lparams(dimen(R.dimen.info_bar_button_size), matchParent)
                    val settingsText = context.getString(R.string.settings)
                    settingsTSImageButton = ankoView({ TSImageButton(it, null, 0, settingsText, this@linearLayout.context.getDrawable(R.drawable.ic_settings_dark)!!) }, theme = 0){
                        backgroundColorResource = R.color.festival_home_settings_background
                    }.lparamsMargin(dimen(R.dimen.info_bar_button_size), matchParent){
                        // The 1dp left margin leaves a thin strip of banner background between the
                        // tickets and settings buttons.
                        leftMargin = dip(1)
                    }
                }.lparams(matchParent, dimen(R.dimen.info_bar_height))
                verticalLayout {
                    padding = dip(20)
                    titleTextView = textView {
                        textColor = Color.WHITE
                        textSize = 30f
                        typeface = context.font(R.font.montserrat_bold)
                        gravity = Gravity.CENTER
                        text = " "
                        // The title is capped at two lines so a long festival name cannot push the
                        // headliners block out of view.
                        maxLines = 2
                    }.lparams(matchParent, wrapContent){
                        bottomMargin = dip(20)
                    }
                    // Height 0 with weight 1 makes this block take the space between the title and
                    // the switch button. Its CENTER_VERTICAL gravity keeps the headliners centred
                    // in it.
                    verticalLayout {
                        gravity = Gravity.CENTER_VERTICAL
                        headlinersTextView = ankoView({ AutoResizeTextView(it) }, theme = 0){
                            textColorResource = R.color.festivalYellow
                            textSize = 28f
                            // textSize is in sp while minTextSize is passed in pixels through
                            // spToPx. The lower bound, 8.4sp, is 30% of the 28sp start size.
                            minTextSize = 8.4f.spToPx()
                            isAllCaps = true
                            gravity = Gravity.CENTER
                            typeface = context.font(R.font.montserrat_bold)
                            text = " "
                        }.lparamsMargin(matchParent, wrapContent)
                    }.lparams(matchParent, dip(0), 1f)
                    // Starts hidden; the icon and label inside are exposed separately so callers
                    // can change them once it is shown.
                    switchButtonView = ankoView({ WrapButtonView(it) }, theme = 0) {
                        color = context.color(R.color.festival_switch_button_default_color)
                        padding = dip(14)
                        visibility = View.GONE
                        switchButtonIconView = imageView(context.drawableTinted(R.drawable.ic_switch, Color.WHITE)) {
                        }.lparams(wrapContent, wrapContent) {
                            rightMargin = dip(10)
                        }
                        switchButtonTextView = ankoView({ AutoResizeTextView(it) }, theme = 0){
                            textColorResource = R.color.white
                            maxLines = 1
                            minTextSize = 10f.spToPx()
                            // The upper bound of 18sp matches the start size, so the label only
                            // shrinks from there, down to 10sp.
                            maxTextSize = 18f.spToPx()
                            textSize = 18f
                            typeface = context.font(R.font.montserrat_bold)
                            // A single line with an end ellipsis shows a trailing "…" when the
                            // label text overflows.
                            ellipsize = TextUtils.TruncateAt.END
                            gravity = Gravity.CENTER
                        }.lparams(wrapContent, wrapContent)
                    }.lparams(matchParent, wrapContent) {
                        topMargin = dip(20)
                    }
                }.lparams(matchParent, matchParent)
            }.lparams(matchParent, dip(0), 1f)
            lparamsMargin (matchParent, matchParent)
        }
    }

    /**
     * Follows the Anko builder pattern: it creates the view with the parent's context, applies the
     * optional configuration block, adds the view to the receiver and returns it so the caller can
     * keep a reference.
     */
    private inline fun ViewGroup.festivalHomeView(init: FestivalHomeView.() -> Unit = {}): FestivalHomeView {
        val festivalHomeView = FestivalHomeView(context)
        festivalHomeView.init()
        addView(festivalHomeView)
        return festivalHomeView
    }
}
