/*
 * Builds the artist home screen in code with the Anko DSL: a full-screen frame holding the artist
 * summary, a dark gradient strip, and the artist toolbar, which is added last so it draws on top.
 * The summary is an ArtistHomeView: a header image sized by an aspect ratio, an info bar with
 * city, country and a settings button, and a title plus tagline filling the remaining height. The
 * status bar is made translucent and transparent, so content draws behind it. When window insets
 * arrive, updateStatusBarView moves the toolbar down by the top inset and stretches the gradient
 * over the inset. Every lateinit field is assigned inside init, so reading one before construction
 * finishes throws.
 */
package com.selvalia.timesquare.screens.artist.home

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
import com.selvalia.timesquare.extensions.lparamsFrameLayout
import com.selvalia.timesquare.extensions.lparamsMargin
import com.selvalia.timesquare.screens.artist.general.ArtistAppToolbar
import com.selvalia.timesquare.screens.base.BaseScreenView

import nl.selvalia.selvalia_extensions.spToPx
import nl.selvalia.selvalia_extensions.font

import org.jetbrains.anko.UI
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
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

class ArtistHomeScreenView(context: Context) : BaseScreenView(context) {

    lateinit var artistSummaryView: ArtistHomeScreenView.ArtistHomeView

    lateinit var gradientView: View


