/*
 * Extension functions that build Android view hierarchies with Anko. They either set layout params
 * on a view or create one of the app's custom views, attach it to a parent and run a caller's init
 * block. The lparams setters reuse the view's existing params when they have the right type, or
 * else create a new object. They then overwrite width and height, apply an optional init lambda
 * and assign the params back. The read-only lparams properties return converted params without
 * attaching them to the view. The toolbar builders pair a styled toolbar with match-parent margin
 * params that are as tall as the theme's action bar.
 */
package com.selvalia.timesquare.extensions

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2

import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.AspectRatioFrameLayout
import com.selvalia.timesquare.customviews.AspectRatioImageView
import com.selvalia.timesquare.customviews.AutoResizeTextView
import com.selvalia.timesquare.customviews.InfoBanner
import com.selvalia.timesquare.customviews.ProgressWheel
import com.selvalia.timesquare.customviews.TSImageButton
import com.selvalia.timesquare.screens.artist.general.ArtistAppToolbar
import com.selvalia.timesquare.screens.base.DrawerView
import com.selvalia.timesquare.screens.dashboard.FestivalListTabView
import com.selvalia.timesquare.screens.festival.general.FestivalAppToolbar
import com.selvalia.timesquare.screens.festival.general.FestivalPartnersLayout
import com.selvalia.timesquare.screens.venue.general.VenueAppToolbar

import de.hdodenhof.circleimageview.CircleImageView

import nl.selvalia.selvalia_extensions.attrDimen
import nl.selvalia.selvalia_extensions.color
import nl.selvalia.selvalia_extensions.drawable

import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Existing params of any type are kept, and only their width and height change. The init lambda
 * runs only when those params are MarginLayoutParams, so for a plain ViewGroup.LayoutParams the
 * size is updated but the margins set in init are skipped.
 */
fun <T : View> T.lparamsMargin(width: Int = ViewGroup.LayoutParams.WRAP_CONTENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
                               init: (ViewGroup.MarginLayoutParams.() -> Unit)? = null): T {
    val layoutParams = (this.layoutParams ?: ViewGroup.MarginLayoutParams(width, height)).apply {
        this.width = width
        this.height = height
    }
    if (layoutParams is ViewGroup.MarginLayoutParams && init != null) {
        layoutParams.init()
    }
    // Assigning the params back lets the view request a new layout, which editing the same object
    // in place does not do.
    this.layoutParams = layoutParams
    return this
}

/**
 * Weight and init are applied only when the params are LinearLayout.LayoutParams. The default
 * weight of 0f overwrites any earlier weight, so a call with width = 0 and weight = 1f must pass
 * the weight every time.
 */
fun <T : View> T.lparamsLinearLayout(width: Int = ViewGroup.LayoutParams.WRAP_CONTENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
                                     weight: Float = 0f,
                                     init: (ViewGroup.MarginLayoutParams.() -> Unit)? = null): T {
    val layoutParams = (this.layoutParams ?: LinearLayout.LayoutParams(width, height)).apply {
        this.width = width
        this.height = height
    }
    if (layoutParams is LinearLayout.LayoutParams) {
        layoutParams.weight = weight

        if (init != null) {
            layoutParams.init()
        }

    }
    this.layoutParams = layoutParams
    return this
}

// The form with the view as first argument.
fun <T : View> lparamsLinearLayout(view: T, width: Int = ViewGroup.LayoutParams.WRAP_CONTENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT, weight: Float = 0f): T =
	view.lparamsLinearLayout(width, height, weight)

/**
 * Unlike the other setters, this one discards params that are not FrameLayout.LayoutParams, along
 * with their margins, and builds new ones. The default NO_GRAVITY replaces any gravity set
 * earlier, and init always runs.
 */
fun <T : View> T.lparamsFrameLayout(width: Int = ViewGroup.LayoutParams.WRAP_CONTENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT, gravity: Int = android.view.Gravity.NO_GRAVITY,
                                    init: (FrameLayout.LayoutParams.() -> Unit)? = null): T {


    val layoutParams = this.layoutParams?.takeIf { it is FrameLayout.LayoutParams }?.let {
        val frameParams = it as FrameLayout.LayoutParams
        frameParams.apply {
            this.width = width
            this.height = height
            this.gravity = gravity
        }
    } ?: FrameLayout.LayoutParams(width, height, gravity)

    if (init != null) {
        layoutParams.init()
    }
    this.layoutParams = layoutParams
    return this
}


/**
 * If the params already have the margin type, the same instance is returned, so edits reach the
 * view. Otherwise a copy with only width and height is returned, and it must be assigned to the
 * view before it has any effect.
 */
val View.lparamsMargin: ViewGroup.MarginLayoutParams
    get() = (layoutParams as? ViewGroup.MarginLayoutParams) ?: ViewGroup.MarginLayoutParams(layoutParams)

/**
 * A conversion goes through lparamsMargin, so existing margins carry over while weight and gravity
 * start at their defaults.
 */
val View.lparamsLinearLayout: LinearLayout.LayoutParams
    get() = (layoutParams as? LinearLayout.LayoutParams) ?: LinearLayout.LayoutParams(lparamsMargin)

val View.lparamsFrameLayout: FrameLayout.LayoutParams
    get() = (layoutParams as? FrameLayout.LayoutParams) ?: FrameLayout.LayoutParams(lparamsMargin)

