/*
 * Draws a map marker with an icon centred near its top, as one Drawable. Both inner drawables are
 * mutated copies whose callback is this drawable, so their invalidation and scheduling requests
 * are passed on to whatever hosts the marker. setBounds places both of them: the marker fills the
 * bounds, and the icon is scaled and centred inside them. toBitmap renders the marker at its
 * intrinsic size for places that need a Bitmap rather than a Drawable.
 */
package com.selvalia.timesquare.screens.festival.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import nl.selvalia.selvalia_extensions.drawable
import nl.selvalia.selvalia_extensions.tintAndWrap

/**
 * A marker drawable with an icon drawn on top of it, usable for different items on the map
 */
class MapItemDrawable(context: Context, markerResource: Int, iconResource: Int, iconTint: Int = 0, private val isBig: Boolean) : Drawable(), Drawable.Callback {

    /**
     * mutate() gives this marker its own state, so setting bounds or tint here does not change
     * other drawables loaded from the same resource.
     */
    private val markerDrawable: Drawable = context.drawable(markerResource).mutate()
            .apply {
                callback = this@MapItemDrawable
            }

    private val iconDrawable: Drawable = context.drawable(iconResource).mutate()
            .apply {
                // An iconTint of 0, the default, means no tint is applied.
                if (iconTint != 0)
                    this.tintAndWrap(iconTint)
                callback = this@MapItemDrawable
            }

    override fun getIntrinsicWidth(): Int {
        // When isBig is false, the marker reports 68% of the marker resource's size. A
        // 100-pixel-wide resource yields 68.
        return if(!isBig) {
                (markerDrawable.intrinsicWidth * 0.68f).toInt()
        }else{
                markerDrawable.intrinsicWidth
        }
    }

    override fun getIntrinsicHeight(): Int {
        return if(!isBig) {
            (markerDrawable.intrinsicHeight * 0.68f).toInt()
        }else{
            markerDrawable.intrinsicHeight
        }
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        markerDrawable.setBounds(left, top, right, bottom)

        val w = right - left
        // The icon's longer side becomes 70% of the bounds width. With w=100, a 40x20 icon (ratio
        // 0.5) becomes 70x35, and a 20x40 icon (ratio 2) becomes 35x70.
        var iconWidth = (w * 0.7f).toInt()
        val ratio = iconDrawable.intrinsicHeight / iconDrawable.intrinsicWidth.toFloat()

        val iconHeight:Int
        if(iconDrawable.intrinsicWidth > iconDrawable.intrinsicHeight){
            iconHeight = (iconWidth * ratio).toInt()
        }else{
            iconHeight = iconWidth
            iconWidth = (iconWidth / ratio).toInt()
        }

        val x = left + (w / 2f).toInt() - (iconWidth/2f).toInt()
        // The icon is centred in the top w-by-w square of the marker. With w=100 and an icon 70
        // high, y = top + 15.
        val y = top + (w / 2f).toInt() - (iconHeight/2f).toInt()

        iconDrawable.setBounds(x, y, x + iconWidth, y + iconHeight)
    }


    /**
     * Alpha and colour filters are ignored, so calls to these methods leave the drawing unchanged.
     */
    override fun setAlpha(alpha: Int) {
        // Do nothing
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // Do nothing
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * Child drawables report to this drawable, which forwards their redraw and scheduling requests
     * to its own host.
     */
    override fun invalidateDrawable(who: Drawable) = invalidateSelf()

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        scheduleSelf(what, `when`)
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) = unscheduleSelf(what)

    override fun draw(canvas: Canvas) {
        markerDrawable.draw(canvas)
        iconDrawable.draw(canvas)
    }

    /**
     * Draws into an ARGB_8888 bitmap of intrinsic size. The bounds are set to that size, which
     * also lays out the marker and icon again, and the caller's bounds are restored afterwards. A
     * zero intrinsic size makes createBitmap throw.
     */
    fun toBitmap(): Bitmap {
        val width = intrinsicWidth
        val height = intrinsicHeight

        val canvas: Canvas

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bitmap)
        val bounds = copyBounds()
        setBounds(Rect(0, 0, width, height))
        this.draw(canvas)
        setBounds(bounds)
        return bitmap
    }


}
