/*
 * Builds an artist media detail screen in code with Anko, layering a full-screen background image,
 * a scrolling column of header media, title, date and linked body text, a hidden progress wheel, a
 * top gradient and a toolbar. The built tree is handed to setupView, and the status bar is made
 * translucent and transparent, so content can draw beneath it. When window insets arrive,
 * updateStatusBarView pushes the toolbar down by the top inset and grows the gradient to cover
 * that inset. The public view fields are filled with content by other code after construction.
 */
package com.selvalia.timesquare.screens.artist.media

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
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
import com.selvalia.timesquare.extensions.*
import com.selvalia.timesquare.screens.artist.general.ArtistBackgroundImageView
import com.selvalia.timesquare.screens.base.BaseScreenView
import nl.selvalia.selvalia_extensions.*
import org.jetbrains.anko.*
import org.jetbrains.anko.appcompat.v7.*
import org.jetbrains.anko.custom.ankoView

class ArtistMediaDetailScreenView(context: Context) : BaseScreenView(context) {

    /**
     * Every lateinit field is assigned inside init, so all of them are ready once the constructor
     * returns.
     */
    lateinit var backgroundImageView: ArtistBackgroundImageView
    lateinit var headerImageView: ImageView
    lateinit var playImageView: ImageView
    lateinit var displayDateTextView: TextView
    lateinit var titleTextView: TextView
    lateinit var textTextView: TextView
    lateinit var progressWheel: ProgressWheel
    lateinit var imageAndVideoFrameLayout: AspectRatioFrameLayout
    lateinit var gradientView: View

    init {
        // The false flag keeps Anko from installing this tree as an activity's content view; the
        // tree is passed to setupView instead.
        val ankoContext = AnkoContextImpl(context, context, false)
        // FrameLayout draws children in the order they are added, so the toolbar sits on top, then
        // the gradient, the progress wheel, the scroll content and, at the bottom, the background.
        ankoContext.frameLayout {
            backgroundImageView = artistBackgroundImageView(R.drawable.default_background) {}.lparams(
                    matchParent, matchParent)

            scrollView {
                backgroundColorResource = R.color.black_transparent_light

                verticalLayout {
                    // The layout params give this frame a height of zero, so the height it shows
                    // on screen comes from its own aspect settings rather than from the params.
                    imageAndVideoFrameLayout = ankoView({ AspectRatioFrameLayout(it) }, theme = 0) {
                        aspectRatio = 0.7f
                        aspectRatioEnabled = true
                        dominantMeasurement = 0

                        headerImageView = imageView {
                            imageResource = R.drawable.placeholder_image
                            scaleType = ImageView.ScaleType.CENTER_CROP
                        }.lparamsFrameLayout(matchParent, matchParent)

                        // The play button starts as GONE and is centred over the header image, so
                        // it appears only when other code makes it visible.
                        playImageView = imageView {
                            imageResource = R.drawable.play_round_btn
                            visibility = View.GONE
                        }.lparamsFrameLayout(dip(65), dip(65)) {
                            gravity = Gravity.CENTER
                        }
                    }.lparamsLinearLayout(matchParent, dip(0))

                    titleTextView = textView {
                        typeface = context.font(R.font.montserrat_bold)
                        gravity = Gravity.LEFT
                        textColor = Color.WHITE
                        textSize = 21f
                        setTypeface(typeface, Typeface.BOLD)
                    }.lparamsMargin(matchParent, wrapContent) {
                        horizontalMargin = dip(16)
                        topMargin = dip(16)
                    }

                    displayDateTextView = textView {
                        typeface = context.font(R.font.montserrat_semibold)
                        gravity = Gravity.LEFT
                        textColorResource = R.color.artistYellow
                        textSize = 13f
                        maxLines = 1
                    }.lparams(matchParent, wrapContent) {
                        horizontalMargin = dip(16)
                        topMargin = dip(8)
                    }

                    textTextView = textView {
                        linkTextColor = context.getColor(R.color.artistYellow)
                        // Adds 20 px of extra space between lines and leaves the line-height
                        // multiplier at 1.
                        setLineSpacing(20f, 1f)
                        textSize = 16f
                        textColor = Color.WHITE
                        // LinkMovementMethod makes link spans in the body text clickable, and they
                        // are drawn in the artist yellow link color.
                        movementMethod = LinkMovementMethod.getInstance()
                    }.lparamsMargin(matchParent, wrapContent) {
                        margin = dip(16)
                    }
                }.lparams(matchParent, matchParent)
            }.lparamsFrameLayout(matchParent, matchParent)

            progressWheel = progressWheel {
                visibility = View.GONE
            }

            gradientView = view {
                // The gradient fades top to bottom from black at alpha (255 * 0.5f).toInt() = 127
                // to fully transparent, darkening the area behind the status bar and toolbar.
                background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        intArrayOf(Color.argb((255 * 0.5f).toInt(), 0, 0, 0), Color.argb(0, 0, 0, 0)))
            }.lparams(matchParent, wrapContent)

            toolbar {
                id = R.id.toolbar
                backgroundResource = R.color.navigation_bar
                setTitleTextColor(this.context.getColor(R.color.text))
                background = BorderDrawable().apply {
                    setBorderAlpha(76)
                }
            }.lparamsMargin(matchParent, attrDimen(this@frameLayout.context, R.attr.actionBarSize))
                    .lparams(matchParent, attrDimen(context, R.attr.actionBarSize))
        }.lparamsMargin(matchParent, matchParent)

        setupView(ankoContext.view)
        statusbarTranslucent = true
        statusbarColor = Color.TRANSPARENT
    }

    /**
     * When insets are null, both adjustments fall back to a top inset of 0.
     */
    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)

        // Without this margin the toolbar would sit under the translucent status bar.
        toolbar?.lparamsMargin?.apply {
            topMargin = windowInsets?.systemWindowInsetTop ?: 0
        }
        // Changing layout params in place does not trigger a relayout, so requestLayout is called
        // after each change.
        toolbar?.requestLayout()

        gradientView.lparamsMargin.apply {
            // The gradient is 60 dp plus the status bar height; for example, a 24 px inset at
            // density 2 gives 120 + 24 = 144 px.
            height = context.dip(60) + (windowInsets?.systemWindowInsetTop ?: 0)
        }
        gradientView.requestLayout()
    }
}
