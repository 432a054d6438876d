/*
 * Builds a shop-item detail screen in code with Anko. The layers are a full-size background image,
 * then a tinted overlay holding a scrolling column, then a loading wheel, a top gradient and a
 * toolbar. The scrolling column holds a header image with a price badge, a title bar with an order
 * button, and a body text with clickable links. The init block assigns every lateinit field while
 * it builds the tree, hands the root to setupView, and then sets the status bar flags. Later,
 * updateStatusBarView moves the toolbar down and stretches the gradient by the top system inset.
 */
package com.selvalia.timesquare.screens.artist.shop

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.TextView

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

import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.linkTextColor
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class ArtistShopDetailScreenView(context: Context) : BaseScreenView(context) {

    /**
     * Starts as GONE. It is added after the scroll view in the overlay frame, so when made visible
     * it draws above the content.
     */
    lateinit var progressWheel: ProgressWheel
    lateinit var backgroundImageView: ArtistBackgroundImageView
    lateinit var headerImageView: ImageView
    /**
     * Starts as GONE and sits over the bottom edge of the header image, so it shows only once
     * something sets it visible.
     */
    lateinit var priceTextView: TextView
    lateinit var imageContainerFrameLayout: AspectRatioFrameLayout
    lateinit var titleTextView: TextView
    lateinit var textTextView: TextView
    /**
     * Its height is only meaningful after updateStatusBarView runs. Before that, it is wrapContent
     * on a view with no content.
     */
    lateinit var gradientView: View
    lateinit var orderImageButton: TSImageButton

    init {
        // The false argument builds the views without attaching them to an owner. The root is read
        // back through ankoContext.view once the block finishes.
        val ankoContext = AnkoContextImpl(context, context, false)

        with(ankoContext) {
            frameLayout {

                // Added first in the root frame, so every later child stacks above it.
                backgroundImageView = artistBackgroundImageView(R.drawable.default_background).lparams(
                    width = matchParent,
                    height = matchParent
                )

                frameLayout {
                    // Tints the whole content area above the background image.
                    backgroundColorResource = R.color.black_transparent_light

                    scrollView {
                        verticalLayout {
                            // The frame and the image inside it use the same ratio of 0.65 and the
                            // same dominantMeasurement. Both are given a height of dip(0), so
                            // their heights come from the same rule. If these values are changed
                            // in one place but not the other, the image and its container no
                            // longer match.
                            imageContainerFrameLayout = ankoView({ AspectRatioFrameLayout(it) }, theme = 0) {
                                aspectRatio = 0.65f
                                aspectRatioEnabled = true
                                dominantMeasurement = 0

                                // Height comes from the aspect ratio
                                headerImageView = ankoView({ AspectRatioImageView(it) }, theme = 0) {
                                    imageResource = R.drawable.placeholder_image
                                    scaleType = ImageView.ScaleType.CENTER_CROP
                                    aspectRatio = 0.65f
                                    aspectRatioEnabled = true
                                    dominantMeasurement = 0
                                }.lparamsFrameLayout(
                                    width = matchParent,
                                    height = dip(0)
                                )

                                // Gravity BOTTOM with a 6dp bottom margin keeps the badge just
                                // above the lower edge of the image, which is the badge's frame
                                // parent.
                                priceTextView = textView {
                                    typeface = context.font(R.font.montserrat_bold)
                                    verticalPadding = dip(6)
                                    horizontalPadding = dip(18)
                                    textColorResource = R.color.tmsqr_yellow
                                    backgroundColorResource = R.color.black_transparent
                                    textSize = 26f
                                    isAllCaps = true
                                    visibility = View.GONE
                                }.lparamsFrameLayout(
                                    width = wrapContent,
                                    height = wrapContent
                                ) {
                                    gravity = Gravity.BOTTOM
                                    bottomMargin = dip(6)
                                }
                            }.lparamsLinearLayout(
                                width = matchParent,
                                height = dip(0)
                            )

                            // The title column gets width 0 with weight 1, so it takes all the
                            // width the fixed-size order button leaves. The button's 1dp left
                            // margin lets the bar's white_transparent background show through as a
                            // divider line.
                            linearLayout {
                                backgroundColorResource = R.color.white_transparent

                                verticalLayout {
                                    gravity = Gravity.CENTER_VERTICAL
                                    horizontalPadding = dip(16)
                                    verticalPadding = dip(4)

                                    titleTextView = textView {
                                        gravity = Gravity.CENTER_VERTICAL
                                        textColor = Color.WHITE
                                        textSize = 20f
                                        typeface = context.font(R.font.montserrat_semibold)
                                        // Long titles stop at two lines and end in an ellipsis, so
                                        // the fixed-height bar never grows.
                                        maxLines = 2
                                        ellipsize = TextUtils.TruncateAt.END
                                    }.lparamsMargin(
                                        width = matchParent,
                                        height = wrapContent
                                    )
                                }.lparams(
                                    width = dip(0),
                                    height = matchParent,
                                    weight = 1f
                                )

                                val orderText = context.getString(R.string.order)
                                // getDrawable returns a nullable value. The !! throws a
                                // NullPointerException during construction if the resource cannot
                                // be resolved.
                                val orderIcon = this@linearLayout.context.getDrawable(R.drawable.ic_order)!!
                                orderImageButton = ankoView({
                                    TSImageButton(
                                        it,
                                        text = orderText,
                                        icon = orderIcon
                                    )
                                }, theme = 0) {
                                    backgroundColorResource = R.color.artist_order_button_background
                                }.lparamsMargin(
                                    width = dimen(R.dimen.info_bar_button_size),
                                    height = matchParent
                                ) {
                                    leftMargin = dip(1)
                                }
                            }.lparams(
                                width = matchParent,
                                height = dimen(R.dimen.info_bar_height)
                            )

                            // LinkMovementMethod makes link spans in the text respond to taps.
                            // Those links take the artistYellow colour.
                            textTextView = textView {
                                linkTextColor = context.getColor(R.color.artistYellow)
                                // The first argument adds 20 pixels of extra space per line. The
                                // multiplier of 1 leaves normal spacing unscaled.
                                setLineSpacing(20f, 1f)
                                textSize = 16f
                                textColor = Color.WHITE
                                movementMethod = LinkMovementMethod.getInstance()
                            }.lparamsMargin(
                                width = matchParent,
                                height = wrapContent
                            ) {
                                margin = dip(16)
                            }

                        }.lparams(
                            width = matchParent,
                            height = matchParent
                        )
                    }.lparams(
                        width = matchParent,
                        height = matchParent
                    )

                    // Created hidden, on the same overlay frame as the scroll view, so it appears
                    // centred or placed by its own defaults rather than scrolling with the
                    // content.
                    progressWheel = progressWheel {
                        visibility = View.GONE
                    }

                    // Fades from black at alpha 127 of 255 (about half opacity) at the top to
                    // fully transparent at the bottom. It is declared before the toolbar, so the
                    // toolbar draws over it.
                    gradientView = view {
                        background = GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            intArrayOf(
                                Color.argb(127, 0x00, 0x00, 0x00),
                                Color.argb(0, 0x00, 0x00, 0x00)
                            )
                        )
                    }.lparams(
                        width = matchParent,
                        height = wrapContent
                    )

                    // Top margin is set from the window insets in updateStatusBarView
                    toolbar {
                        // The toolbar is the last child of the overlay frame, so it draws above
                        // the gradient, the wheel and the scrolling content.
                        id = R.id.toolbar
                        setBackgroundResource(R.color.navigation_bar)
                        setTitleTextColor(this@toolbar.context.getColor(R.color.text))
                        // This assignment replaces the background resource set on the line above.
                        // BorderDrawable ends up as the toolbar's background, with borderAlpha 76
                        // out of 255.
                        background = BorderDrawable().apply {
                            this.borderAlpha = 76
                        }
                    }.lparamsMargin(
                        width = matchParent,
                        height = getContext().attrDimen(R.attr.actionBarSize)
                    ).lparams(
                        width = matchParent,
                        height = context.attrDimen(R.attr.actionBarSize)
                    )

                }.lparams(
                    width = matchParent,
                    height = matchParent
                )
            }.lparamsMargin(
                width = matchParent,
                height = matchParent
            )
        }

        // This must run after the with block. Only then does ankoContext.view exist and every
        // lateinit field hold its view.
        setupView(ankoContext.view)

        // Because the status bar is translucent, the toolbar and gradient need the top inset
        // applied in updateStatusBarView, or they would sit under the status bar.
        statusbarTranslucent = true
        statusbarColor = Color.TRANSPARENT

    }

    /**
     * The insets may be null. Every use of them below falls back to 0, so a null call just resets
     * the offsets.
     */
    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)

        // The safe calls make this a no-op when there is no toolbar. With a 48px inset, the
        // toolbar's top margin becomes 48px, placing it just below the status bar.
        this.toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
        this.toolbar?.requestLayout()

        // On a density-2 screen, dip(60) is 120px. With a 48px inset the gradient becomes 168px
        // tall, so it covers the status bar and the area behind the toolbar.
        gradientView.lparamsMargin.height = dip(60) + (windowInsets?.systemWindowInsetTop ?: 0)
        // Changing layout params in place does not remeasure the view. requestLayout is what makes
        // the new height take effect, and the same applies to the toolbar's margin above.
        gradientView.requestLayout()
    }

}