    init {
        setBackgroundColor(Color.TRANSPARENT)

        setupView(context.UI {

            frameLayout {
                //Artist Summary
                artistSummaryView = artistHomeView {
                }

                //Dark gradient behind the toolbar
                gradientView = view {
                    // Alpha 76 out of 255 is roughly 30% black, fading to fully transparent at the
                    // bottom. The strip has no content, so its real height is set only in
                    // updateStatusBarView.
                    background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.argb(76, 0, 0, 0), Color.argb(0, 0, 0, 0)))
                }.lparams(matchParent, wrapContent)

                // Within a FrameLayout, later children draw above earlier ones, so the toolbar
                // sits over both the gradient and the summary.
                ankoView({ ArtistAppToolbar(this@frameLayout.context) }, 0) {}
            }.lparamsMargin(matchParent, matchParent)
        }.view)

        // With a translucent, transparent status bar the header image extends under it, which is
        // why updateStatusBarView has to offset the toolbar.
        setStatusbarTranslucent(true)
        setStatusbarColor(Color.TRANSPARENT)
    }

    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)

        //Keep the toolbar below the status bar
        toolbar?.lparamsMargin?.topMargin = windowInsets?.systemWindowInsetTop ?: 0
        // Changing the layout params in place does not trigger a new layout, so requestLayout is
        // needed for the margin to take effect. Null insets give a margin of 0.
        toolbar?.requestLayout()

        // dip(60) is converted to pixels but the inset already is in pixels. For example, density
        // 2 and a 24px inset give 120 + 24 = 144px of gradient.
        gradientView.lparamsMargin.height = dip(60) + (windowInsets?.systemWindowInsetTop ?: 0)
        gradientView.requestLayout()
    }

    //Anko DSL builder for ArtistHomeView
    private inline fun ViewGroup.artistHomeView(init: ArtistHomeView.() -> Unit = {}): ArtistHomeView =
            ankoView({ ArtistHomeView(it) }, 0, init)

    /**
     * Extends _LinearLayout so the DSL children built in init can call Anko's lparams for
     * LinearLayout.
     */
    class ArtistHomeView(context: Context) : _LinearLayout(context) {

        lateinit var playImageView: ImageView
        lateinit var headerImageView: ImageView

        lateinit var countryTextView: TextView
        lateinit var cityTextView: TextView

        lateinit var titleTextView: TextView
        lateinit var taglineTextView: TextView

        lateinit var settingsTSImageButton: TSImageButton

        init {
            orientation = LinearLayout.VERTICAL

            lparamsMargin(matchParent, matchParent)

            frameLayout {

                // The layout params below give this frame a height of 0; its visible height comes
                // from the aspect ratio settings here rather than from those params.
                ankoView({ AspectRatioFrameLayout(it) }, 0) {
                    aspectRatio = 0.7f
                    isAspectRatioEnabled = true
                    dominantMeasurement = 0

                    headerImageView = imageView {
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        imageResource = R.drawable.placeholder_image
                    }.lparams(matchParent, matchParent)

                    //Shade
                    view {
                        backgroundResource = R.drawable.transparent_actionbar_gradient
                    }.lparams(matchParent, wrapContent)

                    playImageView = imageView {
                        setImageResource(R.drawable.play_round_btn)
                        // Starts as GONE, so it takes no space and gets no taps until its
                        // visibility is changed.
                        visibility = View.GONE
                    }.lparamsFrameLayout(dip(65), dip(65)) {
                        gravity = Gravity.CENTER
                    }


                }.lparamsFrameLayout(matchParent, dip(0))


            }.lparams(matchParent, ViewGroup.LayoutParams.WRAP_CONTENT)

            //Info bar, title and tagline
            verticalLayout {

                linearLayout {
                    backgroundColorResource = R.color.white_transparent

                    // Width 0 with weight 1 gives this column all of the info bar width left after
                    // the settings button.
                    verticalLayout {
                        gravity = Gravity.CENTER_VERTICAL
                        horizontalPadding = dip(16)
                        verticalPadding = dip(4)

                        cityTextView = textView {
                            gravity = Gravity.CENTER_VERTICAL
                            textColor = Color.WHITE
                            textSize = 15f

                            typeface = context.font(R.font.montserrat_semibold)

                            // City and country are each held to one line and cut with an ellipsis
                            // at the end, so a long name cannot grow the fixed-height info bar.
                            maxLines = 1
                            ellipsize = TextUtils.TruncateAt.END
                        }.lparamsMargin(matchParent, wrapContent) {
                            bottomMargin = dip(4)

                        }

                        countryTextView = textView {
                            maxLines = 1
                            gravity = Gravity.CENTER_VERTICAL
                            textColor = Color.WHITE
                            textSize = 15f

                            typeface = context.font(R.font.montserrat_regular)

                            ellipsize = TextUtils.TruncateAt.END
                        }.lparamsMargin(matchParent, wrapContent) {
                            bottomMargin = dip(4)
                        }
                    }.lparams(dip(0), matchParent, 1f)

                    //Settings button
                    val settingsText = context.getString(R.string.settings)
                    // The drawable is forced non-null with !!, so a missing resource throws here,
                    // while the view is being built.
                    settingsTSImageButton = ankoView({
                        TSImageButton(it, null, 0,
                                settingsText,
                                this@linearLayout.context.getDrawable(R.drawable.ic_settings_dark)!!, false
                        )
                    }, 0) {
                        backgroundColorResource = R.color.artist_home_settings_background
                    }.lparamsMargin(dimen(R.dimen.info_bar_button_size), matchParent) {
                        // The 1dp gap lets the info bar's translucent background show between the
                        // text column and the button, acting as a divider.
                        leftMargin = dip(1)
                    }
                }.lparams(matchParent, dimen(R.dimen.info_bar_height))


                // The enclosing column has height 0 and weight 1, so this block fills whatever
                // height remains below the header and the info bar.
                verticalLayout {
                    padding = dip(32)

                    titleTextView = textView {
                        textColor = Color.WHITE
                        textSize = 30f

                        typeface = context.font(R.font.montserrat_bold)

                        gravity = Gravity.CENTER
                        // Titles longer than two lines are cut off, because no ellipsize is set on
                        // this view.
                        maxLines = 2
                    }.lparams(matchParent, wrapContent)

                    verticalLayout {
                        gravity = Gravity.CENTER_VERTICAL

                        // textSize 28f is in sp, while the minimum size is converted with spToPx,
                        // so it is given in pixels.
                        taglineTextView = ankoView({ AutoResizeTextView(it) }, 0) {
                            textColorResource = R.color.artistYellow
                            textSize = 28f
                            minTextSize = spToPx(8.4f)
                            isAllCaps = true
                            gravity = Gravity.CENTER
                            typeface = context.font(R.font.montserrat_bold)
                        }.lparamsMargin(matchParent, wrapContent)

                    }.lparams(matchParent, matchParent)



                }.lparams(matchParent, matchParent)

            }.lparams(matchParent, dip(0), 1f)
        }
    }

}
