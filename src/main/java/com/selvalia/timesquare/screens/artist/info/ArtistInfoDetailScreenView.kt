/*
 * Builds the artist info detail screen in code with the Anko DSL and then hands the finished view
 * tree to BaseScreenView. A full-size background image sits under a scrolling column. The column
 * holds a header image with a hidden play button, a hidden location bar with a route button, a
 * title and a link-enabled body text. A photo view, a hidden progress wheel, a top gradient and
 * the toolbar are stacked above it. Each time window insets arrive, updateStatusBarView pushes the
 * toolbar down and stretches the gradient so neither is hidden under the status bar.
 */
package com.selvalia.timesquare.screens.artist.info

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.github.chrisbanes.photoview.PhotoView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.AspectRatioFrameLayout
import com.selvalia.timesquare.customviews.AspectRatioImageView
import com.selvalia.timesquare.customviews.BorderDrawable
import com.selvalia.timesquare.customviews.ProgressWheel
import com.selvalia.timesquare.customviews.TSImageButton
import com.selvalia.timesquare.extensions.artistBackgroundImageView
import com.selvalia.timesquare.extensions.lparamsFrameLayout
import com.selvalia.timesquare.extensions.lparamsLinearLayout
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.extensions.progressWheel
import com.selvalia.timesquare.screens.artist.general.ArtistBackgroundImageView
import com.selvalia.timesquare.screens.base.BaseScreenView

import nl.selvalia.selvalia_extensions.attrDimen
import nl.selvalia.selvalia_extensions.font
import nl.selvalia.selvalia_extensions.string

import org.jetbrains.anko.UI
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.view
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColor
import org.jetbrains.anko.linkTextColor
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.dip
import org.jetbrains.anko.dimen
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.appcompat.v7.toolbar

class ArtistInfoDetailScreenView(context: Context) : BaseScreenView(context) {

    /**
     * Every lateinit field below is assigned while the init block builds the tree, so each one is
     * usable once the constructor returns.
     */
    lateinit var backgroundImageView: ArtistBackgroundImageView

    lateinit var headerImageView: ImageView
    lateinit var imageAndVideoFrameLayout: AspectRatioFrameLayout
    lateinit var playImageView: ImageView

    lateinit var locationInformationLinearLayout: LinearLayout
    lateinit var locationTitleTextView: TextView
    lateinit var locationArtistTitleTextView: TextView
    lateinit var routeTSImageButton: TSImageButton

    lateinit var titleTextView: TextView
    lateinit var textTextView: TextView

    lateinit var progressWheel: ProgressWheel

    lateinit var fullscreenPhotoView: PhotoView
    lateinit var gradientView: View