val View.lparamsRelativeLayout: RelativeLayout.LayoutParams
    get() = (layoutParams as? RelativeLayout.LayoutParams) ?: RelativeLayout.LayoutParams(lparamsMargin)

fun ViewManager.progressWheel(): ProgressWheel = progressWheel {}

/**
 * The wheel is always given R.id.progressWheel, so several wheels in one hierarchy share that id.
 * It gets a 60dp square size, adjusted for the parent type, and init runs after the params are set
 * so that it can override them before the wheel is added.
 */
fun ViewManager.progressWheel(init: ProgressWheel.() -> Unit): ProgressWheel {
    // Theme 0 means the parent's context is used without a theme wrapper.
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val wheel = ProgressWheel(context)
    wheel.id = R.id.progressWheel
    wheel.barColor = context.color(R.color.colorAccent)
    wheel.backgroundDrawable = context.drawable(R.drawable.progresswheel_background)
    val params = ViewGroup.MarginLayoutParams(wheel.dip(60), wheel.dip(60))
    // Center the wheel when the parent is a FrameLayout or RelativeLayout
    wheel.layoutParams = when (this) {
        is FrameLayout -> FrameLayout.LayoutParams(params).apply { gravity = Gravity.CENTER }
        is RelativeLayout -> RelativeLayout.LayoutParams(params).apply { addRule(RelativeLayout.CENTER_IN_PARENT) }
        else -> params
    }
    wheel.init()
    AnkoInternals.addView(this, wheel)
    return wheel
}

inline fun ViewGroup.circleImageView(init: CircleImageView.() -> Unit = {}) = ankoView({ CircleImageView(it) }, 0, init)

inline fun ViewManager.navDrawerView(theme: Int = 0, init: DrawerView.() -> Unit) = ankoView({ DrawerView(it) }, theme, init)

/**
 * This overload takes no init block and passes an empty one to ankoView.
 */
fun ViewManager.navDrawerView(theme: Int = 0) = ankoView({ DrawerView(it) }, theme) {}

/**
 * The init block runs inside the toolbar builder, before lparamsMargin is applied, so any width or
 * height that init sets is overwritten by match-parent and the action bar height.
 */
inline fun ViewGroup.defaultToolbar(init: Toolbar.() -> Unit) = toolbar {
    id = R.id.toolbar
    backgroundResource = R.color.navigation_bar
    setTitleTextColor(context.getColor(R.color.text))
    init()
}.lparamsMargin(width = matchParent, height = attrDimen(context, R.attr.actionBarSize))

/**
 * These toolbars are built with the parent ViewGroup's context, not the context that ankoView
 * passes in. Because the venue and artist builders take a Toolbar-typed init, their init blocks
 * see only Toolbar members.
 */
inline fun ViewGroup.festivalAppToolbar(init: FestivalAppToolbar.() -> Unit = {}) = ankoView({ FestivalAppToolbar(context) }, 0, init)
inline fun ViewGroup.venueAppToolbar(init: Toolbar.() -> Unit = {}) = ankoView({ VenueAppToolbar(context) }, 0, init)
inline fun ViewGroup.artistAppToolbar(init: Toolbar.() -> Unit = {}) = ankoView({ ArtistAppToolbar(context) }, 0, init)
inline fun ViewGroup.aspectRatioFrameLayout(init: AspectRatioFrameLayout.() -> Unit = {}) = ankoView({ AspectRatioFrameLayout(it) }, 0, init)
inline fun ViewGroup.aspectRatioImageView(init: AspectRatioImageView.() -> Unit = {}) = ankoView({ AspectRatioImageView(it) }, 0, init)
inline fun ViewGroup.infoBanner(init: InfoBanner.() -> Unit = {}) = ankoView({ InfoBanner(it) }, 0, init)
/**
 * The drawable is resolved from the parent's context, and the !! throws a NullPointerException if
 * getDrawable returns null for that resource.
 */
inline fun ViewGroup.tsImageButton(text: String, normalDrawableResource: Int, init: TSImageButton.() -> Unit = {}) = ankoView({ TSImageButton(it, text = text, drawable = this.context.getDrawable(normalDrawableResource)!!) }, 0, init)
inline fun ViewGroup.autoResizeTextView(init: AutoResizeTextView.() -> Unit = {}) = ankoView({ AutoResizeTextView(it) }, 0, init)
inline fun ViewGroup.festivalListTabView(init: FestivalListTabView.() -> Unit = {}) = ankoView({ FestivalListTabView(it) }, 0, init)
/**
 * isBig and type are passed unchanged to the FestivalPartnersLayout constructor.
 */
inline fun ViewGroup.festivalPartnersLayout(isBig: Boolean, type: Int, init: FestivalPartnersLayout.() -> Unit = {}) = ankoView({ FestivalPartnersLayout(it, isBig, type) }, 0, init)
inline fun ViewGroup.viewPager2(init: ViewPager2.() -> Unit = {}) = ankoView({ ViewPager2(it) }, 0, init)

/**
 * This is the same toolbar as the inline overload without a caller-supplied init block. The id,
 * background, title color and size rules are identical.
 */
fun ViewGroup.defaultToolbar() = toolbar {
    id = R.id.toolbar
    backgroundResource = R.color.navigation_bar
    setTitleTextColor(context.getColor(R.color.text))
}.lparamsMargin(width = matchParent, height = attrDimen(context, R.attr.actionBarSize))
