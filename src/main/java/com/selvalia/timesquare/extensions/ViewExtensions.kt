/*
 * Adds Anko-style builders that create custom views inside a ViewGroup, plus helpers for clearable
 * text fields, list scroll position, one-shot pre-draw callbacks and toolbar icon tinting. Each
 * builder wraps the parent's context, builds the view, runs the caller's init block and only then
 * attaches it. In setClearable, a text watcher shows or hides the right-hand drawable, and a touch
 * listener clears the text when that drawable is tapped.
 */
package com.selvalia.timesquare.extensions

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.ViewTreeObserver
import android.widget.EditText

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.selvalia.timesquare.R
import com.selvalia.timesquare.customviews.AlignedCropImageView
import com.selvalia.timesquare.screens.artist.general.ArtistBackgroundImageView
import com.selvalia.timesquare.screens.festival.general.FestivalBackgroundImageView
import com.selvalia.timesquare.screens.venue.general.VenueBackgroundImageView

import nl.selvalia.selvalia_extensions.setDrawableRight

import org.jetbrains.anko.internals.AnkoInternals

/**
 * Runs init before addView, so properties set in the block are in place when the view is attached;
 * the background image builders below keep the same order.
 */
fun ViewGroup.bottomNavigationView(init: BottomNavigationView.() -> Unit = {}): BottomNavigationView {
    val manager: ViewManager = this
    val ctx = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(manager), 0)
    val view = BottomNavigationView(ctx)
    view.init()
    AnkoInternals.addView(manager, view)
    return view
}

/**
 * The watcher shows the clear icon only while the text is non-blank, and the touch listener relies
 * on that icon being present.
 */
fun EditText.setClearable() {

    fun setClearButtonVisibility(visible: Boolean) {
        val drawable: Drawable? = when {
            visible -> context.getDrawable(R.drawable.ic_clear_black)
            else -> null
        }
        setDrawableRight(drawable)
    }

    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val isBlank = s.toString().isBlank()
            setClearButtonVisibility(!isBlank)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            //intentionally left blank
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            //intentionally left blank
        }
    })

    // Clears the text when the clear icon at the right end is tapped
    setOnTouchListener { _, event ->
        if (!text.isBlank()) {
            if (event.action == MotionEvent.ACTION_UP) {
                // Index 2 is the right compound drawable, read only when the text is non-blank,
                // which is when the watcher has set it; with right at 1000 and a 48-wide icon, a
                // release at 952 or beyond clears the text.
                if (event.rawX >= right - compoundDrawables[2].bounds.width()) {
                    setText("")
                }
            }
        }
        // Returning false leaves the event unconsumed, so the EditText still handles the touch
        // normally.
        false
    }
}

/**
 * False for any non-linear layout manager, since the safe cast yields null, and for an empty list,
 * where no position is fully visible.
 */
fun RecyclerView.shouldAnimateTop() = (layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() == 0

// The form with the RecyclerView as argument.
@JvmName("shouldAnimateTopOf") fun shouldAnimateTop(recyclerView: RecyclerView) = recyclerView.shouldAnimateTop()

fun ViewGroup.festivalBackgroundImageView(alignment: Int = AlignedCropImageView.Alignment.TOP, init: FestivalBackgroundImageView.() -> Unit = {}): FestivalBackgroundImageView {
    val manager: ViewManager = this
    val ctx = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(manager), 0)
    val view = FestivalBackgroundImageView(ctx, alignment)
    view.init()
    AnkoInternals.addView(manager, view)
    return view
}

fun ViewGroup.venueBackgroundImageView(drawableRes: Int, alignment: Int = AlignedCropImageView.Alignment.TOP, init: VenueBackgroundImageView.() -> Unit = {}): VenueBackgroundImageView {
    val manager: ViewManager = this
    val ctx = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(manager), 0)
    val view = VenueBackgroundImageView(drawableRes, ctx, alignment)
    view.init()
    AnkoInternals.addView(manager, view)
    return view
}

fun ViewGroup.artistBackgroundImageView(drawableRes: Int, alignment: Int = AlignedCropImageView.Alignment.TOP, init: ArtistBackgroundImageView.() -> Unit = {}): ArtistBackgroundImageView {
    val manager: ViewManager = this
    val ctx = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(manager), 0)
    val view = ArtistBackgroundImageView(drawableRes, ctx, alignment)
    view.init()
    AnkoInternals.addView(manager, view)
    return view
}

/**
 * Fires onPreDraw once, before the next frame is drawn.
 */
inline fun View.onPreDraw(crossinline onPreDraw: () -> Unit) {
    viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {

        override fun onPreDraw(): Boolean {
            // Reads viewTreeObserver afresh because the observer captured at registration may no
            // longer be alive; removal is skipped on a dead one.
            val observer = viewTreeObserver
            if (observer.isAlive) {
                observer.removeOnPreDrawListener(this)
            }
            onPreDraw.invoke()
            return true
        }
    })
}

/**
 * mutate keeps the tint off other users of the same drawable state; the result is null when the
 * toolbar has no navigation icon.
 */
fun Toolbar.setNavigationIconColor(color: Int): Unit? =
    navigationIcon?.mutate()?.let {
        it.setTint(color)
        navigationIcon = it
    }