    init {
        // Children of this root FrameLayout are drawn in declaration order, so each later child
        // covers the earlier ones: background, scroll content, photo view, progress wheel,
        // gradient, then toolbar on top.
        val ui = context.UI {
            frameLayout {

                backgroundImageView = artistBackgroundImageView(drawableRes = R.drawable.default_background) {
                }.lparams(matchParent, matchParent)

                scrollView {

                    // The translucent dark fill sits over the background image, which remains
                    // faintly visible behind the scrolling text.
                    backgroundColorResource = R.color.black_transparent_light

                    verticalLayout {

                        // Passing theme 0 to ankoView builds the view with the plain context
                        // instead of a themed wrapper. The height is given as 0 in the layout
                        // params, so sizing is left to the aspect-ratio settings set here.
                        imageAndVideoFrameLayout = ankoView({ ctx -> AspectRatioFrameLayout(ctx) }, theme = 0) {
                            aspectRatio = 0.65f
                            aspectRatioEnabled = true
                            dominantMeasurement = 0

                            // The header image repeats the parent's aspect-ratio settings and
                            // crops to fill the frame.
                            headerImageView = ankoView({ ctx -> AspectRatioImageView(ctx) }, theme = 0) {
                                imageResource = R.drawable.placeholder_image
                                scaleType = ImageView.ScaleType.CENTER_CROP
                                aspectRatio = 0.65f
                                aspectRatioEnabled = true
                                dominantMeasurement = 0
                            }.lparamsFrameLayout(matchParent, dip(0))

                            // The play button starts hidden. Gravity centres its 65dp square over
                            // the header image.
                            playImageView = imageView {
                                imageResource = R.drawable.play_round_btn
                                visibility = View.GONE
                            }.lparamsFrameLayout(width = dip(65), height = dip(65)) {
                                gravity = Gravity.CENTER
                            }

                        }.lparamsLinearLayout(matchParent, dip(0))

                        // The location bar starts hidden. Its height comes from the
                        // info_bar_height dimension.
                        locationInformationLinearLayout = linearLayout {
                            gravity = Gravity.CENTER_VERTICAL
                            backgroundColorResource = R.color.white_transparent
                            visibility = View.GONE

                            // This text column has width 0 and weight 1, so it takes whatever
                            // width the route button leaves over.
                            verticalLayout {

                                horizontalPadding = dip(16)
                                verticalPadding = dip(4)
                                gravity = Gravity.CENTER_VERTICAL

                                locationArtistTitleTextView = textView {
                                    textColor = Color.WHITE
                                    maxLines = 1
                                    compoundDrawablePadding = dip(4)
                                    gravity = Gravity.CENTER_VERTICAL
                                    textSize = 16f
                                }.lparamsMargin(matchParent, wrapContent) {
                                    bottomMargin = dip(4)
                                }

                                locationTitleTextView = textView {
                                    compoundDrawablePadding = dip(4)
                                }.lparams(matchParent, wrapContent)

                            }.lparamsLinearLayout(dip(0), wrapContent, 1f)

                            // The label is read before ankoView because TSImageButton takes its
                            // text and icon as constructor arguments. The !! throws if the
                            // ic_location drawable cannot be loaded.
                            val text = context.string(R.string.artist_location_route_btn)
                            routeTSImageButton = ankoView({ ctx ->
                                TSImageButton(ctx, null, 0, text, this.context.getDrawable(R.drawable.ic_location)!!)
                            }, theme = 0) {
                                // The route button's leftMargin of 1dp leaves a thin gap, so the
                                // bar's white_transparent fill shows as a divider.
                                backgroundColorResource = R.color.route_background
                            }.lparamsMargin(wrapContent, matchParent) {
                                leftMargin = dip(1)
                            }

                        }.lparams(matchParent, dimen(R.dimen.info_bar_height))

                        titleTextView = textView {
                            textColor = Color.WHITE
                            textSize = 21f
                            typeface = context.font(R.font.montserrat_bold)
                        }.lparamsMargin(matchParent, wrapContent) {
                            horizontalMargin = dip(16)
                            topMargin = dip(16)
                        }

                        textTextView = textView {
                            // Links use the artistYellow colour. LinkMovementMethod below is what
                            // makes them respond to taps. setLineSpacing adds 20 extra pixels per
                            // line with a multiplier of 1.
                            linkTextColor = context.getColor(R.color.artistYellow)
                            textSize = 16f
                            setLineSpacing(20f, 1f)
                            textColor = Color.WHITE
                            movementMethod = LinkMovementMethod.getInstance()
                        }.lparamsMargin(matchParent, wrapContent) {
                            margin = dip(16)
                        }

                    }.lparams(matchParent, matchParent)

                }.lparamsFrameLayout(matchParent, matchParent)

                // The photo view is built with the photoView extension defined below. It fills the
                // whole screen above the scroll content, and no visibility is set on it here.
                fullscreenPhotoView = photoView {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }.lparams(matchParent, matchParent)

                // The progress wheel starts hidden. It is added after the photo view, so it draws
                // above it.
                progressWheel = progressWheel {
                    visibility = View.GONE
                }

                // The gradient fades from black at alpha 127 of 255 at the top to fully
                // transparent at the bottom. Its height is replaced in updateStatusBarView.
                gradientView = view {
                    background = GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            intArrayOf(Color.argb(127, 0, 0, 0), Color.argb(0, 0, 0, 0)))
                }.lparams(matchParent, wrapContent)

                toolbar {
                    // The toolbar gets the R.id.toolbar id here. Its fixed BorderDrawable
                    // background replaces the navigation_bar colour set on the line before. The
                    // border alpha is (0.3 × 255).toInt() = 76.
                    id = R.id.toolbar
                    backgroundResource = R.color.navigation_bar
                    setTitleTextColor(this.context.getColor(R.color.text))
                    background = BorderDrawable().apply { borderAlpha = (0.3f * 255).toInt() }
                }.lparamsMargin(matchParent, this.context.attrDimen(R.attr.actionBarSize))
                        .lparams(matchParent, context.attrDimen(R.attr.actionBarSize))

            }.lparamsMargin(matchParent, matchParent)
        }

        // ui.view is the root FrameLayout built above, and BaseScreenView receives it through
        // setupView.
        setupView(ui.view)
        // The status bar is made translucent and transparent so content can draw behind it.
        // updateStatusBarView then offsets the toolbar by the top inset.
        setStatusbarTranslucent(true)
        setStatusbarColor(Color.TRANSPARENT)
    }

    // Adds a PhotoView to this group, configured by init
    fun ViewGroup.photoView(init: PhotoView.() -> Unit = {}): PhotoView {
        // This member extension lets the init DSL call photoView like the built-in Anko builders.
        // Theme 0 means no themed context, and init configures the new view.
        return ankoView({ ctx -> PhotoView(ctx) }, 0, init)
    }

    /**
     * Both views change their layout params in place, which does not trigger a new layout, so each
     * change is followed by requestLayout. A null insets value counts as a top inset of 0.
     */
    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)

        (toolbar?.lparamsMargin)?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
        toolbar?.requestLayout()

        // Example: on a screen with density 3 and a top inset of 72px, the gradient is 180 + 72 =
        // 252px tall, reaching below the status bar.
        gradientView.lparamsMargin.height = dip(60) + (windowInsets?.systemWindowInsetTop ?: 0)
        gradientView.requestLayout()
    }

}
