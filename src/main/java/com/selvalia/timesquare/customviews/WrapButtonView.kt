/*
 * Draws a centered, padded horizontal container on top of a rounded rectangle filled with one
 * color. The fill switches to a darkened copy of that color while the view is pressed, and the
 * whole view fades to 40% opacity when disabled. Setting color updates the pressed shade and the
 * paint together. The paint color is then chosen again from the pressed state each time a pressed
 * change is dispatched.
 */
package com.selvalia.timesquare.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.Gravity
import android.widget.LinearLayout

import com.selvalia.timesquare.R

import nl.selvalia.selvalia_extensions.color
import nl.selvalia.selvalia_extensions.darkenColor
import nl.selvalia.selvalia_extensions.dipf

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip

class WrapButtonView(context: Context) : _LinearLayout(context) {

    var color: Int = 0
    /**
     * Renamed on the JVM so this setter does not clash with setColor below.
     */
    @JvmName("assignColor") set(value) {
        field = value
        pressedColor = value.darkenColor()
        paint.color = value
    }

    private var pressedColor: Int = 0

    fun setColor(color: Int) {
        this.color = color
    }

    private var cornerRadius = 3f.dipf()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var backgroundBounds = RectF()

    init {
        orientation = LinearLayout.HORIZONTAL
        // A layout skips onDraw by default; without this call the rounded background would never
        // be painted.
        setWillNotDraw(false)
        // Runs the color setter, which writes to paint, so this must stay after paint's
        // declaration or paint would still be null here.
        color = context.color(R.color.colorAccent)
        setPadding(dip(16), dip(16), dip(16), dip(16))
        gravity = Gravity.CENTER
        paint.style = Paint.Style.FILL
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alpha = if (enabled) 1.0f else 0.4f
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRoundRect(backgroundBounds, cornerRadius, cornerRadius, paint)
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The background covers the whole view and is rebuilt only on resize, so onDraw itself
        // allocates nothing.
        backgroundBounds = RectF(0f, 0f, w.toFloat(), h.toFloat())
    }

    private fun invalidatePaint() {
        paint.color = if (isPressed) {
            pressedColor
        } else {
            color
        }
        invalidate()
    }

    override fun dispatchSetPressed(pressed: Boolean) {
        super.dispatchSetPressed(pressed)
        // Pressed changes arrive here, so the fill swaps between color and pressedColor and the
        // view redraws.
        invalidatePaint()
    }
}
